/*
 * Collects event changes into a pending delta through putDelta. When newOutputDataAvaliable has
 * flagged new data, the delta is drained and filtered, the agent writes it as an XML file with the
 * next output sequence number, and the file is sent through the primary file-transfer connector.
 * The first data set id selects the primary connector; any further ids get test connectors, each
 * of which receives a copy of every file. sync instead sends a full snapshot from the agent and
 * discards the pending delta. The delta and the sequence counter are guarded by this object's
 * lock.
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

public class OutputController extends Controller {

	private FileTransferConnector connector;
	/**
	 * Set by newOutputDataAvaliable, cleared at the start of a run, and set again when a run fails
	 * so that the next run retries.
	 */
	private boolean newDataAvailable = false;
	
	
	public OutputController() {
		super();
		filter = new EventsFilter(); 
	}
	
	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException
	{
		super.init(agent, controllerId);
		// Index 0 is the primary output data set and indices 1 and up are test targets; with an
		// empty array getConnector throws ArrayIndexOutOfBoundsException.
		dataSetIds = getDataSets();
	}
	@Override
	public void newOutputDataAvaliable() {
		newDataAvailable = true;
	}

	@Override
	protected void runProcess() {
		
		if (!newDataAvailable) {
			log.info("new data not ready yet, nothing to do");
			return;
			
		}

		// The flag is cleared before the work starts, and getDelta drains the delta. A failed run
		// puts the drained events back and sets the flag again.
		newDataAvailable = false;
		getConnector();
		
		long start = System.currentTimeMillis();
		long middle = start;
        long duration = 0L;
        Event[] delta = null;
        try {
           	
            // The filter id is read before getDelta, so a configuration failure here leaves delta
            // null and nothing needs restoring.
            final String filterId = ConfigurationManager.getControllerConfigData(getId(), (log.getName())).getFilterID();
			//apply output filter
			delta = getDelta();
			Event[] events = filter.filterData(delta, filterId);
			middle =System.currentTimeMillis(); 
			// The sequence number is consumed before the file is written, and a failed run does
			// not take it back, so the retry gets the next number.
			String xmlFile = getAgent().events2xml(events, incOutputSeqNumber(), connector.getNewRemoteFilename());
			// From here middle holds the events2xml duration rather than a timestamp, and doStats
			// receives it as the transform time.
			middle =System.currentTimeMillis() - middle; 
			//send data
			transferData(xmlFile);
			exception = null;
		}
		catch (Exception e) {
			exception = e;
			logError("OutputController.runProcess ", e);
			// restoreDelta puts the drained events back ahead of any changes that arrived during
			// the run.
			if (delta != null)
				restoreDelta(delta);
			newDataAvailable = true;
		}
		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);
		duration = operationTimestamp - start;
		controllerMO.doStats(duration, middle, exception == null);
		InvobrokerLogger.stat("data output in " +  duration + " milliseconds, (" + controllerMO.getProcessingTime() +" h.m.s.ms)");
	}

	private Agent getAgent(){
		return (Agent)agent;
	}
	
	private void transferData(String xmlFile) throws Exception
	{
		connector.putData(new URI(xmlFile));
		if (testConnectors != null){
			// Example: xmlFile "/out/A_12.xml", agent "ag1" and controller "out1" give
			// "../localFtpDir/ag1/out1/A_12.xml"; an xmlFile without '/' makes substring(-1) throw
			// StringIndexOutOfBoundsException.
			final String testXmlFile = "../localFtpDir/" +  agent.getId() + "/" + controllerId + xmlFile.substring(xmlFile.lastIndexOf('/'));
			URI testXmlFileURI = new URI(testXmlFile);
			for (FileTransferConnector testConnector : testConnectors){
				// Each test connector is asked for a new remote file name before putData, as the
				// primary connector is in runProcess and sync.
				testConnector.getNewRemoteFilename();
				testConnector.putData(testXmlFileURI);
			}
			
		}
	}

	@Override
	public void stop() {
		super.stop();
		// Test connectors are retired and dropped along with the primary one, so the next
		// getConnector builds both sets again.
		if (testConnectors != null){
			for (FileTransferConnector testConnector : testConnectors){
				testConnector.retireConnection();
			}
			testConnectors = null;
		}
		if (connector == null)
			return;
		
		connector.retireConnection();
		connector = null;
	}
	
	@Override
	public void shutdown() {
		log.info("event.OutputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	@Override
	public void sync() {
		setLogCntxt();
		getConnector();
		long start = System.currentTimeMillis();
		long middle = start;
		try {
           	
            final String filterId = ConfigurationManager.getControllerConfigData(getId(), (log.getName())).getFilterID();
			//apply output filter
			Event[] events = filter.filterData(get(), filterId);
			middle =System.currentTimeMillis(); 
			// Unlike runProcess, sync reports only statistics and makes no controllerCallback; get
			// has already cleared the delta.
			String xmlFile = getAgent().events2xml(events, incOutputSeqNumber(), connector.getNewRemoteFilename(), true);
			middle =System.currentTimeMillis() - middle; 
			//send data
			transferData(xmlFile);
			exception = null;
		}
		catch (Exception e) {
			exception = e;
			logError("OutputController.sync ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		controllerMO.doStats(operationTimestamp - start, middle, exception == null);
	}

	private void getConnector() {
		if (connector == null) {
			connector = (FileTransferConnector)MoManager.instance.getConnector(dataSetIds[0]);
			final String latestLocalFile = connector.getLatestLocalFile();
			// Numbering continues from the connector's latest local file instead of starting from
			// -1.
			outputSeqNumber = getAgent().getOutputSeqNumber(latestLocalFile);
		}
		// Built once, and only when there is more than one data set id; dataSetIds[i] maps to
		// testConnectors[i - 1].
		if (testConnectors == null && dataSetIds.length > 1){
			testConnectors = new FileTransferConnector[dataSetIds.length - 1];
			for (int i = 1; i < dataSetIds.length; i++ )
			testConnectors[i - 1] = (FileTransferConnector)MoManager.instance.getConnector(dataSetIds[i]);
		}
	}

	
	String[] dataSetIds;
	private FileTransferConnector[] testConnectors ;
	private  EventsFilter filter ;
	
	private  Events deltaEvents = new Events();
	synchronized Event[] getDelta(){
		Event[] eventDelta = deltaEvents.getAll();
		deltaEvents.clear();
		return eventDelta;
	}
	synchronized void putDelta(Event[] events){
		for (Event e : events){
			// A clearance for a correlation id that is already pending removes the pending entry,
			// so a raise and its clear within one interval cancel out; a clearance with nothing
			// pending is stored and sent.
			if (e.getClearance() && deltaEvents.contains(e.getCorrelationId()))
				deltaEvents.remove(e.getCorrelationId());
			else
				deltaEvents.put(e);
		}
	}
	synchronized Event[] get(){
		// A full snapshot supersedes any pending changes, so the delta is emptied.
		Event[] eventSnapshot = getAgent().get();
		deltaEvents.clear();
		return eventSnapshot;
	}
	synchronized void clear(){
		deltaEvents.clear();
	}
	private synchronized void restoreDelta(Event[] older){
		// Older events are replayed first, then newer ones, so newer changes win; e.g. an older
		// raise of X and a newer clearance of X cancel and X is not sent.
		Event[] newer = deltaEvents.getAll();
		deltaEvents.clear();
		putDelta(older);
		putDelta(newer);
	}
	
	private int outputSeqNumber = -1;
	/**
	 * The first call from -1 returns 0, and the value wraps from 999999 to 0, keeping numbers
	 * within six digits.
	 */
	private synchronized int incOutputSeqNumber(){
		outputSeqNumber++;
		if (outputSeqNumber > 999999)
			outputSeqNumber = 0;
		return outputSeqNumber;
	}
}
