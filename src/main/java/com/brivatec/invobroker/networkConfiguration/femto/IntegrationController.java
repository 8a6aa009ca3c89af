package com.brivatec.invobroker.networkConfiguration.femto;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

/**
 * Integration controller for femto data, driven by data arriving on its blocking queue.
 */
public class IntegrationController extends Controller {

    private BlockingQueue blockingQueue = new BlockingQueue();
    private String dataSetId;


    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);
        dataSetId = getDataSetId();
    }

    /**
     * This method is invoked by the input controller to transport data to the integration controller.
     * The data transported from the input controller to the integration controller may be raw or converted, depending
     * on the implementation of the agent.
     */
    public void integrateData(Object data) {
        blockingQueue.put(data);
    }

    /**
     * This method is not relevant for this type of integration controller since the process is driven by the arrival of data
     * (a push operation) rather than a polling operation, so this implementation is one of a null op.
     */
    protected void runProcess() {
        // Empty implementation
    }

    protected void runProcess(Object data) {
        // If isBusy(true) reports the controller as busy, this item is dropped and not put back on
        // the queue.
        if (data == null || isBusy(true)) return;

        if (data != null) {

            long start = System.currentTimeMillis();
            long duration = 0;
            exception = null;

            try {
                // The queue item must be the input file name; any other type throws
                // ClassCastException, which is caught below and reported as this run's exception.
                String inputFileName = (String) data;

                FemtoLoader fl = new FemtoLoader(getDbUri());
                fl.setFileParams(getFileParams());
                fl.run(inputFileName);

                // These four agent steps run in this order, and only after the file has loaded
                // without throwing; the first failure skips the rest.
                getAgent().createAttributeTypeTable();
                getAgent().buildTopology();
                getAgent().createTypedTables();
                getAgent().executeAgentReportGroups();

            } catch (Exception e) {
                // Kept in the field so the callback and the statistics below count this run as
                // failed.
                exception = e;
                logError("Femto IntegrationController.runProcess ", e);
            }

            // The callback, statistics and resetBusy run after both success and failure.
            System.gc();

            operationTimestamp = System.currentTimeMillis();
            agent.controllerCallback(controllerId, exception, null);

            // This covers loading plus the garbage collection but not the callback; start 1000 and
            // timestamp 4500 give 3500 ms.
            duration = operationTimestamp - start;
            controllerMO.doStats(duration, 0, exception == null);

            InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" +
                    controllerMO.getProcessingTime() + " h.m.s.ms)");
            resetBusy();
        }
    }

    public Agent getAgent() {
        return (Agent) super.agent;
    }

    /**
     * The run method receives data transported on the blocking queue and runs the
     * runProcess method to process it.
     */
    public void run() {

        setLogCntxt();

        InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and " +
                "logging");
        log.info(controllerId + " integration controller is running");

        while (isRunning()) {

            try {

                // Throwable is caught below so one failing item never ends this loop; only
                // isRunning() does.
                Object data = blockingQueue.get();
                runProcess(data);

            } catch (Throwable t) {
                log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
            }
        }
    }

    public void shutdown() {

        log.info("networkConfiguration.IntegrationController.shutdown() invoked");

        super.shutdown();

        // stop() runs after the base shutdown.
        stop();
    }

    public void audit() {

        System.out.println("Femto IntegrationControler.audit() is called.");

        try {
            getAgent().createAttributeTypeTable();
            getAgent().createTypedTables();
            getAgent().executeAgentReportGroups();

        } catch (Exception e) {
            System.out.println("Femto IntegrationControler.audit() " + e);
            e.printStackTrace();
        }
    }

    private boolean isNotInterSys() {
        // The match ignores case, so "InterSystem" and "INTERSYSTEM" both count.
        return !dataSetId.toLowerCase().contains("intersystem");
    }

    private String getDbUri() {
        try {
            return ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
        } catch (Exception e) {
            log.error("getDbUri " + e, e);
            // On a configuration failure FemtoLoader gets a null URI.
            return null;
        }
    }


    private String []getFileParams() {
        try {
            // Derives the input data set id from this controller's id, replacing every occurrence;
            // "FemtoIntegrationController" becomes "FemtoInputData".
            String inputDataSetId = controllerId.replace("Integration", "Input").replace("Controller", "Data");
            String uriStr = ConfigurationManager.getDataSetConfigData(inputDataSetId, log.getName()).getDataSetUriString();
            String tsFormat = ConfigurationManager.getDataSetConfigData(inputDataSetId, log.getName()).getTimestampFormat();
            return new String[]{uriStr,tsFormat};
        } catch (Exception e) {
            log.error("getFileParams " + e, e);
            // FemtoLoader gets null file parameters when either lookup fails.
            return null;
        }
    }

}
