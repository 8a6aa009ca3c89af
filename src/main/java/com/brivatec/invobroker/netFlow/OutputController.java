package com.brivatec.invobroker.netFlow;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

/**
 * Implementation of the Controller that is responsible for delivery of 
 * the results of the data set has been transformed, integrated or processed. 
 * 
 *
 */
public class OutputController extends Controller {

	private FileTransferConnector connector;
	private boolean newDataAvailable = false;
	/**
	 * Index 0 is the delivery data set. Any further ids are copied to as test connectors.
	 */
	String[] dataSetIds;
	private FileTransferConnector[] testConnectors;

	/** 
	 * Initialisation method for the data deliver controller..
	 * 
	 * @param agent The Agent to which this controller is associated.
	 * @param controllerId The id of this controller. Must match a valid controller id.
	 * @throws ConfigurationException When there is a problem with the configuration. The 
	 * meaningful message should give details of the error.
	 */
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {

		super.init(agent, controllerId);

		dataSetIds = getDataSets();
	}

	/**
	 * Flag that newly produced output data is available.
	 */
	public void newOutputDataAvaliable() {
		newDataAvailable = true;
	}

	/**
	 * Run method for the data delivery controller. Takes the CSV file produced by
	 * the flow handler and delivers it through the configured connectors.
	 */
	protected void runProcess() {

		// The flag is only reset or logged. Delivery runs on every call either way.
		if (newDataAvailable) {
			newDataAvailable = false;
		} else {
			log.info("new data not ready yet, nothing to do");
		}

		getConnector();
		long start = System.currentTimeMillis();
		long middle = start;

		long duration = 0;
		try {
			middle = System.currentTimeMillis();
			String csvFile = (String) getAgent().get();
			// middle now holds how long get() took to produce the CSV file. It is passed as the
			// second stat.
			middle = System.currentTimeMillis() - middle;
			transferData(csvFile);
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("OutputController.runProcess ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);

		duration = operationTimestamp - start;
		controllerMO.doStats(duration, middle, exception == null);
		InvobrokerLogger.stat("data output in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");


	}

	private Agent getAgent() {
		return (Agent) agent;
	}

	private void transferData(String xmlFile) throws Exception {
		connector.putData(new URI(xmlFile));
		if (testConnectors != null) {
			// Example: xmlFile "/out/a.csv", agent "n1", controller "oc" gives
			// "../localFtpDir/n1/oc/a.csv". The substring keeps its leading '/'.
			String testXmlFile = "../localFtpDir/" + agent.getId() + "/" + controllerId +
					xmlFile.substring(xmlFile.lastIndexOf('/'));
			URI testXmlFileURI = new URI(testXmlFile);
			for (FileTransferConnector testConnector : testConnectors) {
				testConnector.getNewRemoteFilename();  // if have latest remote file to update connector
				testConnector.putData(testXmlFileURI);
			}
		}
	}

	/**
	 * Stop the controller
	 */
	public void stop() {
		super.stop();
		// disconnect connectors
		if (testConnectors != null) {
			for (FileTransferConnector testConnector : testConnectors) {
				testConnector.retireConnection();
			}
			testConnectors = null;
		}
		if (connector == null) {
			return;
		}
		connector.retireConnection();
		connector = null;
	}

	/**
	 * shutdown the output controller.
	 */
	public void shutdown() {
		log.info("netFlow.OutputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	/** 
	 * Synchronise the output connectors.
	 */
	public void sync() {
		setLogCntxt();
		getConnector();
		long start = System.currentTimeMillis();
		long middle = start;
		try {
			middle = System.currentTimeMillis();
			String xmlFile = (String) getAgent().get();
			middle = System.currentTimeMillis() - middle;
			transferData(xmlFile);
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("OutputController.sync ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		controllerMO.doStats(operationTimestamp - start, middle, exception == null);
	}

	private void getConnector() {
		if (connector == null) {
			// Requires at least one data set id, otherwise an index exception is thrown.
			connector = (FileTransferConnector) MoManager.instance.getConnector ( dataSetIds[0]);
			connector.getLatestLocalFile(); // for updating remote filename based on latest local file name
		}
		// Built once, and only when more than one data set is configured.
		if (testConnectors == null && dataSetIds.length > 1) {
			testConnectors = new FileTransferConnector[dataSetIds.length - 1];
			for (int i=1; i < dataSetIds.length; i++) {
				testConnectors[i-1] = (FileTransferConnector) MoManager.instance.getConnector (dataSetIds[i]);
			}
		}
	}
}
