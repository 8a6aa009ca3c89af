package com.brivatec.invobroker.networkConfiguration.ericsson2G;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fetches one file per data set and checks that all of them share one timestamp. It then passes
 * the date and file paths to the agent.
 */
public class InputController extends Controller {

	private FileTransferConnector connectors[];
	private String[] dataSetIds;
	
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);

		// Get all dataSets for this controller
		dataSetIds = getDataSets();
	}

	/**
	 * Missing files, an incomplete set and mismatched timestamps all return before the callback.
	 * Exceptions are still reported through it.
	 */
	protected void runProcess() {
		setConnector();
		String[] csvFiles = null;
		Date currentDate = null;

		KeyValuePair<Date, String[]> dataToIntegrate = null;
		try {
			// transfer the files
			csvFiles = transferData();

			if (csvFiles == null) {
				log.debug("some file not found");
				return;
			}

			String[] tstampFormats = getTimestampFormats();

			// If incomplete file set, delete any files and exit
			if (csvFiles.length != tstampFormats.length
					|| csvFiles.length != dataSetIds.length) {
				// Delete the partial file set
				for (int i = 0; i < csvFiles.length; i++) {
					// A set that does not have one file per data set and per timestamp format is
					// deleted as a whole.
					File fileToDelete = new File(csvFiles[i]);
					if (fileToDelete.exists()) {
						if (!fileToDelete.delete()) {
							// This is caught below and reported through the callback.
							throw new Exception(
									"runProcess(): Failed to delete file from incomplete file set: "
											+ csvFiles[i]);
						}
					}
				}
				// Log the error that about the partial fileset
				if (csvFiles.length > 0) {
					log.error("runProcess(): Incomplete / partial file set received.");
				}
				return;
			}

			// Get timestamp from file path and check files all have the same timestamp
			for (int i = 0; i < csvFiles.length; i++) {
				// Files, formats and dataSetIds are matched by position, so all three must be in
				// the same order.
				Date fileDate = getTstampFromFilePath(csvFiles[i],
						tstampFormats[i]);

				if (currentDate == null) {
					currentDate = fileDate;
				} else if (!fileDate.equals(currentDate)) {
					// Differing timestamps end the run with no callback and no deletion.
					return;
				}
			}

			dataToIntegrate = new KeyValuePair<Date, String[]>(currentDate, csvFiles);

			// indicate no problems
			exception = null;

		} catch (Exception e) {
			exception = e;
			logError("networkConfiguration.ericsson2G.InputController.runProcess ", e);
		}

		operationTimestamp = System.currentTimeMillis();

		// issue callback to the agent.
		agent.controllerCallback(controllerId, exception, dataToIntegrate);

	}
	
	private Agent getAgent() {
		return (Agent)agent;
	}

	private String[] transferData() throws Exception {
		// Ensure all files tied to a particular dataLoad are in place
		// before any file is actually retrieved
		
		// Check that all the files are available
		String otherFileDate = null;
		
		// Every file must be available with the same date string before any file is fetched.
		for (int i = 0; i < connectors.length; i++) {
			String fileDate = connectors[i].checkRemoteFileAvailable();
			
			// As soon as 1 of the required files can't be found, stop
			if(fileDate == null) {
				return null;
			} else if(otherFileDate != null && !fileDate.equals(otherFileDate)) {
				// As soon files are found but their dates differ, stop
				return null;
			}
			
			// Keep track of the previous date (when checking)
			otherFileDate = fileDate;
		}

		// Dates match and all files are in place
		// Fetch the (URI) paths of all retrieved files
		String[] dataUris = new String[connectors.length];

		for (int i = 0; i < connectors.length; i++) {
			URI dataUri = (URI) connectors[i].getDataCustomTS();

			// Enter the file path (or null if there is no URI for a file)
			if (dataUri != null) {
				// Enter the file path if the file has been retrieved
				dataUris[i] = dataUri.getPath();
			} else {
				dataUris[i] = null;
			}
		}

		return dataUris;
	}

	protected String[] getTimestampFormats() throws ConfigurationException {
		String[] tstampFormats = new String[dataSetIds.length];

		try {

			// Get the timestamp format of each dataSet from its configuration
			for (int i = 0; i < dataSetIds.length; i++) {

				DataSetParams configParams = ConfigurationManager
						.getDataSetConfigData(dataSetIds[i], true,
								InvobrokerLogger.getCntxtLogName());
				tstampFormats[i] = configParams.getTimestampFormat();
			}

		} catch (RepositoryLocateException e) {

			throw new ConfigurationException(e);
		}

		return tstampFormats;
	}

	public Date getTstampFromFilePath(String filePath, String timestampFormat) throws ParseException {

		// Allow for . separator avoiding problem if .csv present
		int index = filePath.lastIndexOf(".");
		// Allow for period not present
		index = (index < 0) ? filePath.length() : index;
		// The timestamp is the format-length text just before the last '.', or at the end if there
		// is no '.'. For example, "x_1230.csv" with "HHmm" gives "1230". A path shorter than the
		// format throws.
		String timestamp = filePath.substring(index - timestampFormat.length(), index);

		SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
		return formatter.parse(timestamp);
	}

	public void stop() {
		super.stop();
		if (connectors != null) {
			for (FileTransferConnector connector : connectors) {
				if (connector != null)
					connector.retireConnection();
			}
		}
		// Cleared so that setConnector builds new connectors on the next run.
		connectors = null;
	}

	public void shutdown() {
		log.info("networkConfiguration.InputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	public void sync() {
		setLogCntxt();
	}

	private void setConnector() {
		if (connectors == null && dataSetIds.length > 0) {
			connectors = new FileTransferConnector[dataSetIds.length];

			for (int i = 0; i < dataSetIds.length; i++) {
				connectors[i] = (FileTransferConnector) MoManager.instance
						.getConnector(dataSetIds[i]);
				// The FDN is additionalInfo/agentId/controllerId/dataSetId.
				connectors[i].setFdn(getAgent().getAdditionalInfo() + "/"
						+ getAgent().getId() + "/" + controllerId + "/"
						+ dataSetIds[i]);
			}
		}
	}
}
