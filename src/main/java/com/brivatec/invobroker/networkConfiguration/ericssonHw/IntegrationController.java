/*
 * Loads a hardware configuration file into the data set's database, then rebuilds the agent's
 * topology and runs its report groups. Items passed to integrateData are queued, and run() takes
 * them one at a time on the controller thread and hands each to runProcess(Object), which expects
 * a file name String. The database URI is looked up from the data set id that init() stores, so
 * init must run before any item is processed. Every processed item, failed or not, ends with the
 * agent callback, the statistics and resetBusy.
 */
package com.brivatec.invobroker.networkConfiguration.ericssonHw;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

/**
 * Integration module
 * 
 */
public class IntegrationController extends Controller {

	private BlockingQueue blockingQueue = new BlockingQueue();
	private String dataSetId;
	
	public IntegrationController() {
	}
	
	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		dataSetId = getDataSetId();
	}
	
	@Override
	public void integrateData(Object data) {
		blockingQueue.put(data);
	}

	@Override
	protected void runProcess() {
	}

	protected void runProcess(Object data) {
		// A null item or a busy controller drops the item without a callback, statistics or
		// resetBusy.
		if (data == null || isBusy(true)) {
			return;
		}
		long start = System.currentTimeMillis();
		long duration = 0L;
		// Cleared first so that a failure from an earlier run is not reported for this one.
		exception = null;
		try {
			// A non-String item throws ClassCastException, which is caught below and reported as
			// this run's failure.
			String inputFileName = (String)data;
			
			new HwConfigLoader(getDbUri()).run(inputFileName);

			// These agent steps run only when loading did not throw.
			getAgent().buildTopology();
			getAgent().executeAgentReportGroups();
						
		} catch (Exception e) {
			exception = e;
			logError("Hardware IntegrationController.runProcess ", e);
		}
		System.gc();
		operationTimestamp = System.currentTimeMillis();

		agent.controllerCallback(controllerId, exception, null);

		duration = operationTimestamp - start;
		this.controllerMO.doStats(duration, 0L, exception == null);
		InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)" );
		
		resetBusy();
	}
	
	public Agent getAgent() {
		return (Agent)agent;
	}
	

	@Override
	public void run() {
		setLogCntxt();
		InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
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
	
	@Override
	public void shutdown() {
		log.info("networkConfiguration.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}
	
	private boolean isNotInterSys() {
		return !dataSetId.toLowerCase().contains("intersystem");
	}
	
	private String getDbUri() {
		String dbUri = null;
		try {
			dbUri = ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
		} catch (Exception e) {
			// On a configuration failure the error is logged and null is returned, so
			// HwConfigLoader gets a null URI.
			log.error("getDbUri " + e, e);
		}
		return dbUri;
	}
}
