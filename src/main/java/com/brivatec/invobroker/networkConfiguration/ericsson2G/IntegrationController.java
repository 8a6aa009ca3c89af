package com.brivatec.invobroker.networkConfiguration.ericsson2G;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.util.Date;

/**
 * Runs a full data load for each date and file set taken from the queue.
 */
public class IntegrationController extends Controller {

	private BlockingQueue blockingQueue = new BlockingQueue();

	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);

		// Get all data set ids for this controller
		getDataSetId();
	}

	public void integrateData(Object data) {

		// Only queues the data; run() picks it up on the controller thread.
		blockingQueue.put(data);
	}

	/**
	 * Unused; integration is driven by queued data in runProcess(Object).
	 */
	protected void runProcess() {
	}

	protected void runProcess(Object data) {
		// This early return skips the callback, the stats and resetBusy.
		if (data == null || isBusy(true))
			return;

		long start = System.currentTimeMillis();
		long duration = 0;
		
		try {
			KeyValuePair<Date, String[]> dataToIntegrate = (KeyValuePair<Date, String[]>) data;
			Date dataLoadDate = dataToIntegrate.getKey();
			String[] csvFiles = dataToIntegrate.getValue();

			// A load needs exactly three files.
			if (csvFiles.length != 3) {
				log.error("ERROR: The Ericsson 2G Data Load File List Size should be = 3.");
				throw new Exception("The Ericsson 2G Data Load File List Size should be = 3.");
			}

			// ---------------------------- Start parsing the files ---------------------------- // 
			Agent agent = this.getAgent();
			
			// STEP 0: Initialise the data load
			agent.getEricsson2GDB().initialiseDataLoad(dataLoadDate.getTime());
			
			// STEP 1: Parse the 3 files
			for(String filePath : csvFiles) {
				// The order matters. The load is initialised first. Parent DNs are cleared only
				// after all three files, so DNs shared between files are inserted once. Finalising
				// then comes before topology, typed tables and reports.
				agent.getEricsson2GParser().parse(filePath);
			}

			// STEP 2: Clear any remaining DNs
			agent.getEricsson2GParser().clearParentDNs(); // Clear the memory

			// STEP 3: Do any post-processing for a specific data load
			agent.getEricsson2GDB().finaliseDataLoad();
			
			// STEP 4: Build the network topology
			agent.buildTopology();
			
			// STEP 5: Create the typed tables for a data load
			agent.createTypedTables();
			
			// STEP 6: Execute the agent's report groups
			agent.executeAgentReportGroups();
			
			// Clean up
			System.gc();

			// indicate no problems
			exception = null;

		} catch (Exception e) {
			// Any failure goes to the callback and is counted as a failed run in the stats.
			exception = e;
			logError("NC IntegrationController.runProcess ", e);
		}

		operationTimestamp = System.currentTimeMillis();

		// issue callback to the agent.
		agent.controllerCallback(controllerId, exception, null);

		duration = operationTimestamp - start;

		controllerMO.doStats(duration, 0, (exception == null ? true : false));

		// record information about the run

		InvobrokerLogger
				.stat("data integrated in " + duration
						+ " milliseconds, ("
						+ controllerMO.getProcessingTime() + " h.m.s.ms)");

		resetBusy();
	}
	
	private Agent getAgent() {
		return (Agent)agent;
	}

	public void run() {

		setLogCntxt();

		// note that there is not synchronize block for the below log message
		InvobrokerLogger.getCntxtLogger().info(
				controllerId
						+ " integration controller is running and logging");
		log.info(controllerId + " integration controller is running");

		while (isRunning()) {

			// Take the next queued data set and integrate it
			try {
				// Throwable is caught so that one failed load does not end the loop.
				Object data = blockingQueue.get();
				runProcess(data);
			} catch (Throwable t) {
				log.error(controllerId
						+ " integration controller run() has caught an error invoking runProcess()",
						t);
			}
		}
	}

	public void shutdown() {
		log.info("networkConfiguration.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}
}
