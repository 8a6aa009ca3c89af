/*
 * Fetches one file per run from a file-transfer connector and hands its path to the agent.
 * runProcess lazily obtains the connector for the controller's dataset, asks it for a URI, and
 * passes the path with any exception to controllerCallback. A null URI ends the run with no
 * callback. stop retires the connector so the next run fetches a new one, and sync empties the
 * agent's database.
 */
package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

public class InputController extends Controller {

    private FileTransferConnector connector;
    String dataSetId;

    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);

        dataSetId = getDataSetId();
    }

    protected void runProcess() {

        String xmlFile = null;

        setConnector();

        try {
            xmlFile = transferData();
            if (xmlFile == null) {
                log.debug("no file found, but exception suppresed");
                return;
            }
            // Clears a failure left by an earlier run, so a successful transfer reports null.
            exception = null;

        } catch (Exception e) {
            exception = e;
            logError("networkConfiguration.InputController.runProcess ", e);
        }

        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, exception, xmlFile);
    }

    private Agent getAgent() {
        return (Agent) (agent);
    }

    private String transferData() throws Exception {
        URI dataUri = (URI) connector.getData();
        return dataUri == null ? null : dataUri.getPath();
    }

    public void stop() {
        super.stop();
        // Tolerates a stop before the first run, or one after a previous stop has already dropped
        // the connector.
        if (connector == null) return;
        connector.retireConnection();
        connector = null;
    }

    public void shutdown() {
        log.info("networkConfiguration.InputController.shutdown() invoked");
        super.shutdown();
        stop();
    }

    public void sync() {
        setLogCntxt();
        getAgent().clear();
    }

    private void setConnector() {
        if (connector == null) {
            connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);
            // For additional info A, agent ag1, controller c1 and dataset d1, the FDN is
            // A/ag1/c1/d1.
            connector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" + controllerId + "/" + dataSetId);
        }
    }
}
