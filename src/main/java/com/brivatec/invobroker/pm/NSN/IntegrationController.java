/*
 * Runs the NSN state load for each data set id it receives, using the busy flag, callback and
 * statistics handling inherited from the samsung controller.
 */
package com.brivatec.invobroker.pm.NSN;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends com.brivatec.invobroker.pm.samsung.IntegrationController
{
  StateLoader sl;

  @Override
  public void init(AgentIF agent, String controllerId)throws ConfigurationException 
  {
    super.init(agent, controllerId);
// create state storage
    String pref = "lftp://localhost";
    sl = new StateLoader(getDbUri().substring(pref.length()));
   }

  @Override 
  public void runProcess(Object data) 
  {
    if (data == null || isBusy(true))
      return;
    long start = System.currentTimeMillis();
    long duration = 0;
    try
    {
      String inDataSetId = (String)data;
      // data is a data set id, resolved to its DB URI.
      sl.run(getDbUri(inDataSetId));
      exception = null;
    }
    catch(Exception e)
    {
      exception = e;
      logError("NSN IntegrationController.runProcess ",e);
    }
    operationTimestamp = System.currentTimeMillis();
    // exception is null after a successful run, so the agent sees success. The callback runs
    // before resetBusy.
    agent.controllerCallback(controllerId, exception, null);
    duration = operationTimestamp - start;
    controllerMO.doStats(duration,0L,(exception == null));
    InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
    resetBusy();
  }
}
