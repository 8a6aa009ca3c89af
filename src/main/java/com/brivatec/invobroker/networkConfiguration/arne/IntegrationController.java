/*
 * Integration stage of the ARNE agent: integrateData queues a file path, and the controller thread
 * in run takes each one in turn and hands it to runProcess(Object). That method parses the file
 * with the agent's converter, installs the resulting node map in the agent, reports the outcome
 * through controllerCallback, then records timing statistics before clearing the busy state.
 */
package com.brivatec.invobroker.networkConfiguration.arne;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

// ===========================================================================
// Integration Controller
// ===========================================================================

public class IntegrationController extends Controller {

	/**
	 * Carries paths from callers of integrateData to the controller thread in run.
	 */
	private BlockingQueue blockingQueue = new BlockingQueue();

	public IntegrationController() {
		super();
	}

	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		getDataSetId();
	}

	@Override
	public void integrateData(Object data) {
		blockingQueue.put(data);
	}

	@Override
	protected void runProcess() {
	}

	/**
	 * Items arriving while isBusy(true) reports busy are dropped, not requeued. On a parse failure
	 * setNodes is not called and the exception goes to the callback.
	 */
	protected void runProcess(Object data) {
		// A null path is dropped without a callback or statistics, and leaves the controller free.
		if (data == null || isBusy(true)) {
			return;
		}

		long start = System.currentTimeMillis();
		long duration = 0;
		try {
			Agent arneAgent = getAgent();
			arneAgent.setNodes(arneAgent.getARNEConverter().xml2Nodes((String) data));
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("NC IntegrationController.runProcess ", e); //$NON-NLS-1$
		}
		operationTimestamp = System.currentTimeMillis();

		// Called even on error so the agent sees the exception
		agent.controllerCallback(controllerId, exception, null);

		// Duration covers the parse up to operationTimestamp, not the callback, e.g. start 1000
		// and end 1250 give 250 ms; success is counted when no exception was stored.
		duration = operationTimestamp - start;
		// update statistics
		controllerMO.doStats(duration, 0, exception == null);

		// log statistics
		InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		resetBusy();
	}

	// ===========================================================================
	// Integration Controller Methods
	// ===========================================================================
	private Agent getAgent() {
		return (Agent) agent;
	}

	// ===========================================================================
	// Integration Controller Run Method (Controller Thread)
	// ===========================================================================
	@Override
	public void run() {
		setLogCntxt();
		InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging"); //$NON-NLS-1$
		log.info(controllerId + " integration controller is running"); //$NON-NLS-1$

		// An error from one item is logged and the loop goes on with the next; it ends once
		// isRunning is false.
		while (isRunning()) {
			try {
				Object data = blockingQueue.get();
				runProcess(data);
			} catch (Throwable t) {
				log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t); //$NON-NLS-1$
			}
		}
	}

	// ===========================================================================
	// Integration Controller Shutdown
	// ===========================================================================

	@Override
	public void shutdown() {
		log.info("networkConfiguration.IntegrationController.shutdown() invoked"); //$NON-NLS-1$

		super.shutdown();

		stop();
	}

}
