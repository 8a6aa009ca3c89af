/*
 * Runs a TTMS load for a data set id, reusing the inherited samsung controller's queue,
 * configuration lookups, busy flag and statistics. init must run before runProcess, because it
 * creates the loader that each run reuses.
 */
package com.brivatec.invobroker.pm.TTMS;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

public class
IntegrationController extends com.brivatec.invobroker.pm.samsung.IntegrationController
{
    TTMSLoader tl;

    @Override
    public void
    init(AgentIF agent, String controllerId) throws ConfigurationException
    {
        super.init(agent,controllerId);
        String pref = "lftp://localhost";
        tl = new TTMSLoader(getDbUri().substring(pref.length()));
    }
    
	@Override
	public void runProcess(Object data)
	{
        if (data == null) {
            return;
        }

        // Only one run at a time proceeds. resetBusy at the end releases the flag.
        if (isBusy(true))
            return;

        long start = System.currentTimeMillis();
        long duration = 0;
        
		try
		{
		    // A non-String item throws ClassCastException, which is caught below and reported as a
		    // failed run.
		    String inDataSetId = (String)data;
			System.out.println("TTMS IntegrationControler.runProcess() "+inDataSetId);
			tl.run(getDbUri(inDataSetId));
		    exception=null;
		}
		catch(Exception e)
		{
		    exception=e;
		    logError("TTMS IntegrationController.runProcess ",e);
		}

		operationTimestamp=System.currentTimeMillis();

		// The callback gets null on success or the caught exception.
		agent.controllerCallback(controllerId,exception,null);
		// The duration excludes the callback, since operationTimestamp is taken before it.
		duration = operationTimestamp - start;
		controllerMO.doStats(duration,0,exception==null);
		InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, ("+controllerMO.getProcessingTime()+" h.m.s.ms)");
        resetBusy();
	}
}
