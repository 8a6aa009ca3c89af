/*
 * Loads SIAE input files into the configuration database and refreshes the agent's derived data on
 * the controller's own thread. integrateData queues a file path, and run blocks on the queue and
 * feeds each item to runProcess(Object). That method runs SIAELoader against the data set's
 * database URI, then asks the agent to create the attribute type table, build the topology, create
 * the typed tables and execute its report groups, in that order. Each processed item ends with a
 * callback to the agent carrying the caught exception or null, followed by statistics.
 */
package com.brivatec.invobroker.networkConfiguration.SIAE;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends Controller {

    private BlockingQueue blockingQueue;
    private String dataSetId;

    public IntegrationController() {
        super();
        this.blockingQueue = new BlockingQueue();
    }

    @Override
    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);
        dataSetId =getDataSetId();
    }


    @Override
    public void integrateData(Object data) {
        blockingQueue.put(data);
    }

    @Override
    protected void runProcess() {
        // processing is driven by queued data, see runProcess(Object)
    }

    protected void runProcess(Object data) {
        // A null item, or one arriving while a run is in progress, is discarded, not requeued.
        if (data == null || isBusy(true)) {
            return;
        }
        long start = System.currentTimeMillis();
        long duration = 0;
        this.exception = null;
        try {
            // Items must be String file paths; a ClassCastException is caught below like any load
            // failure.
            String inputFileName = (String) data;
            new SIAELoader(getDbUri()).run(inputFileName);

            // The agent steps run only after SIAELoader.run returns, and any exception stops the
            // remaining steps.
            getAgent().createAttributeTypeTable();
            getAgent().buildTopology();
            getAgent().createTypedTables();
            getAgent().executeAgentReportGroups();
        } catch (Exception e) {
            this.exception = e;
            logError("SIAE IntegrationController.runProcess ", e);
        }
        System.gc();
        this.operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, this.exception, null);
        // duration covers loading and the agent steps up to the timestamp taken before the
        // callback, so start 2000 and timestamp 9500 give 7500 ms.
        duration = operationTimestamp - start;
        controllerMO.doStats(duration, 0, (this.exception == null));
        InvobrokerLogger.stat(
                "data integrated in " + duration +
                " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
        // resetBusy is reached only when the callback and the statistics calls above return
        // normally.
        resetBusy();

    }

    public Agent getAgent() {
        return  (Agent) agent;
    }

    @Override
    public void run() {
        this.setLogCntxt();
        InvobrokerLogger.getCntxtLogger().info(this.controllerId + " integration controller is running and logging");
        log.info(this.controllerId + " integration controller is running");
        while (isRunning()) {
            try {
                Object data = blockingQueue.get();  // thread is blocked here while waiting for data to arrive
                runProcess(data);
            } catch (Throwable t) {
                log.error(this.controllerId + " integration controller run() has caught an error invoking runProcess()", t);
            }
        }
    }

    @Override
    public void shutdown() {
        log.info("networkConfiguration.IntegrationController.shutdown() invoked");
        super.shutdown();
        stop();
    }

    @Override
    public void audit() {
        System.out.println("SIAE IntegrationControler.audit() is called.");
        try {
            getAgent().createAttributeTypeTable();
            getAgent().createTypedTables();
            getAgent().executeAgentReportGroups();  
        }
        catch(Exception e) {
            System.out.println("SIAE IntegrationControler.audit() " + e);
            e.printStackTrace();
        }
    }

    private boolean isNotInterSys() {
        return ! dataSetId.toLowerCase().contains("intersystem");
    }

    private String getDbUri() {
        try {
            // Returns null if the data set's configuration cannot be read, and that null is passed
            // on to the SIAELoader constructor.
            return ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
        } catch (Exception e) {
            log.error("getDbUri " + e, e);
            return null;
        }
    }


}
