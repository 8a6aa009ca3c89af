package com.brivatec.invobroker.netFlow;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

/**
 * Implementation of controller that is responsible for integrating of data into 
 * Invobroker Data Repository
 * 
 *
 */
public class IntegrationController extends Controller {
	
	/**
	 * Filled by integrateData from the listener side and drained only by the run loop.
	 */
	private BlockingQueue blockingQueue = new BlockingQueue();
	
	/** 
	 * Initialisation method for the data integration controller..
	 * 
	 * @param agent The Agent to which this controller is associated.
	 * @param controllerId The id of this controller. Must match a valid controller id.
	 * @throws ConfigurationException When there is a problem with the configuration. The 
	 * meaningful message should give details of the error.
	 */
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		
		super.init(agent, controllerId);
		
		getDataSetId();				
	}
	
	public void integrateData(Object data) {
	  blockingQueue.put(data);
	}
	
	/**
	 * Integration controller runProcess method
	 */
	protected void runProcess() {
	}

	protected void runProcess(Object data) {
		if (data == null) {
			return; // no new data is available
		}

		// A datagram taken while the controller is busy is dropped, not requeued.
		if (isBusy(true)) {
			return;
		}

		long start = System.currentTimeMillis();
		long duration = 0;

		try {
		  getAgent().handleFlow(data);
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("netFlow.IntegrationController.runProcess ",e);
		}
		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);

		duration = operationTimestamp - start;
		controllerMO.doStats(duration, 0, exception == null);
		InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");

		// Busy must be cleared here, or every later datagram is dropped by the check above.
		resetBusy();
	}

	public void run() {
		setLogCntxt();	
		InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
		log.info(controllerId + " integration controller is running");
		
		while (isRunning()) {
			try {
				// Blocks, so isRunning is rechecked only after an item arrives.
				Object data = blockingQueue.get();  // block until data is available
				runProcess(data);
			} catch (Throwable t) {
				// Catches Throwable so that one failing datagram does not end the integration
				// thread.
				log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
			}
		}
	}
	
	private Agent getAgent() {
		return (Agent) agent;
	}

	/**
	 * shutdown the integration controller
	 */
	public void shutdown() {
		log.info("netFlow.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}
}
