/*
 * Receives event sets pushed in through integrateData and queues them. The loop in run takes each
 * queued item, filters it with the controller's configured filter and hands the result to the
 * agent with put. The scheduled no-argument runProcess does nothing, so all work happens on the
 * thread that runs run, which waits on the queue while the controller is running. Each item is
 * processed under the busy flag and reported through controllerCallback with no events, plus
 * timing statistics.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.filter.EventsFilter;
import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends Controller {

	public IntegrationController() {
		super();
		filter = new EventsFilter(); 
	}
	
	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException
	{
		super.init(agent, controllerId);
		getDataSetId();
	}

	@Override
	public void integrateData(Object data) {
				
		// Only enqueues, so the caller returns at once; filtering happens later in the loop in
		// run.
		blockingQueue.put(data);
	}

	@Override
	protected void runProcess() {
		// do nothing
	}

	protected void runProcess(Object data) {
		
		// A null item, or one taken while isBusy(true) reports busy, is dropped rather than
		// requeued, and resetBusy is left alone in that case.
		if (data == null || isBusy(true))
			return;
	
		final long start = System.currentTimeMillis();
        long duration = 0L;
        try {
           	final String filterId = ConfigurationManager.getControllerConfigData(getId(), (log.getName())).getFilterID();
        	// An item that is not an EventSet fails this cast, and the catch records the
        	// ClassCastException as the controller's exception.
        	getAgent().put(filter.filterData((EventSet)data, filterId ));
			exception = null;
		}
		catch (Exception e) {
			exception = e;
			logError("IntegrationController.runProcess ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);
		duration = operationTimestamp - start;
		// The transform time is passed as 0 because integration has no separate conversion step.
		controllerMO.doStats(duration, 0L, exception == null);
		InvobrokerLogger.stat("data integrated in " +  duration + " milliseconds, (" + controllerMO.getProcessingTime() +" h.m.s.ms)");
		resetBusy();
	}
	
	@Override
	public void run() {
		setLogCntxt();
		InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
		log.info(controllerId + " integration controller is running");
		// Each item's errors, even Errors, are caught inside the loop so that one bad item does
		// not end the thread.
		while (isRunning()) { // main loop
			try {
				Object data = blockingQueue.get();
				runProcess(data);
			} catch (Throwable t) {
				log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
			}
		}
	}
	
	private Agent getAgent() {
		return (Agent) agent;
	}
	
	@Override
	public void shutdown() {
		log.info("event.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	private  BlockingQueue blockingQueue = new BlockingQueue();
	private  EventsFilter filter ;
}
