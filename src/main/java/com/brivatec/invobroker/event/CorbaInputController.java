/*
 * Input controller that pulls alarm events through an alarm IRP connector, filters them, and hands
 * them to the agent as a snapshot event set. The connector is created and opened lazily on the
 * first run and released by stop, so a later run reconnects. A data set whose id contains
 * "heartbeat" does no transfer and only records a successful run.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.AlarmIrpConnector;
import com.brivatec.invobroker.filter.EventsFilter;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

public class CorbaInputController extends Controller {
  private AlarmIrpConnector connector;
  String dataSetId;
  boolean isHeartbeat;
  private static final String HEARTBEAT = "heartbeat";

  private EventsFilter filter = new EventsFilter();
 
  public void init(AgentIF agent, String controllerId) throws ConfigurationException { 
    super.init(agent, controllerId);
    dataSetId = getDataSetId();
    // Matching is case-insensitive, so a data set id such as "HeartBeatSet" also selects heartbeat
    // mode.
    isHeartbeat = dataSetId.toLowerCase().indexOf(HEARTBEAT) >= 0;
  }



  protected void runProcess() {
    EventSet events = null;
    long start = System.currentTimeMillis();
    long middle = start;
    long duration = 0;
    try {
      // Heartbeat runs return before the callback and stats below, so the agent receives nothing
      // from them.
      if (isHeartbeat) {
        log.debug("heartbeat controller");
        exception = null;
        operationTimestamp = System.currentTimeMillis();
        return;
      }

      getConnector();
      
      // The filter id is read from configuration on every run, so a change applies from the next
      // run.
      String filterId = ConfigurationManager.getControllerConfigData(
                 getId(), log.getName()).getFilterID();

      events = new EventSet (filter.filterData(transferData(), filterId), "snapshot");
      middle = System.currentTimeMillis();
      exception = null;
    } catch (Exception e) {
      exception = e;
      // On failure the agent still gets a callback, with the exception and a null event set;
      // middle then still equals start, so transform and total times are the same.
      logError("event.CorbaInputController.runProcess " , e);
    }
    operationTimestamp = System.currentTimeMillis();
    agent.controllerCallback(controllerId, exception, events);
    controllerMO.doStats(operationTimestamp - start, 
     operationTimestamp - middle, exception == null);
    duration = operationTimestamp - middle;
    InvobrokerLogger.stat("data transformed in " + duration +
       " milliseconds, (" + controllerMO.getTransformTime() + " h.m.s.ms)");
    duration = operationTimestamp - start;
    InvobrokerLogger.stat("data input total time " + duration +
       " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
  }

  private Agent getAgent() {
    return (Agent) agent;
  }

  private Event[] transferData() throws Exception {
    return (Event[]) 
      connector.getData();
  }

  public void stop() {
    super.stop();
    if (connector == null) { return; }
    // Clearing the reference makes getConnector create and open a new connector on the next run.
    connector.retireConnection();
    connector = null;
  }

  public void shutdown() {
    log.info("event.InputController.shutdown() invoked");
    super.shutdown();
    stop();
  }

  public void sync() {
    getAgent().clear();
  }

  /**
   * The FDN joins additional info, agent id, controller id and data set id with "/". A failed open
   * is only logged and the connector stays assigned, so the next run uses it without reopening.
   */
  private void getConnector() {
    if (connector == null) {
      connector = (AlarmIrpConnector) 
        MoManager.instance.getConnector(dataSetId);
      connector.setFdn(
       getAgent().getAdditionalInfo() + "/" + getAgent().getId() +
         "/" + controllerId + "/" + dataSetId);
      openConnection();
    }
  }

  private void openConnection() {
    try {
      connector.openConnection();
    } catch (Exception e) {
      logError("event.CorbaInputController.openConnection ",e);
    }
  }

}
