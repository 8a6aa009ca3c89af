/*
 * Loads E2G input files into the configuration database and then rebuilds the agent's derived
 * data, one file at a time on the controller's own thread. integrateData only enqueues a file
 * path; run blocks on the queue and passes each item to runProcess(Object), which loads the file
 * through E2GLoader at the data set's database URI. It then asks the agent, in a fixed order, to
 * create the attribute type table, build the topology, create the typed tables and run its report
 * groups. The outcome, success or the caught exception, is reported through
 * agent.controllerCallback and recorded in the controller statistics.
 */
package com.brivatec.invobroker.networkConfiguration.E2G;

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
        // Null items and items arriving while the controller is busy are dropped rather than
        // requeued; resetBusy in the finally block below is reached on every path past this check.
        if (data == null || isBusy(true)) {
            return;
        }
        long start = System.currentTimeMillis();
        long duration = 0;
        this.exception = null;
        try {
            // The queued item must be a String file path; any other type raises
            // ClassCastException, which is caught below and reported like a load failure.
            String inputFileName = (String) data;
            new E2GLoader(getDbUri()).load(inputFileName);           
            // These agent steps run only after a successful load, and the first one that throws
            // skips the rest.
            getAgent().createAttributeTypeTable();
            getAgent().buildTopology();
            getAgent().createTypedTables();
            getAgent().executeAgentReportGroups();
        } catch (Exception e) {
            this.exception = e;
            logError("E2G IntegrationController.runProcess ", e);
        }
        System.gc();
        try {
            this.operationTimestamp = System.currentTimeMillis();
            agent.controllerCallback(controllerId, this.exception, null);
            // duration runs from start to the timestamp taken before the callback, so start 1000
            // and timestamp 4500 give 3500 ms.
            duration = operationTimestamp - start;
            controllerMO.doStats(duration, 0, (this.exception == null));
            InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
        } finally {
            resetBusy();
        }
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

        System.out.println("E2G IntegrationControler.audit() is called.");
        // Recreates the derived tables and reruns the report groups without loading a file or
        // rebuilding the topology; failures are printed rather than rethrown.
        try {
            getAgent().createAttributeTypeTable();
            getAgent().createTypedTables();
            getAgent().executeAgentReportGroups();  
        }
        catch(Exception e) {
            System.out.println("E2G IntegrationControler.audit() " + e);
            e.printStackTrace();
        }
    }

    private boolean isNotInterSys() { 
        return ! dataSetId.toLowerCase().contains("intersystem");
    }
    
    public String getDbUri() {
        try {
            // On any configuration error the URI is null, and that null is passed straight to the
            // E2GLoader constructor.
            return ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
        } catch (Exception e) {
            log.error("getDbUri " + e, e);
            return null;
        }
    }
}
