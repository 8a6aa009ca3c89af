/*
 * Loads network configuration files queued through integrateData into the agent's database, on the
 * controller's own thread. run takes queued items one at a time and passes each to
 * runProcess(Object). That method skips null items or a busy controller, parses the timestamp in
 * the file name and runs NetConfigLoader. It then rebuilds the attribute type table, topology,
 * typed tables and agent report groups. Each run reports its outcome to the agent, records
 * statistics and releases the busy flag; audit repeats the table and report steps without loading.
 */
package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.netConfigLoader.NetConfigLoader;
import com.brivatec.log.InvobrokerLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntegrationController extends Controller {

    private BlockingQueue blockingQueue;

    public IntegrationController() {
        this.blockingQueue = new BlockingQueue();
    }

    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);

        getDataSetId();
    }

    public void integrateData(Object data) {
        blockingQueue.put(data);
    }

    /**
     * Has no body; queued items are handled by runProcess(Object).
     */
    protected void runProcess() {

    }

    protected void runProcess(Object data) {

        // if busy or data null then bail out
        if (data == null || isBusy(true)) return;
        exception = null;
        try {

        long start = System.currentTimeMillis(), duration = 0;
        try {

            // A non-String item throws ClassCastException here, which the catch below records as
            // this run's exception.
            String path = (String) (data);

            String dbURI = ((Agent) agent).getNetworkConfigurationDbURI();
            // A path with no dot gives index -1, so substring(-15, -1) throws
            // StringIndexOutOfBoundsException, which is reported like any other failure.
            int index = path.lastIndexOf(".");
            // the file name ends with a yyyyMMddHHmmss timestamp before the extension
            String timestamp = path.substring(index - 14, index);
            // Parsing uses the JVM default time zone, so the resulting millisecond value depends
            // on the host's zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d = formatter.parse(timestamp);
            // The loader receives the path, the target database URI and the parsed time in epoch
            // milliseconds. The rebuild steps after it run in order, and an exception skips the
            // rest.
            NetConfigLoader.main(new String[]{path, dbURI, String.valueOf(d.getTime())});
            ((Agent) agent).createAttributeTypeTable();
            ((Agent) agent).buildTopology();
            ((Agent) agent).createTypedTables();
            ((Agent)agent).executeAgentReportGroups();

        } catch (Exception e) {
            exception = e;
            logError("NC IntegrationController.runProcess ", e);
        }

        System.gc();
        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, exception, null);

        duration = operationTimestamp - start;
        // The duration spans loading, rebuilding and the callback; success is counted only when
        // exception is null.
        controllerMO.doStats(duration, 0L, (exception == null));

        InvobrokerLogger.stat("data integrated in "
                + duration
                + " milliseconds, ("
                + controllerMO.getProcessingTime() + " h.m.s.ms)");
        } finally {
            // Releases the flag set by isBusy(true), even when stats or logging throw.
            resetBusy();
        }
    }

    public Agent getAgent() {
        return (Agent) agent;
    }

    public void run() {

        setLogCntxt();

        InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
        log.info(controllerId + " integration controller is running");

        while (isRunning()) {
            // Throwable is caught per item, so one failing item does not end the loop.
            try {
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
        stop();
    }

    public void audit() {
        System.out.println("NC IntegrationControler.audit() is called.");
        // Failures here are printed to standard output and are not passed to controllerCallback.
        try {
            ((Agent) agent).createAttributeTypeTable();
            ((Agent) agent).createTypedTables();
            ((Agent)agent).executeAgentReportGroups();
        } catch (Exception e) {
            System.out.println("NC IntegrationControler.audit() "+e);
            e.printStackTrace();
        }
    }
}
