/*
 * Fetches the next input file for a data set over a file-transfer connector and reports its path
 * to the owning agent. Each runProcess call lazily obtains the connector, asks whether a remote
 * file is available and, if so, hands the URI path to agent.controllerCallback together with any
 * exception caught. When no file is present the method returns before the callback and leaves
 * operationTimestamp unchanged. stop retires and drops the connector so the next run acquires a
 * fresh one.
 */
package com.brivatec.invobroker.networkConfiguration.E2G;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

public class InputController extends Controller {

    private FileTransferConnector connector;
    String dataSetId;
    
    public InputController() {
        super();
    }

    @Override
    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);
        // dataSetId is read once here and is later the key for the MoManager connector lookup.
        dataSetId =getDataSetId();
    }


    @Override
    protected void runProcess() {
        String xmlFile = null;
        setConnector();
        try {
            xmlFile = transferData();
            // A null path means nothing was waiting remotely, so no callback is made for this run.
            if (xmlFile == null) {
                log.debug("no file found, but exception suppresed");
                return;
            }
            this.exception = null;
        } catch (Exception e) {
            this.exception = e;
            logError("networkConfiguration.InputController.runProcess ", e);
        }
        this.operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, this.exception, xmlFile);
    }

    private Agent getAgent() {
        return (Agent) agent;
    }

    private String transferData() throws Exception {
        String fileDate = connector.checkRemoteFileAvailable();
        if (fileDate == null) {
            return null;
        }
        URI dataUri = (URI) connector.getDataCustomTS();
        return dataUri == null ? null : dataUri.getPath();
    }


    @Override
    public void stop() {
        super.stop();
        if (connector == null) {
            return;
        }
        connector.retireConnection();
        // Nulling the field makes setConnector fetch a new connector on the next runProcess call.
        connector = null;
    }
    
    @Override
    public void shutdown() {
        log.info("networkConfiguration.InputController.shutdown() invoked");
        super.shutdown();
        stop();
    }

    @Override
    public void sync() {
        setLogCntxt();  
        getAgent().clear();
    }

    private void setConnector() {
         if (connector == null) {
            connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);
            // The connector identifier is built as additionalInfo/agentId/controllerId/dataSetId,
            // so values x, a1, in and ds1 give x/a1/in/ds1.
            connector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" + controllerId + "/" + dataSetId);
        }
    }

    
    
}
