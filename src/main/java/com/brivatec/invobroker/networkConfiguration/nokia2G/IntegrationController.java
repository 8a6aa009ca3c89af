package com.brivatec.invobroker.networkConfiguration.nokia2G;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.util.Date;

public class IntegrationController extends Controller {
	/**
	 * The dataSetId of the data used by the integration controller.
	 */
	private String dataSetId;
	private BlockingQueue blockingQueue = new BlockingQueue();
		
	/**
	 * allow the controller to initialise itself
	 */
	@Override
	public void init(AgentIF ai, String controllerId)
			throws ConfigurationException {
		super.init(ai, controllerId);		
		dataSetId = getDataSetId();
	}	
	
	@Override
	public void integrateData(Object data) {
		// Only queues the data; it is processed later, one item at a time, on the thread running
		// run().
		blockingQueue.put(data);
	}
	
	@Override
	protected void runProcess() {
		//Dummy
	}
	
	/**
	 * This controller is currently not thread safe, this ensures that even if 
	 * it is called twice from two threads one thread will not do anything 
	 * 
	 * @param Object data
	 */
	protected void runProcess(Object data) {
		// protect against recursive calls to this method
		if (data == null || isBusy(true)) {
			return;
		}
		try {
		
		long start = System.currentTimeMillis();
		long duration = 0;
		try {
			// The data must be a KeyValuePair of file name and timestamp; any other type throws
			// here and is reported like a failed integration.
			KeyValuePair<String, Date> fileNameTstampPair = (KeyValuePair<String, Date>) data;
			String xmlFile = fileNameTstampPair.getKey();
			Date tstamp = fileNameTstampPair.getValue();
			
			// The steps run in this order, and a failure in one skips the rest.
			Agent nokia2GAgent = getAgent();
			//Call XML parser
			nokia2GAgent.getNokia2GConverter().parseXml(xmlFile, tstamp);
			//Building topology
			nokia2GAgent.buildTopology();
			//Creating reporting tables
			nokia2GAgent.createTypedTables();
			//Executing agent report groups
			nokia2GAgent.executeAgentReportGroups();
			
			// Cleared on success so the callback and stats do not report an earlier run's failure.
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("networkConfiguration.nokia2G.IntegrationController.runProcess ", e);
		}
		
		// Taken before the callback, so the measured duration leaves out the time the callback
		// takes.
		operationTimestamp = System.currentTimeMillis();
		
		// integration process is complete (successful or otherwise)..
		agent.controllerCallback(controllerId, exception, null);
		
		duration = operationTimestamp - start; 
		controllerMO.doStats(duration, 0, exception==null);
		InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, ("+controllerMO.getProcessingTime()+" h.m.s.ms)");		
		} finally {
			resetBusy();
		}
	}
	
	/**
	 * Retrieving agent from super class. uses descritive Alias type
	 * @return Agent
	 */
	private Agent getAgent() {
		// Assumes the agent given to init is this package's Agent; any other type throws
		// ClassCastException here.
		return (Agent) agent;
	}
	
	/**
	 * Takes the queued data files one by one and processes them while the controller is running.
	 */
	@Override
	public void run() {
		setLogCntxt();
		InvobrokerLogger.getCntxtLogger().info(controllerId+" integration controller is running and logging");
		log.info(controllerId+" integration controller is running");
		// Throwable is caught per item so one bad file does not end the loop.
		while (isRunning()) {
			try {
				//Taking the data file(xml) to be parsed
				Object data = blockingQueue.get();
				runProcess(data);
			} catch (Throwable t) {
				log.error(controllerId+" integration controller run() has caught an error invoking runProcess()", t);
			}
		}
	}
	
	@Override
	public void shutdown() {
		log.info("networkConfiguration.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}
}
