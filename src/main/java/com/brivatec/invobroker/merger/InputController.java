/*
 * Polls a file-transfer connector for new remote files, downloads each one, unzips .zip downloads
 * and reports each resulting local path to the agent through controllerCallback. The connector is
 * looked up on each run if absent, using the data set id read in init, and is tagged with an fdn
 * path. stop retires and drops it, so the next run fetches a new one. init must run before
 * runProcess, because the lookup needs the data set id.
 */
package com.brivatec.invobroker.merger;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.io.File;
import java.util.ArrayList;

public class InputController extends Controller{

	private FileTransferConnector connector;
	String dataSetId;

	public InputController() {
		super();
	}

	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		dataSetId = getDataSetId();
	}

	protected void runProcess(){

		getConnector();
		exception = null;
    	String dataFile = null;
    	ArrayList remoteFileInfo = null;

    	try {
    		remoteFileInfo = getFileList();
    	} catch (Exception e) {
			log.error("merger.InputController.runProcess: Error retrieving remote file list.", e);
			exception = e;
		}

    	// A null or empty list with no error means there is nothing to fetch this round.
    	if( (remoteFileInfo==null || remoteFileInfo.isEmpty()) && exception==null ) {
    		log.info("no data ready yet, nothing to do.");
			return;
		}
    	// A failed listing is reported once with no file, and the loop below then does nothing
    	// because the list is null.
    	if( remoteFileInfo == null && exception!=null ) {
			agent.controllerCallback(controllerId, exception, null);
    	}

    	for( int i=0; remoteFileInfo!=null && i < remoteFileInfo.size(); i++) {

    		dataFile = null;
    		try{
    			dataFile = transferData(remoteFileInfo.get(i));
    			// The exception is reset for each file, so one failed download reports its error
    			// while later files still report success.
    			exception = null;
    		} catch (Exception e) {
    			exception = e;
    			logError("merger.InputController.runProcess ", e);
    		}

			if (dataFile != null && dataFile.toLowerCase().endsWith(".zip")) {
				File zipFile = new File(dataFile);
				// The connector returns the extracted file's path, or null on failure. A null
				// reports an error and ends the run, skipping the rest of the list.
				String unzippedPath = connector.unzipFile(zipFile.toURI().getPath());
				if (unzippedPath == null) {
					agent.controllerCallback(controllerId, 
							new Exception("merger.InputController.runProcess: Failed to unzip file '" + dataFile + "'."), null);
					return;
				}
				File unzippedFile = new File(unzippedPath);
				boolean deleted = zipFile.delete();
				if (!deleted) {
					log.error("merger.InputController.runProcess: Failed to delete zip file '" + dataFile + "'.");
				}
				dataFile = unzippedFile.getAbsolutePath();
	
			}

			operationTimestamp = System.currentTimeMillis();
			// Called for every file, including failed transfers, where dataFile is null and
			// exception is set.
			agent.controllerCallback(controllerId, exception, dataFile);
		}
	}

	private ArrayList getFileList() throws Exception {
			Object fileList = connector.getRemoteFileInfoNewFiles();

			if (fileList == null) {
				return null;
			} else {
				return (ArrayList) fileList;
			}
    }
	
	private String transferData(Object remoteFileInfo) throws Exception {

        return (String) connector.getDataByFileInfo(remoteFileInfo);
    }

	public void stop(){
		super.stop();
		if (connector == null) {
    		return;
    	}
		connector.retireConnection();
		connector = null;
	}

	public void shutdown(){
		log.info("merger.InputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	public void sync() {
		setLogCntxt();
	}

	private void getConnector() {

    	Agent agentRef = (Agent)agent;
		if (connector == null) {
			connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);
			// The fdn is built as additionalInfo/agentId/controllerId/dataSetId.
			connector.setFdn(agentRef.getAdditionalInfo() + "/" + agentRef.getId() + "/" +
        			controllerId + "/" + dataSetId);
		}
    }

}
