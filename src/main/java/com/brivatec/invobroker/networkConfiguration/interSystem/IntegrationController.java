package com.brivatec.invobroker.networkConfiguration.interSystem;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.agentManager.AgentManagerIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.invobroker.networkConfiguration.TopologyAgentIF;
import com.brivatec.log.InvobrokerLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Integration controller that runs the agent's report groups once every topology agent has loaded today's data.
 */
public class IntegrationController extends Controller {

    private BlockingQueue blockingQueue = new BlockingQueue();


    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);
        getDataSetId();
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
        if (data == null || isBusy(true)) return;

        // The item's content is never read; any non-null item starts a readiness check.
        if (data != null) {

            long start = System.currentTimeMillis();
            long duration = 0;
            exception = null;

            try {
                AgentManagerIF agentManager = ImsManager.getAgentManagerInstance();
                ArrayList<TopologyAgentIF> topologyAgents = new ArrayList<TopologyAgentIF>();
                Set<String> agentIds = ConfigurationManager.getAllAgentIds().keySet();
                for (String agentId : agentIds) {
                    com.brivatec.invobroker.agent.Agent currentAgent = agentManager.getAgent(agentId);
                    // Agents that are not TopologyAgentIF are left out, and so is a null from
                    // getAgent, since instanceof is false for null.
                    if (currentAgent instanceof TopologyAgentIF) {
                        topologyAgents.add((TopologyAgentIF) currentAgent);
                    }
                }
                // Today's date in the default time zone; getLastDataLoadDate() must use this same
                // dd/MM/yyyy text to match.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String today = dateFormat.format(new Date());
                // Wait until every topology agent has loaded today's data
                for(TopologyAgentIF topologyAgentIF: topologyAgents) {
                    String date = topologyAgentIF.getLastDataLoadDate();
                    // Returning here skips the callback and the statistics but frees the
                    // controller. A null load date throws, and the exception is caught below.
                    if (! date.equals(today)) { resetBusy(); return; }
                }                
                getAgent().executeAgentReportGroups();

            } catch (Exception e) {
                // Kept in the field so the callback and the statistics report this run as failed.
                exception = e;
                logError("Inter System IntegrationController.runProcess ", e);
            }

            System.gc();

            operationTimestamp = System.currentTimeMillis();
            // Reached after success or after a caught exception, but not after the early return
            // above.
            agent.controllerCallback(controllerId, exception, null);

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

                Object data = blockingQueue.get();
                runProcess(data);

            } catch (Throwable t) {
                log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
            }
        }
    }

    public void shutdown() {

        log.info("networkConfiguration.interSystem.IntegrationController.shutdown() invoked");

        super.shutdown();

        stop();
    }

    public void audit() {

        System.out.println("Inter System IntegrationControler.audit() is called.");

        try {
            getAgent().executeAgentReportGroups();

        } catch (Exception e) {
            System.out.println("Inter System IntegrationControler.audit() " + e);
            e.printStackTrace();
        }
    }
}
