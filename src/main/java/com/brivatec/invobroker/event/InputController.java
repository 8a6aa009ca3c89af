/*
 * Polls a file-transfer connector for one new input file per run. It has the agent convert the
 * file into an event set, filters that set with the controller's configured filter, and reports
 * the events or the failure through controllerCallback, along with timing statistics. The
 * connector is fetched on the first run and kept until stop retires it. On that first fetch the
 * agent's input sequence number is seeded from the connector's latest local file, unless the data
 * set is a heartbeat. Heartbeat data sets, and files whose path starts with the heartbeat marker,
 * only refresh the timestamp.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.invobroker.filter.EventsFilter;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

public class InputController extends Controller {

	private FileTransferConnector connector;
	
	
	public InputController() {
		super();
		filter = new EventsFilter(); 
	}
	
	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException
	{
		super.init(agent, controllerId);
		dataSetId = getDataSetId();
		// A data set counts as heartbeat when its id contains "heartbeat" in any letter case, e.g.
		// "Node1_HeartBeat"; init must run before runProcess because dataSetId is read there and
		// in getConnector.
		isHeartbeat = dataSetId.toLowerCase().indexOf(HEARTBEAT) >= 0;
	}
	
	@Override
	protected void runProcess() {
		
		EventSet events = null;
		getConnector();
		long start = System.currentTimeMillis();
		long middle = start;
        long duration = 0L;
        try {
        	String xmlFile = transferData();
        	// This early return skips controllerCallback and doStats, so an empty poll or a
        	// heartbeat only clears any earlier exception and refreshes operationTimestamp.
        	if (xmlFile == null || isHeartbeat || xmlFile.startsWith(HEARTBEAT)){
        		log.debug("no file or heartbeat file");
        		exception = null;
        		operationTimestamp = System.currentTimeMillis();
        		return;
        	}
			// middle marks the end of the transfer, so operationTimestamp - middle is the
			// parse-and-filter time and operationTimestamp - start is the total.
			middle = System.currentTimeMillis();
			final String filterId = ConfigurationManager.getControllerConfigData(controllerId, (log.getName())).getFilterID();
        	events = filter.filterData(getAgent().xml2eventSet(xmlFile), filterId );
			exception = null;
		}
		catch (Exception e) {
			exception = e;
			logError("event.InputController.runProcess ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		// events stays null when an exception was caught, so the callback carries either an
		// exception or a filtered event set.
		agent.controllerCallback(controllerId, exception, events);
		controllerMO.doStats(operationTimestamp - start, operationTimestamp - middle, exception == null);
		duration = operationTimestamp - middle;
		InvobrokerLogger.stat("data transformed in " +  duration + " milliseconds, (" + controllerMO.getTransformTime() +" h.m.s.ms)");
		duration = operationTimestamp  - start;
		InvobrokerLogger.stat("data input total time " +  duration + " milliseconds, (" + controllerMO.getProcessingTime() +" h.m.s.ms)");
	}
	
	private Agent getAgent(){
		return (Agent)agent;
	}

	private String transferData() throws Exception
	{
		URI dataUri = (URI)connector.getData();
		
		// Only the path part of the delivered URI is kept; a null URI means no new file and is
		// passed on as null.
		return dataUri==null ? null : dataUri.getPath();
	}

	@Override
	public void stop() {
		super.stop();
		
		// Clearing the field makes the next runProcess fetch a connector again through
		// getConnector and re-seed the input sequence number.
		if (connector == null)
			return;
		
		connector.retireConnection();
		connector = null;
	}
	
	@Override
	public void shutdown() {
		log.info("event.InputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	
	@Override
	public void sync() {
		setLogCntxt();
		getAgent().clear();
	}

	private int count = 0;
	/**
	 * Cycles 0, 1, 2, 3: once count has reached 4 it is reset to 0 before being returned.
	 */
	private int getCount(){
		if (count > 3)
			count = 0;
		return count++;
	}
	
	private void getConnector() {
		if (connector != null)
			return;
		
		// This cast sits outside the try in runProcess, so a data set whose connector is not a
		// FileTransferConnector makes runProcess throw instead of reporting through the callback.
		connector = (FileTransferConnector)MoManager.instance.getConnector(dataSetId);
		// The connector's identifier joins agent additional info, agent id, controller id and data
		// set id with slashes.
		connector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" + controllerId + "/" +  dataSetId);
		
		if (isHeartbeat)
			return;
			
		final String latestLocalFile = connector.getLatestLocalFile();
		getAgent().setInputSeqNumber(latestLocalFile);
	}

	String dataSetId;
	boolean isHeartbeat;
	private static final String HEARTBEAT = "heartbeat";
	private  EventsFilter filter ;

	
}
