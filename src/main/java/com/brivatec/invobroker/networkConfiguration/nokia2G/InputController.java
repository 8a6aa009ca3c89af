package com.brivatec.invobroker.networkConfiguration.nokia2G;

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
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is InputController for nokia2g networkConfiguration. It fetches one
 * xml file per data set and merges a complete, same-dated set into one file.
 *
 * @see IntegrationController
 */
public class InputController extends Controller {

    private FileTransferConnector[] connectors;
    private String[] dataSetIds;


    public void init(AgentIF agent, String controllerId)
            throws ConfigurationException {
        super.init(agent, controllerId);

        // Get the dataSet id list
        dataSetIds = getDataSets();

    }

    protected void runProcess() {
        // Connectors are built only when absent, so after stop() clears them the next run rebuilds
        // them.
        setConnector();
        String[] xmlFiles = null;
        Date currentDate = null;
        KeyValuePair<String, Date> dataToIntegrate = null;
        try {
            xmlFiles = transferData();

            // No callback is made; the files are checked again on the next poll.
            if (xmlFiles == null) {
                log.debug("some file not found");
                return;
            }

            String []tstampFormats = getTimestampFormats();

            // The below rely upon the fact that legitimate number
            // of files is equal to number of dataSets
            if (xmlFiles.length == tstampFormats.length && xmlFiles.length == dataSetIds.length) {

                // Get date and check that all the dates for data
                // received are same.
                // If all the dates are same proceed else wait for
                // next poll.

                for (int i = 0; i < xmlFiles.length; i++) {
                    // A null path from transferData, or a path shorter than its format, throws
                    // here and is reported through the callback.
                    Date fileDate = getTstampFromFilePath(xmlFiles[i], tstampFormats[i]);

                    if (currentDate == null) {
                        currentDate = fileDate;
                    } else {
                        if (fileDate.equals(currentDate)) {
                            continue;
                        } else {
                            // Files with differing dates are kept in place, not deleted, and no
                            // callback is made.
                            return;
                        }
                    }
                }

                // Merge XmlFiles here and assign to dataToIntegrate variable
                String mergedXmlFile = mergeXmlFiles(xmlFiles);
                if (mergedXmlFile == null) {
                    throw new Exception("runProcess(): Failed to merge xml files");
                }
                dataToIntegrate = new KeyValuePair<String, Date>(mergedXmlFile, currentDate);
                // Clears a failure left from an earlier run so the callback reports success.
                exception = null;
            } else {
                // Delete partially received sets of Files if any
                for (String xmlFile : xmlFiles) {
                    File fileToDelete = new File(xmlFile);
                    if (fileToDelete.exists()) {
                        // The exception is caught below, so the remaining files are not deleted
                        // and the callback reports the failure.
                        if (!fileToDelete.delete()) throw new Exception("runProcess(): Failed to delete file from incomplete file set: " + xmlFile);
                    }
                }
                if (xmlFiles.length > 0) {
                    log.error("runProcess(): Incomplete / partial file set received.");
                }
                return;
            }

        } catch (Exception e) {
            exception = e;
            logError(
                    "networkConfiguration.nokia2G.InputController.runProcess ",
                    e);
        }
        // Also reached after a caught exception; dataToIntegrate is then null.
        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, exception, dataToIntegrate);

    }

    private String mergeXmlFiles(String[] xmlFiles) {
        //Since the number of files to be merged is 3, This is made hardcoded.
        //If the number of files to be merged is increased in future,
        //then this part should also be modified.

        if (xmlFiles.length != 3) {
            // Only logs. With fewer than three names the indexing below throws inside the try and
            // null is returned; beyond three, the extra names are ignored.
            logError("nokia2G.InputController.mergeXmlFiles Number of input files should be 3!", new Exception());
        }
        // The merged file goes in the first file's directory; "/in/a.xml" gives
        // "/in/mergedN2G.xml". A path with no "/" throws here, outside the try.
        String destFile = xmlFiles[0].substring(0, xmlFiles[0].lastIndexOf("/"));
        destFile += "/mergedN2G.xml";
        try {
            String cmdParams = "../lib/mergeN2Gfiles "+xmlFiles[0]+' '+xmlFiles[1]+' '+xmlFiles[2]+' '+destFile;
            System.out.println(cmdParams);
            // The command is split on whitespace, so no path may contain spaces. The
            // relative script path resolves against the working directory.
            Process p = new ProcessBuilder(cmdParams.split("\\s+")).redirectErrorStream(true).start();
            p.getOutputStream().close();
            InputStream out = p.getInputStream();
            byte[] buf = new byte[4096];
            while (out.read(buf) != -1) {
                // discard script output
            }
            out.close();
            if (p.waitFor() != 0) {
                return null;
            }
            return destFile;
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            return null;
        }
    }

    private Agent getAgent() {
        return (Agent) super.agent;
    }

    private String[] transferData() throws Exception {
        String otherFileDate = null;
        String fileDate;
        for (int i = 0; i < connectors.length; i++) {
            // A null date means that file is not yet available. Every connector must report the
            // same date string before anything is fetched.
            fileDate = connectors[i].checkRemoteFileAvailable();
            if (fileDate == null) {
                return null;
            } else {
                if (otherFileDate != null && !fileDate.equals(otherFileDate)) {
                    return null;
                }
            }
            otherFileDate = fileDate;
        }

        // At this point, all files are available and are of
        // equal timestamps. so proceed with data loading.

        String[] dataUris = new String[connectors.length];
        for (int i = 0; i < connectors.length; i++) {
            URI dataUri = (URI) connectors[i].getDataCustomTS();
            // A connector with no data yields a null entry, not a shortened array.
            dataUris[i] = dataUri == null ? null : dataUri.getPath();
        }
        return dataUris;

    }

    protected String[] getTimestampFormats() throws ConfigurationException {
    	String []tstampFormats = new String[dataSetIds.length];
    	try {
    		for (int i = 0; i < dataSetIds.length; i++) {
				DataSetParams configParams = ConfigurationManager
				    .getDataSetConfigData(dataSetIds[i], true, InvobrokerLogger.getCntxtLogName());
				tstampFormats[i] = configParams.getTimestampFormat();
    		}
    		return tstampFormats;
    	} catch (RepositoryLocateException e) {
    		throw new ConfigurationException(e);
    	}
	}

	/**
     * For a string file path extract the date time stamp according to the
     * timestamp format. The file path may have an extension or may not, so it
     * would be necessary to undertake some very rudimentary processing to
     * extract the date time stamp. Consider the file /dir/dir/namePrefix yyyy
     * MM HH.mm and file /dir/dir/namePrefixyyyy MM HH.mm.xml.
     *
     * @throws ParseException
     */
    public Date getTstampFromFilePath(String filePath, String timestampFormat)
            throws ParseException {
    	int index = filePath.lastIndexOf(".");
    	index = index < 0 ? filePath.length() : index;
        // Takes exactly as many characters as the format has, ending at the last dot or at the end
        // of the path; a 12-character format reads the 12 characters before ".xml".
        String timestamp = filePath.substring(index - timestampFormat.length(), index);
        SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
        return formatter.parse(timestamp);
    }

    public void stop() {
        super.stop();

        if (connectors != null) {
            for (FileTransferConnector connector : connectors) {
                if (connector!= null)
                    connector.retireConnection();
            }
        }
        // Cleared so that setConnector() builds fresh connectors on the next run.
        connectors = null;
    }

    public void shutdown() {
        log.info("networkConfiguration.InputController.shutdown() invoked");
        super.shutdown();
        stop();
    }

    /**
     * Sets the logging context.
     */
    public void sync() {
        setLogCntxt();
    }

    /**
     * Creates one file transfer connector per data set, once, and sets its fdn.
     */
    private void setConnector() {

        // With no data sets, connectors stays null.
        if (connectors == null && dataSetIds.length > 0) {
    		connectors = new FileTransferConnector[dataSetIds.length];
    		for (int i = 0; i < dataSetIds.length; i++) {
    			connectors[i] = (FileTransferConnector) MoManager.instance
    					.getConnector(dataSetIds[i]);
    			// The fdn is additionalInfo/agentId/controllerId/dataSetId, for example
    			// "info/agent1/ctrl1/ds1".
    			connectors[i].setFdn(getAgent().getAdditionalInfo() + "/"
    					+ getAgent().getId() + "/" + controllerId + "/"
    					+ dataSetIds[i]);
    		}
    	}

    }

}
