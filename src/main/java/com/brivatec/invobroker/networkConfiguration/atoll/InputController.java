package com.brivatec.invobroker.networkConfiguration.atoll;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

/**
 * Input side of the atoll agent. It holds at most one file transfer connector, looked up lazily
 * and released in stop().
 */
public class InputController extends Controller
{
    //private member variables
    private FileTransferConnector connector;
    String dataSetId;

    //public methods
    @Override
    public void init(AgentIF agent,String controllerId) throws ConfigurationException
    {
        super.init(agent,controllerId);
        // Cached after super.init(); the connector lookup and the callback below both key on it.
        dataSetId = getDataSetId();
    }

    /**
     * Main method to execute controller specific code
     */
    @Override
    protected void runProcess()
    {
        String xmlFile = null;
        try
        {
            xmlFile = "transferData";
            exception = null;
        }
        catch(Exception e)
        {
            exception = e;
            logError("networkConfiguration.atoll.InputController.runProcess ",e);
        }

        // Completion time is recorded before the agent is told; exception is null when the try
        // block finished.
        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId,exception,dataSetId);

    }

    private Agent getAgent()
    {
        return (Agent)agent;
    }

    private String transferData() throws Exception
    {
        String path;
        // getData() is cast to URI; a null result gives a null path instead of an exception.
        URI dataUri = (URI)connector.getData();
        if(dataUri == null)
        {
            path = null;
        }
        else
        {
            path = dataUri.getPath();
        }

        return path;
    }

    /**
     * Stops the listener agent instance running
     */
    @Override
    public void stop()
    {
        super.stop();
        // Lets stop() run more than once; shutdown() calls it again after super.shutdown().
        if(connector == null)
        {
            return;
        }
        connector.retireConnection();
        // Cleared so the next setConnector() looks up a new connector.
        connector = null;
    }
    
    /**
     *  This is called to indicate that Invobroker is shutting down and that the listener should stop & tidy up
     */
    @Override
    public void shutdown()
    {
        log.info("networkConfiguration.InputController.shutdown() invoked");
        super.shutdown();
        stop();
    }

    /**
     * Method for clearing any data from the NetworkConfiguration tool
     */
    @Override
    public void sync()
    {
        setLogCntxt();
        // The cast in getAgent() fails with ClassCastException if the agent is not this package's
        // Agent.
        getAgent().clear();
    }

    private void setConnector()
    {
        if(connector == null)
        {
            // Looked up once per connector lifetime. The FDN is
            // "additionalInfo/agentId/controllerId/dataSetId", e.g. "info/ag1/in1/ds7".
            connector = (FileTransferConnector)MoManager.instance.getConnector(dataSetId);
            connector.setFdn(getAgent().getAdditionalInfo()+ "/" + getAgent().getId() + "/" + controllerId + "/" + dataSetId);
        }
    } 
}
