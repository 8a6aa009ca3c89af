/*
 * Delivers the merged data. Once the agent signals new output, runProcess has the agent rename the
 * merge file into a time-stamped delivery file and uploads it through the first data set's
 * connector. Any further data sets get extra connectors, which also upload a copy from a path
 * under ../localFtpDir. Connectors are looked up on first use and retired by stop.
 */
package com.brivatec.invobroker.merger;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

public class OutputController extends Controller{

	private FileTransferConnector connector;
	private boolean newDataAvailable = false;

	String[] dataSetIds;
	private FileTransferConnector[] testConnectors;

	public OutputController() {
		super();
	}

	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		dataSetIds = getDataSets();
	}

	@Override
	public void newOutputDataAvaliable(){
		newDataAvailable = true;
	}

	protected void runProcess(){

    	if(!newDataAvailable) {
        	log.info("new data not ready yet, nothing to do");
    		return;
    	}
    	// The flag is cleared before the work, so a signal arriving during this run triggers the
    	// next one.
    	newDataAvailable = false;

    	getConnector();
    	long start = System.currentTimeMillis();
    	long middle = start;
    	long duration =0;

		try {
			middle = System.currentTimeMillis();
			
			URI deliveryFile = ((Agent)agent).renameOutFile();
			
			// middle ends up holding the time spent renaming, which doStats receives next to the
			// total.
			middle = System.currentTimeMillis() - middle;

			// Nothing has been merged since the last delivery, so the method returns with no
			// callback and no stats.
			if( deliveryFile == null) {
	        	log.info("no data available, nothing to do");
	    		return;
	    	}

			transferData(deliveryFile);
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("OutputController.runProcess ", e);
		}

		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);

    	duration = (operationTimestamp - start);
    	controllerMO.doStats(duration, middle, (exception == null ? true:false));
    	InvobrokerLogger.stat("data output in " + duration + " milliseconds, (" 
                + controllerMO.getProcessingTime() + " h.m.s.ms)");
	}

	private void transferData(URI deliveryFile) throws Exception {
		
        connector.putDataMultipleFiles(deliveryFile);
		
		if (testConnectors != null) {
			String mergeFile = deliveryFile.getPath();
			
			// With agent a1, controller out and delivery path .../merged_<stamp>.tmp, this gives
			// ../localFtpDir/a1/out/merged_<stamp>.tmp; the substring keeps the leading slash.
			String testXmlFile = "../localFtpDir/" +
					agent.getId() + "/" + controllerId +
					mergeFile.substring(mergeFile.lastIndexOf('/'));
			
			URI testXmlFileURI = new URI(testXmlFile);
	        
			for (FileTransferConnector testConnector : testConnectors) {
		        testConnector.getNewRemoteFilename();
		        testConnector.putData(testXmlFileURI);
			}
		}
        
    }

	public void stop(){
		super.stop();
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

	public void shutdown(){
		log.info("netFlow.OutputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	public void sync() {
		setLogCntxt();
	}

	private void getConnector() {

		if (connector == null) {
			// dataSetIds[0] is the main delivery target, so init must have filled dataSetIds
			// first.
			connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetIds[0]);
		}
		
		// Ids from index 1 onward become test connectors, so three ids give two of them.
		if (testConnectors == null && dataSetIds.length>1){
			
			testConnectors = new FileTransferConnector[dataSetIds.length-1];
			
			for (int i=1; i<dataSetIds.length; i++) {

				testConnectors[i-1] = (FileTransferConnector) MoManager.instance.getConnector(dataSetIds[i]);
	        }
		}

    }
}
