/*
 * Runs the ERNI loader in write mode on each file path handed over by the input side, then reports
 * the outcome to the agent and records timing statistics. The loader is built in init, and it
 * replays the newest local file without writing, so the shared registries are filled before the
 * first runProcess.
 */
package com.brivatec.invobroker.pm.ERNI;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends com.brivatec.invobroker.pm.samsung.IntegrationController
{
  ERNILoader el;

  @Override
  public void init(AgentIF agent, String controllerId)throws ConfigurationException 
  {
    super.init(agent, controllerId);
    String pref = "lftp://localhost";
    el = new ERNILoader(getDbUri().substring(pref.length()),getInputControllerId(),getDsSchema());
   }

  @Override 
  public void runProcess(Object data) 
  {
    // A null payload or a busy controller is skipped with no callback and no statistics.
    if (data == null || isBusy(true))
      return;
    long start = System.currentTimeMillis();
    long duration = 0;
    try
    {
      String inputFileName = (String)data;
      System.out.println("ERNI IntegrationControler.runProcess() " + inputFileName);
      // A failed load is thrown by run and reported by the catch below.
      el.run(inputFileName);
      exception = null;
    }
    catch(Exception e)
    {
      exception = e;
      logError("ERNI IntegrationController.runProcess ",e);
    }
    operationTimestamp = System.currentTimeMillis();
    agent.controllerCallback(controllerId, exception, null);
    duration = operationTimestamp - start;
    // The run counts as successful in the statistics only when no exception was caught.
    controllerMO.doStats(duration,0L,(exception == null));
    InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
    resetBusy();
  }
  /**
   * Uses the first configured input controller and returns agentId/inputId, or null if the
   * configuration lookup throws.
   */
  private String getInputControllerId()
  {
    try
    {
      AgentParams acp = ConfigurationManager.getAgentConfigData(agent.getId(),
              true , "DEFAULT_IGM");
      String inConId = (String)acp.getInputControllers().get(0);
      System.out.println("ERNI InputControllerId: " + inConId);
      return agent.getId() + '/' + inConId;
    }
    catch(Exception e)
    {// should not happen
      return null;
    }
  }
}
