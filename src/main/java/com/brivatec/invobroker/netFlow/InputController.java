package com.brivatec.invobroker.netFlow;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.NetFlowConnector;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

/**
 * Implementation of the controller responsible for data input into the
 * InvoBroker platform for a particular type of Agent solution.
 * 
 *
 */
public class InputController extends Controller {

	/**
	 * Cast after super.init, so init fails with a ClassCastException unless the agent is a netFlow
	 * Agent.
	 */
	Agent agent;
	
	private NetFlowConnector connector;	
	String dataSetId;
	
	/** 
	 * Initialisation method for the data input controller..
	 * 
	 * @param agent The Agent to which this controller is associated.
	 * @param controllerId The id of this controller. Must match a valid controller id.
	 * @throws ConfigurationException When there is a problem with the configuration. The 
	 * meaningful message should give details of the error.
	 */
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		
		super.init(agent, controllerId);
		
		dataSetId = getDataSetId();
		
		this.agent = (Agent) agent;
	}
	
	/**
	 * Run method for the data input controller. It fetches data from the
	 * data set connector used for input data and records the timing statistics.
	 */
	protected void runProcess() {		

		// Looked up lazily on each run, so a connector retired by stop is fetched again on the
		// next run.
		getConnector();		
		long start = System.currentTimeMillis();
		long middle = start;

		long duration = 0;
		try {			
			// The returned file name is not used. The run only pulls data through the connector.
			transferData();

			// If transferData throws, middle stays at start, so both stats span the whole run.
			middle = System.currentTimeMillis();
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("netFlow.InputController.runProcess ",e);
		}

		operationTimestamp = System.currentTimeMillis();
		// The first figure is total run time, the second the time after the transfer finished.
		controllerMO.doStats(operationTimestamp - start, operationTimestamp - middle, exception == null);

		duration = operationTimestamp - middle;
		InvobrokerLogger.stat("data transformed in " + duration + " milliseconds, (" + controllerMO.getTransformTime() + " h.m.s.ms)");

		duration = operationTimestamp - start;
		InvobrokerLogger.stat("data input total time " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
	}
	
	private Agent getAgent() {
		return agent;
	}
	
	private String transferData() throws Exception {
	  URI dataUri = (URI) connector.getData();
	  String fileName = null;
	  if(dataUri != null) {
      fileName = dataUri.getPath();	    
	  }
    return fileName;
	}
	
	/**
	 * Stop the controller
	 */
	public void stop() {
		super.stop();
		//  disconnect from connector
		if (connector == null) {
			return;
		}
    connector.retireConnection();
    // Cleared so a repeated stop returns early and the next run fetches a fresh connector.
    connector = null;
	}
	
	/**
	 * shutdown the input controller.
	 */
	public void shutdown() {
		log.info("netFlow.InputController.shutdown() invoked");
		super.shutdown();
		stop();
	}
	
	public void sync() {
		setLogCntxt();	
	}
	
	private void getConnector() {
		if (connector == null) {
			connector = (NetFlowConnector) MoManager.instance.getConnector ( dataSetId);
		}
	}
	/**
	 * Passes data to the agent, which queues it for the integration controller.
	 */
	public void receiveFlow(Object data) {
	  agent.receiveFlow(data);
	}
}
