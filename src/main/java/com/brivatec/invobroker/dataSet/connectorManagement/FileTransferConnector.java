/*
 * Moves files between a remote server and a local directory, leaving the protocol steps (open,
 * change directory, list, get, put, delete, ping) to subclasses through abstract methods. Most
 * entry points first call refreshConfigParams, which reloads retry counts, intervals, retention
 * limits and the timestamp format from the data set parameters, and drops the connection when the
 * URI authority or the authentication token changes. Downloads fetch a remote file only when it is
 * newer than the newest matching local file, wait for its size to settle, record statistics, then
 * prune the local directory by zipping or deleting older copies. Uploads send a local file under a
 * name built from the filter, then move the source into the local directory so it becomes the
 * baseline for later comparisons. The retry loops share one shape: count attempts from 1 to
 * attemptCount, sleep pollingInterval between them while pinging the server, raise or clear fault
 * alarms, and give up on thread interruption.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.FileImsUriInterpreter;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.FileXmlImsUriInterpreter;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.invobroker.utils.TimestampComparator;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Besides the configuration fields that refreshConfigParams rewrites on each call, instances carry
 * one piece of call-to-call state: keepFilename. getNewRemoteFilename and putDataMultipleFiles set
 * it, and the next three-argument putData reads it and clears it.
 */
public abstract class FileTransferConnector extends Connector {

	/**
	 * Loaded from the data set parameters on every refresh. When true, download paths delete the
	 * remote copy after a successful fetch.
	 */
	protected boolean deleteRemoteFileAfterDownload=false;
	/**
	 * When true, a download that still finds nothing new on its last attempt returns null instead
	 * of raising a FILE_NOT_FOUND alarm and throwing.
	 */
	protected boolean suppressFileNotFoundAlarm=false;
	
	/**
	 * SimpleDateFormat pattern used to build and to parse the timestamp part of file names. Its
	 * length is also used as the width of the timestamp prefix stripped from remote names when a
	 * filter has no '*'.
	 */
	protected String timestampFormat;
	
	// Constants
	static final int MAX_SLEEP = 420; // number of seconds between keep-alive
										// pings
	protected int sizeCheckMaxAttempts; // maximum number of remote file size
	// checks
	protected int sizeCheckSleep;		// sleep between size checks
	/**
	 * Number of newest matching uncompressed files that tidyUpLocalDir leaves alone. Clamped to
	 * 1..999, so the file just transferred is never removed by the tidy-up.
	 */
	protected int numFilesToKeep;
	/**
	 * 0 makes tidy-up delete older files outright. Any higher value makes it zip them and then
	 * keep this many zip archives. Clamped to 0..999.
	 */
	protected int numZippedFilesToKeep;
	/**
	 * Holds the "PKA:" part of the schema file name from the last refresh. Starts empty, so a
	 * first schema name without "PKA:" does not count as a change.
	 */
	protected String authentication = "";

   /**
    * Splits the data set URI into the remote directory path and the comma-separated file filter
    * list. Most methods use this instead of any interpreter passed in.
    */
   FileXmlImsUriInterpreter uriInterpreter = new FileXmlImsUriInterpreter();
	/**
	 * Evaluated once when the instance is built, after the superclass constructor has run. Several
	 * methods further down call getLocalDir() again instead of reading this field.
	 */
	String localDir = getLocalDir();

   /**
    * Number of retries from the configuration plus one, clamped to 1..9999. The loops count
    * attempts i from 1 and stop once i reaches this value.
    */
   protected int attemptCount;
   /**
    * Seconds to wait between attempts, clamped to 10..9999. Consumed by sleepButKeepConnAlive.
    */
   protected int pollingInterval;

   /**
    *
    * @param aURI URI
    */
   public FileTransferConnector(URI aURI) {
      super(aURI);
  }
  
  /**
   * One-shot flag. While it is set, the next three-argument putData uses the local file's own name
   * on both the remote and the local side, then clears it.
   */
  private boolean keepFilename=false;
   
   /**
    * Returns the full path of the newest local copy for the configured filter. When no copy exists
    * it returns just localDir followed by "/", because the name lookup yields "".
    */
   public String getLatestLocalFile()
   {
	   String fileFilter = uriInterpreter.getFileFilter(uri);
	   boolean timestampInFilename = isTimestampInFilename(fileFilter);
	   // Without '*', local copies are stored as timestamp + "_" + name, so a leading '*' is
	   // needed to match them. Example: "report.csv" becomes "*report.csv", which gives prefix ""
	   // and suffix "report.csv".
	   String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
	   return localDir + "/" + getLatestLocalFile(localDir, localFileFilter);
   }

   /**
    * Returns a file name and an XML-style timestamp taken from the same instant, and arms
    * keepFilename so the following putData keeps that name. With filter "data_*.csv" the name is
    * "data_" + the formatted time + ".csv".
    */
   public String[] getNewRemoteFilename() {
	   refreshConfigParams();	// to allow for changed configuration
	   String fileFilter = uriInterpreter.getFileFilter(uri);
	   String[] prefSuff = getPrefixSuffix(fileFilter);
	   // We also need timestamp in different format
     Date now = new Date();
     SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
     String remoteFileName = prefSuff[0] + formatter.format(now) + prefSuff[1];
     // The same formatter is re-patterned to the fixed XML layout, so both strings describe the
     // single Date captured above.
     formatter.applyPattern("yyyy-MM-dd-HH:mm:ss");
     String xmlTimestamp = formatter.format(now);
     
     keepFilename=true;
     
	   return new String[]{remoteFileName, xmlTimestamp};
   }
   
   /**
    * '*' marks where the timestamp sits in a file name. A filter without it names one fixed file,
    * whose local copies then get a timestamp prefix instead.
    */
   private boolean isTimestampInFilename(String fileFilter) {
     return (fileFilter.indexOf('*') != -1);
   }
   
   @Override
   public void putData(Object data, ImsUriInterpreter anInterpreter) throws ConnectorException {
	   putData(data);
   }
   
   @Override
   public void putData(Object data) throws ConnectorException{

     if(!(data instanceof URI) && !(data instanceof URI[]))
         throw new IllegalArgumentException("data argument has to be of URI or URI[] type");

      refreshConfigParams();	// to allow for changed configuration

      String remoteDirPath = uriInterpreter.getDirectoryPath(uri);
		String fileFilters[] = uriInterpreter.getFileFilter(uri).split(",");
		
		// Shortcut for the common case of one filter and one file, which skips the array handling.
		if(fileFilters.length == 1 && data instanceof URI)
		{
			putData((URI)data, remoteDirPath, fileFilters[0]);
			return;
		}
		
		URI[] dataFiles = (data instanceof URI) ? new URI[]{(URI)data} : (URI[])data;

		// Having more filters than files is allowed and the extra filters go unused. Example:
		// filters "a*,b*,c*" with two files sends file 0 under "a*" and file 1 under "b*". Fewer
		// filters than files throws before anything is sent.
		if (fileFilters.length < dataFiles.length) 
		{
			String errorMsg = "number of files specified in DataSet URI is less then number of submetted files";
			log.error("FTConnector.putData " +errorMsg);
			throw new IllegalArgumentException(errorMsg);

		} else {
			for (int i = 0; i < dataFiles.length; i++) {
				putData(dataFiles[i], remoteDirPath, fileFilters[i]);
			}
		}

	}
   
   /**
    * Picks the remote and local names, then retries the upload until it succeeds, attemptCount is
    * reached or the thread is interrupted. On success the source file is moved into localDir.
    */
   public void putData(URI localData, String remoteDirPath, String fileFilter) throws ConnectorException
   {
	  log.debug("FTConnector: putData from URI:" + localData + "to URI:" + uri);
	  log.debug(" FTConnector: putData to remote dir path:" + remoteDirPath);
	  URI theLocalData = localData;
	// This code is about naming a file on the remote site
	// for text files we need timestamp in file name format
	String remoteFileName = null;
	String localFileName = null;
	String localFileFilter = null;
	// Set by getNewRemoteFilename or putDataMultipleFiles. The file already has its final name, so
	// only the last path segment is used.
	if(keepFilename)
	{
		remoteFileName = theLocalData.getPath();
		remoteFileName = remoteFileName.substring(remoteFileName.lastIndexOf('/') + 1);
		localFileName = remoteFileName;
		localFileFilter = fileFilter;
		keepFilename=false;
	}
	else if (isTimestampInFilename(fileFilter)) {
		  String[] prefSuff = getPrefixSuffix(fileFilter);
		  remoteFileName = prefSuff[0] + getCurrentTimestamp() + prefSuff[1];
		  localFileName =remoteFileName;
		  localFileFilter = fileFilter;
	  } else {
		  // Fixed filter: the remote file keeps the exact filter name each time. The local copy
		  // gets timestamp + "_" in front, so successive uploads neither overwrite each other nor
		  // escape the "*" + filter match used by tidy-up.
		  remoteFileName = fileFilter;
		  localFileName = getCurrentTimestamp() + "_" + remoteFileName;
		  localFileFilter = "*" + fileFilter;
	  }
	  
	  // send the data to the server
     log.debug("(REMOTE) FTPConnector: putData from local dir path:"+theLocalData.getPath() + " to file:" + remoteFileName + " in remote dir:"+remoteDirPath);
     // The first attempt runs at once. Every later attempt first sleeps pollingInterval and then
     // verifies the connection.
     boolean isSleepNeeded = false;
     int i = 1;
     while (!Thread.currentThread().isInterrupted()) {
         try {
           openConnection();
           if (isSleepNeeded) {
             sleepButKeepConnAlive(pollingInterval);
             checkConnection();
           } else {
             isSleepNeeded = true;
           }
            
            startTimer(true);	// always measure time
            boolean ftpPutOk = putFile(theLocalData.getPath(), remoteDirPath, remoteFileName);
            log.debug("(REMOTE) FileTransferConnector: putData worked? " + ftpPutOk);
            // The alarm is cleared whenever putFile returns normally. Its boolean result is only
            // logged.
            FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);
            File sourceFile = new File(theLocalData.getPath());
            InvobrokerLogger.stat("ftp to " + uri.getHost() + uri.getPath() + " completed in " +
                                  stopTimer() + "ms, " + sourceFile.length() +
                                  " bytes transferred");
            setDataSetStats(sourceFile.length(), stopTimer());
            // Moving the source into localDir makes it the newest local file for this filter,
            // which later download comparisons and tidy-up rely on. A failed rename is only
            // logged.
            boolean success = sourceFile.renameTo(new File(localDir, localFileName));
            log.info("moving file from " + sourceFile.getCanonicalPath() +" to " + (new File(localDir, localFileName)).getCanonicalPath()+" success "+success);
            tidyUpLocalDir(localDir, localFileFilter);
            break;
         } catch (ConnectorException cEx) {
            if (i >= attemptCount) {
               throw cEx;
            }
         } catch (Exception e) {
         // An interruption ends the upload quietly: it returns without an exception or an alarm.
         if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
            return;
          }
          // Any other failure raises FTP_FAILURE with the message, host and path. It is wrapped in
          // a ConnectorException only after the last attempt.
          FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, e.getMessage()+" "+uri.getHost()+uri.getPath());
          log.error("Error in FileTransferConnector putData: " + e.toString());
          if (i >= attemptCount) {
            throw new ConnectorException(e);
          }
        }
        i++;
     }
   }




   /**
    * @param localDir String
    * @param localFile String
    * @throws Exception
    */
   public void putFile(String localDir, String localFile) throws Exception {
     refreshConfigParams();	// to allow for changed configuration
     String remoteDirPath = uriInterpreter.getDirectoryPath(uri);
     openConnection();
     boolean ftpPutOk = putFile(localDir + localFile, remoteDirPath, localFile);
     log.debug("(REMOTE) FileTransferConnector: putData worked? " + ftpPutOk);
   }
   
   /**
    * @param localDir String
    * @param localFile String
    * @throws Exception
    */
   public void putFileMkdirs(String localDir, String localFile, String remoteDirSufix) throws Exception {
     refreshConfigParams();	// to allow for changed configuration
     String remoteDirPath = uriInterpreter.getDirectoryPath(uri);
     openConnection();
     boolean ftpPutOk = putFileMkdirs(localDir + localFile, remoteDirPath, localFile, remoteDirSufix);
     log.debug("(REMOTE) FileTransferConnector: putData worked? " + ftpPutOk);
   }
   
   /**
    * The base version always throws. Only subclasses that override it support uploads into a
    * suffixed remote directory.
    */
   protected boolean putFileMkdirs(String localFileName, String remoteDirPath, String remoteFileName, String remoteDirSufix) throws Exception {
	     throw new Exception("Operation not supported");
   }

   @Override
   public Object getData(ImsUriInterpreter anInterpreter) throws ConnectorException{
	   return getData();
   }
   
   @Override
   public Object getData() throws ConnectorException {
		refreshConfigParams(); // to allow for changed configuration
		String dirPath = uriInterpreter.getDirectoryPath(uri);

		ArrayList rv = new ArrayList();

		StringTokenizer st = new StringTokenizer(uriInterpreter.getFileFilter(uri), ",");
		while (st.hasMoreTokens()) {
			String fileFilter = st.nextToken();
			rv.add(getData(dirPath,fileFilter));
		}
		return (rv.size() == 1) ? rv.get(0) : rv.toArray();
	}
   
   /**
    * Main single-filter download. The newest local name is taken once, before the loop, and each
    * attempt compares the newest remote file against it.
    */
   public Object getData(String dirPath, String fileFilter) throws ConnectorException {
     log.debug("FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
     boolean timestampInFilename = isTimestampInFilename(fileFilter);
     String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
     // Empty string when no local copy exists, so any non-empty remote name counts as new.
     String latestLocalFileName = getLatestLocalFile(localDir, localFileFilter);
     Object dataUri = null;
     boolean isFtpError = false;
     boolean isSleepNeeded = false;
     int i = 1;
     while (!Thread.currentThread().isInterrupted()) {
       try {
		 log.info("FileTransferConnector.getData() attempt " + i + " of (maximum) " + attemptCount);
         openConnection();
         if (isSleepNeeded) {
           sleepButKeepConnAlive(pollingInterval);
         } else {
           isSleepNeeded = true;
         }

         // After a failed attempt, checkConnection pings the server and reopens the connection if
         // the ping fails.
         if (isFtpError) {
           checkConnection();
           isFtpError = false;
         }

         changeDir(dirPath);
         // For a timestamped filter the subclass picks the latest file by its name. Otherwise it
         // picks by file system time, and the returned name carries the same timestamp prefix as
         // local copies, so the two can be compared.
         RemoteFileInfo remoteFileInfo = timestampInFilename ? getLatestRemoteFileInfo(fileFilter)
                 : getRemoteFileInfoFsTs(fileFilter);
         String remoteFileName = remoteFileInfo.name;
		 log.info("remoteFileName is "+remoteFileName+", and latestLocalFileName is "+ latestLocalFileName);
         // Plain String order stands in for time order here. It matches time order only when
         // timestamps in names are fixed-width with the most significant field first.
         boolean fileFound = (remoteFileName.compareTo(latestLocalFileName) > 0);
         if (fileFound) {
           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FILE_NOT_FOUND);
           String localFileName = localDir + "/" + remoteFileName;
           // The local path was built above from the prefixed name. The timestamp and its "_" are
           // removed only for the remote request. Example: pattern "yyMMdd" (6 characters) turns
           // "<6 chars>_report.csv" into "report.csv".
           if (!timestampInFilename) {
             int tsl = this.timestampFormat.length();
             remoteFileName = remoteFileName.substring(tsl+1);
           }

           // Blocks for up to sizeCheckMaxAttempts × sizeCheckSleep seconds while the remote size
           // keeps changing. Its boolean result is not consulted here.
           checkRemoteFileSize(remoteFileName, remoteFileInfo.size);

           startTimer(true);
           getFile(remoteFileName, localFileName);
           dataUri = generateLocalUri(localFileName);
           // The size for statistics is read from the downloaded local file, not from the remote
           // listing.
           long fileSize = new File(((URI)dataUri).getPath()).length();
           long time = stopTimer();
           InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + time + "ms, " + fileSize + " bytes transfered");
           setDataSetStats(fileSize, time);

           log.debug("FtpConnector got the Data URI: " + dataUri); 
           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);
           tidyUpLocalDir(localDir, localFileFilter);
           // Deletes by the remote name, after any timestamp prefix was removed.
           if (deleteRemoteFileAfterDownload) {
             deleteRemoteFile(remoteFileName);
           }
           return dataUri;
         } else {
           // A missing file counts as failure only on the last attempt. Earlier attempts fall
           // through to i++ and try again after the sleep.
           if (i >= attemptCount) {
             if (!suppressFileNotFoundAlarm) {
               FaultManager.instance.createAlarm(getFdn(), FaultManager.FILE_NOT_FOUND, uri.getHost()+uri.getPath()+" the most recent remote file: " + remoteFileName+", local file: "+latestLocalFileName);
               log.error("FileTransferConnector.getData: remote file is missing, recent "
                         + remoteFileName + " local " + latestLocalFileName);
               throw new ConnectorException("remote file is missing");
             } else {
               return null;
             }
           }
         }
       } catch (ConnectorException cEx) {
         if (i >= attemptCount) {
           throw cEx;
         }
       } catch (Exception e) {
         if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
           return null;
         }
         FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, e.getMessage()+" "+uri.getHost()+uri.getPath());
         log.error("FileTransferConnector.getData: " + e.toString());
         if (i >= attemptCount) {
           throw new ConnectorException(e);
         }
         // Tells the next attempt to check the connection before listing.
         isFtpError = true;
       }
       i++;
     }
     // Reached only when the thread is interrupted between attempts.
     return null;
   }

   @Override
   public void addData(Object aData, boolean shouldUpdate, ImsUriInterpreter anInterpreter) {

   }

   @Override
   public void updateData(Object aData, boolean shouldAdd, ImsUriInterpreter anInterpreter) {
   }

   @Override
   public void removeData(Object aData, ImsUriInterpreter anInterpreter) {
   }

   /**
    *
    * @return String
    */
   private String getLatestLocalFile(String localDir) {
     File dir = new File(localDir);
     String[] fileNames = dir.list();
     return findMax(fileNames);
   }

   /**
    *
    * @return String
    */
   private String getLatestLocalFile(String localDir, final String fileFilter) {
     final String prefix = getPrefix(fileFilter);
     final String suffix = getSuffix(fileFilter);
     File dir = new File(localDir);
     FilenameFilter filter = new FilenameFilter() {
       @Override
       public boolean accept(File dir, String name) {
         return (name.startsWith(prefix) && name.endsWith(suffix));
      }
     };
     String[] fileNames = dir.list(filter);
     return findMax(fileNames);
   }
   
   /**
    * Check remote file availability without reading any of the actual data
    * 
    * @return first new file timestamp or file modification "timestamp"
    */
   public String checkRemoteFileAvailable() throws ConnectorException {
	     refreshConfigParams(); // to allow for changed configuration
	     String dirPath = uriInterpreter.getDirectoryPath(uri);
	     
	     StringTokenizer st = new StringTokenizer(uriInterpreter.getFileFilter(uri), ",");
	     String fileFilter = "";
	     while (st.hasMoreTokens()) {
	    	 // Each token replaces the previous one, so only the last comma-separated filter is
	    	 // used.
	    	 fileFilter = st.nextToken();		// we only use last filter for file availability
	     }
	     // Covers an empty or separator-only filter string: StringTokenizer yields no tokens,
	     // fileFilter stays "", and the method returns before connecting.
	     if (fileFilter.isEmpty()) return null;
	     
	     log.debug("FTPConnector: checkRemoteFileAvailable for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
	     boolean timestampInFilename = isTimestampInFilename(fileFilter);
	     String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
	     // The local side is chosen by parsed timestamp rather than by String order.
	     String latestLocalFileName = getLatestLocalFileByTstamp(localDir, localFileFilter);
	     boolean isFtpError = false;
	     boolean isSleepNeeded = false;
	     int i = 1;
	     while (!Thread.currentThread().isInterrupted()) {
	       try {
			 log.info("FileTransferConnector.checkRemoteFileAvailable() attempt " + i + " of (maximum) " + attemptCount);
	         openConnection();
	         if (isSleepNeeded) {
	           sleepButKeepConnAlive(pollingInterval);
	         } else {
	           isSleepNeeded = true;
	         }
	         
	         if (isFtpError) {
	           checkConnection();
	           isFtpError = false;
	         }
	         
	         changeDir(dirPath);
	         RemoteFileInfo remoteFileInfo = null;
				// LftpConnector supplies its own lookup of the latest remote file by custom
				// timestamp for timestamped filters. Other subclasses use the common lookup.
				if (this instanceof LftpConnector) {
				    LftpConnector lftp = (LftpConnector) this;
				    remoteFileInfo = timestampInFilename ? lftp.getLatestRemoteFileInfoCustomTS(fileFilter)
							: getRemoteFileInfoFsTs(fileFilter);
				}else{
					remoteFileInfo = timestampInFilename ? getLatestRemoteFileInfo(fileFilter)
	                        : getRemoteFileInfoFsTs(fileFilter);
				}
	         String remoteFileName = remoteFileInfo.name;
	         // Index of '*' in the local filter, which equals the prefix length. Example:
	         // "data_*.csv" gives 5. A fixed filter was given a leading '*' above, so it gives 0.
	         int tsIndex = localFileFilter.indexOf("*");
	         TimestampComparator tsComparator = TimestampComparator.getInstance(tsIndex, timestampFormat);
			 log.info("FileTransferConnection.checkRemoteFileAvailable: remoteFileName is "+remoteFileName+", and latestLocalFileName is "+ latestLocalFileName);
	         boolean fileFound = (tsComparator.compare(remoteFileName, latestLocalFileName) > 0);
	         if (fileFound) {
	        	 //extract formatted timestamp
	        	 return remoteFileName.substring(tsIndex, tsIndex + timestampFormat.length());
	         } else {
	        	 // Unlike getData, a missing file is not retried. Only exceptions lead to further
	        	 // attempts.
	        	 return null;
	         }
	       } catch (ConnectorException cEx) {
	         if (i >= attemptCount) {
	           throw cEx;
	         }
	       } catch (Exception e) {
	         if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
	           return null;
	         }
	         FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, e.getMessage()+" "+uri.getHost()+uri.getPath());
	         log.error("FileTransferConnector.checkRemoteFileAvailable: " + e.toString());
	         if (i >= attemptCount) {
	           throw new ConnectorException(e);
	         }
	         isFtpError = true;
	       }
	       i++;
	     }
	     return null;
	   }
   
   /**
    * Retrieves a data set from the remote server, identifying latest file by custom timestamp 
    */
   public Object getDataCustomTS() throws ConnectorException {
		refreshConfigParams(); // to allow for changed configuration
		String dirPath = uriInterpreter.getDirectoryPath(uri);

		ArrayList rv = new ArrayList();

		StringTokenizer st = new StringTokenizer(uriInterpreter.getFileFilter(uri), ",");
		while (st.hasMoreTokens()) {
			String fileFilter = st.nextToken();
			rv.add(getDataCustomTS(dirPath,fileFilter));
		}
		return (rv.size() == 1) ? rv.get(0) : rv.toArray();
	}
   
   /**
    * Similar to getData but identifies latest file by its custom timestamp
    * @param dirPath 
    * @param fileFilter
    * @return dataUri  
    */
   public Object getDataCustomTS(String dirPath, String fileFilter) throws ConnectorException {
     log.debug("FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
     boolean timestampInFilename = isTimestampInFilename(fileFilter);
     String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
     String latestLocalFileName = getLatestLocalFileByTstamp(localDir, localFileFilter);
     Object dataUri = null;
     boolean isFtpError = false;
     boolean isSleepNeeded = false;
     int i = 1;
     while (!Thread.currentThread().isInterrupted()) {
       try {
		 log.info("FileTransferConnector.getData() attempt " + i + " of (maximum) " + attemptCount);
         openConnection();
         if (isSleepNeeded) {
           sleepButKeepConnAlive(pollingInterval);
         } else {
           isSleepNeeded = true;
         }
         
         if (isFtpError) {
           checkConnection();
           isFtpError = false;
         }
         
         changeDir(dirPath);
         RemoteFileInfo remoteFileInfo = null;
			if (this instanceof LftpConnector) {
			    LftpConnector lftp = (LftpConnector) this;
			    remoteFileInfo = timestampInFilename ? lftp.getLatestRemoteFileInfoCustomTS(fileFilter)
						: getRemoteFileInfoFsTs(fileFilter);
			}else{
				remoteFileInfo = timestampInFilename ? getLatestRemoteFileInfo(fileFilter)
                        : getRemoteFileInfoFsTs(fileFilter);
			}
         String remoteFileName = remoteFileInfo.name;
         int tsIndex = localFileFilter.indexOf("*");
         TimestampComparator tsComparator = TimestampComparator.getInstance(tsIndex, timestampFormat);
		 log.info("remoteFileName is "+remoteFileName+", and latestLocalFileName is "+ latestLocalFileName); 
         boolean fileFound = (tsComparator.compare(remoteFileName, latestLocalFileName) > 0);
         if (fileFound) {
           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FILE_NOT_FOUND);
           String localFileName = localDir + "/" + remoteFileName;
           if (!timestampInFilename) {
             int tsl = this.timestampFormat.length();
             remoteFileName = remoteFileName.substring(tsl+1);
           }
           
           checkRemoteFileSize(remoteFileName, remoteFileInfo.size); 
             
           startTimer(true); 
           getFile(remoteFileName, localFileName); 
           dataUri = generateLocalUri(localFileName); 
           long fileSize = new File(((URI)dataUri).getPath()).length();
           long time = stopTimer();
           InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + time + "ms, " + fileSize + " bytes transfered");
           setDataSetStats(fileSize, time);
           
           log.debug("FtpConnector got the Data URI: " + dataUri); 
           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);
           // Uses the comparator-based pruning, so which files count as oldest matches the
           // comparison used above.
           tidyUpLocalDirCustomTS(localDir, localFileFilter); 
           if (deleteRemoteFileAfterDownload) { 
             deleteRemoteFile(remoteFileName); 
           }
             
           return dataUri; 
         } else { 
           if (i >= attemptCount) { 
             if (!suppressFileNotFoundAlarm) {
               FaultManager.instance.createAlarm(getFdn(), FaultManager.FILE_NOT_FOUND, uri.getHost()+uri.getPath()+" the most recent remote file: " + remoteFileName+", local file: "+latestLocalFileName); 
               log.error("FileTransferConnector.getData: remote file is missing, recent " 
                                             + remoteFileName + " local " + latestLocalFileName); 
               throw new ConnectorException("remote file is missing"); 
             } else { 
               return null; 
             } 
           } 
         } 
       } catch (ConnectorException cEx) { 
         if (i >= attemptCount) { 
           throw cEx; 
         } 
       } catch (Exception e) { 
         if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) { 
           return null; 
         } 
         FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, e.getMessage()+" "+uri.getHost()+uri.getPath()); 
         log.error("FileTransferConnector.getData: " + e.toString()); 
         if (i >= attemptCount) { 
           throw new ConnectorException(e); 
         } 
         isFtpError = true; 
       } 
       i++; 
     } 
     return null; 
   } 


  /**
   * Parses the text between prefix and suffix with timestampFormat and keeps the name with the
   * greatest time. Names whose middle does not parse score 0 and never win, since max starts at 0.
   * Ties keep the earlier name. Returns "" when nothing qualifies.
   */
  private String getLatestLocalFileByTstamp(String localDir, final String fileFilter) {
    final String prefix = getPrefix(fileFilter);
    final String suffix = getSuffix(fileFilter);
	File dir = new File(localDir);
	FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
	 		return (name.startsWith(prefix) && name.endsWith(suffix));
			}
		};
	String[] fileNames = dir.list(filter);

    long max = 0;
    int indMax = -1;
    for (int i = 0; i < fileNames.length; i++) {
    	if (fileNames[i] != null) {
    		long timestamp = getTimestampLongFromFileName(fileNames[i], prefix, suffix);
    		if (timestamp > max) {
    			max = timestamp;
    			indMax = i;
    		}
    	}
    }
    if (indMax == -1) return "";
    
	return fileNames[indMax];
  }

  
  /**
   *
   * @param fileFilter String
   * @return String
   * @throws Exception
   */
  protected String getLatestRemoteFile(String fileFilter) throws Exception {
    String[] fileNames = listFileNames(fileFilter);
    return findMax(fileNames);
  }

  /**
   *
   * @param fileFilter String
   * @return String
   * @throws Exception
   */
  private String getLatestRemoteFileNoGlob(String fileFilter) throws Exception {
    String[] fileNames = listFileNames();
    return findMax(fileNames, fileFilter);
  }

  /**
   *
   * @param fileFilter String
   * @return String[]
   * @throws Exception
   */
  protected String[] listFileNames(String fileFilter) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   *
   * @return String[]
   * @throws Exception
   */
  protected String[] listFileNames() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   *
   * @param fileFilter String
   * @return String
   * @throws Exception
   */
  protected String getLatestRemoteFileTC(String fileFilter) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   *
   * @param fileFilter String
   * @return String
   * @throws Exception
   */
  protected String getLatestRemoteFileTCNoGlob(String fileFilter) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Plain holder filled by the subclasses' listing methods. name is compared with local file
   * names, size feeds the growth check in checkRemoteFileSize, and timestamp is the key for the
   * timestamp sorts.
   */
  class RemoteFileInfo {
    public String name;
    public long size;
    public long timestamp;
    public RemoteFileInfo(String name, long size, long timestamp) {
      this.name = name;
      this.size = size;
      this.timestamp = timestamp;
    }
  }

  /**
   *
   * @param fileName String
   * @return String
   */
  protected String getPrefix(String fileName) {
    int i = fileName.indexOf('*');
    if (i == -1) {
        return fileName;
    } else if (i == 0) {
        return "";
   } else {
        return fileName.substring(0, i);
   }
  }

  /**
   *
   * @param fileName String
   * @return String
   */
  protected String getSuffix(String fileName) {
    int i = fileName.indexOf('*');
    if (i == -1) {
      return fileName;
    } else if (i == fileName.length()-1) {
      return "";
    } else {
      return fileName.substring(i+1);
    }
  }

  /**
   *
   * @param fileName String
   * @return String[]
   */
  protected String[] getPrefixSuffix(String fileName) {
	    String[] prefSuff = new String[2];
	    int i = fileName.indexOf('*');
	    if (i == -1) {
	    	prefSuff[1] = fileName;
	    	prefSuff[0] = fileName;
	    	return prefSuff;
	    }
	    prefSuff[0] = (i == 0) ? "" : fileName.substring(0, i);
	    prefSuff[1] = (i == fileName.length() - 1) ? "" : fileName.substring(i + 1);
	    return prefSuff;
	  }

  /**
   *
   * @param fileName String
   * @param prefix String
   * @param suffix String
   * @return String
   */
  private String matchFileName(String fileName, String prefix, String suffix) {
    if (!fileName.startsWith(prefix)) {
        return null;
   }
    if (!fileName.endsWith(suffix)) {
      return null;
    }
    int prefLen = prefix.length();
    int suffLen = suffix.length();
    int nameLen = fileName.length();
    if ((prefLen == nameLen) || (suffLen == nameLen)) {
      return ""; // this is weird case that we assume is still valid
    } else {
      String timestamp = fileName.substring(prefLen, nameLen - suffLen);
      if (isTimestamp(timestamp)) {
        return timestamp;
      } else {
        return null;
      }
    }
  }
  
  /**
   *
   * @param timestamp String
   * @return boolean
   */
  private boolean isTimestamp(String timestamp) {
	  return getTimestamp(timestamp) == null ? false : true;
  }

  /**
   *
   * @param timestamp String
   * @return Date
   */
  private Date getTimestamp(String timestamp) {
	    try {
	      SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
	      return formatter.parse(timestamp);
	    } catch (ParseException pe) {
	      return null;
	    }
	  }
  
  /**
   *
   * @param timestamp String
   * @return long
   */
  private long getTimestampLong(String timestamp) {
	    try {
	      SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
	      return formatter.parse(timestamp).getTime();
	    } catch (ParseException pe) {
	      log.error("FTPConnector.getTimestampLong parse exception "+pe);
	      return 0;
	    }
	  }
  
  /**
   *
   * @return String
   */
  private String getCurrentTimestamp() {
    SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
    return formatter.format(new Date());
  }
  
  /**
   *
   * @param timestamp String
   * @return boolean
   */
  private boolean isTimestampOld(String timestamp) {
    if (timestamp.length() != timestampFormat.length()) {
      return false;
    }

    try {
      SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
      formatter.parse(timestamp);
      return true;
    } catch (ParseException pe) {
      return false;
    }
  }

  /**
   *
   * @param fileNames String[]
   * @return String
   */
  private String findMax(String[] fileNames) {
    if ((fileNames != null) && (fileNames.length != 0)) {
        if (fileNames.length == 1) {
            return fileNames[0];
      } else {
        String max = fileNames[0];
        for (int i = 1; i < fileNames.length; i++) {
            if (fileNames[i].compareTo(max) > 0) {
                max = fileNames[i];
         }
        }
        return max;
      }
      } else {
        return "";
      }
  }

  /**
   *
   * @param fileNames String[]
   * @param prefix String
   * @param suffix String
   * @return String
   */
  private String findMax(String[] fileNames, String prefix, String suffix) {
    if ((fileNames != null) && (fileNames.length != 0)) {
      String max = "";
      for (int i = 0; i < fileNames.length; i++) {
        if ((fileNames[i].startsWith(prefix)) && fileNames[i].endsWith(suffix)) {
          if (fileNames[i].compareTo(max) > 0) {
                max = fileNames[i];
         }
        }
      }
      return max;
      } else {
        return "";
      }
  }

  /**
   * Finds the file name with the latest timestamp matching the filter
   *
   * @param fileNames String[]
   * @param fileFilter String
   * @return String
   */
  private String findMax(String[] fileNames, String fileFilter) {
    if ((fileNames != null) && (fileNames.length != 0)) {
    	String prefix = getPrefix(fileFilter);
    	String suffix = getSuffix(fileFilter);
        long max = 0;
        int indMax = -1;
        for (int i = 0; i < fileNames.length; i++) {
        	long timestamp = getTimestampLongFromFileName(fileNames[i], prefix, suffix);
        	if (timestamp > max) {
        		max = timestamp;
        		indMax = i;
        	}
        }
        return (indMax == -1) ? "" : fileNames[indMax];
      } else {
        return "";
      }
  }

  /**
   *
   * @param fileName String
   * @param prefix String
   * @param suffix String
   * @return boolean
   */
  protected boolean isNameMatched(String fileName, String prefix, String suffix) {
    return (fileName.startsWith(prefix) && fileName.endsWith(suffix));
  }

  /**
   *
   * @param fileName String
   * @param prefix String
   * @param suffix String
   * @return long
   */
  protected long getTimestampLongFromFileName(String fileName, String prefix, String suffix) {
	    if (!fileName.startsWith(prefix)) {
	        return 0;
	   }
	    if (!fileName.endsWith(suffix)) {
	      return 0;
	    }
	    int prefLen = prefix.length();
	    int suffLen = suffix.length();
	    int nameLen = fileName.length();
	    if (prefLen >= (nameLen - suffLen)) {
	      return 0; 
	    } else {
	      String timestamp = fileName.substring(prefLen, nameLen - suffLen);
	      return getTimestampLong(timestamp);
	  	}
  }

  /**
   *
   * @param fileName String
   * @param prefix String
   * @param suffix String
   * @return String
   */
  private String getTimestampStrFromFileName(String fileName, String prefix, String suffix) {
    if (!fileName.startsWith(prefix)) {
        return null;
   }
    if (!fileName.endsWith(suffix)) {
      return null;
    }
    int prefLen = prefix.length();
    int suffLen = suffix.length();
    int nameLen = fileName.length();
    if (prefLen >= (nameLen - suffLen)) {
      return ""; // this is weird case that we assume is still valid
    }

    String timestamp = fileName.substring(prefLen, nameLen - suffLen);
    if (isTimestamp(timestamp)) {
      return timestamp;
    } else {
      return null;
    }
  }

  /**
   * This method stores only some files in the local directory
   * so that manager doesn't get full
   *
   * @param localDir String
   * @param fileFilter String
   */
  private void tidyUpLocalDir(final String localDir, final String fileFilter) {
     final String prefix = getPrefix(fileFilter);
     final String suffix = getSuffix(fileFilter);
     File dir = new File(localDir);
     FilenameFilter filter = new FilenameFilter() {
       @Override
       public boolean accept(File dir, String name) {
         return (name.startsWith(prefix) && name.endsWith(suffix));
        }
     };
     String[] fileNames = dir.list(filter);
     if ((fileNames != null) && (fileNames.length != 0)) {
        // create files recent order
        Arrays.sort(fileNames);
        // 0 zip archives to keep means older files are deleted outright instead of being
        // compressed.
        if (numZippedFilesToKeep == 0) {
        // delete old files
          for (int i = fileNames.length - numFilesToKeep - 1; i >= 0; i--) {
            deleteFile(localDir + "/" + fileNames[i]);
          }
		} else {
          // zip old files
          for (int i = fileNames.length - numFilesToKeep - 1; i >= 0; i--) {
            zipFile(localDir + "/" + fileNames[i]);
          }
          // delete files that are too old to keep
          final String zipSuffix = suffix + ".zip";
          filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
              return (name.startsWith(prefix) && name.endsWith(zipSuffix));
            }
          };
          fileNames = dir.list(filter);
          if ((fileNames != null) && (fileNames.length != 0)) {
            Arrays.sort(fileNames);
            // Keeps the newest numZippedFilesToKeep archives. Example: 5 archives with a limit of
            // 2 deletes indices 2, 1 and 0.
            for (int i = fileNames.length - numZippedFilesToKeep - 1; i >= 0; i--) {
              deleteFile(localDir + "/" + fileNames[i]);
            }
          }
        }
     }
  }
  
  /**
   * This method is for customTS type and stores only some files in the local directory
   * so that manager doesn't get full
   *
   * @param localDir String
   * @param fileFilter String
   */
  private void tidyUpLocalDirCustomTS(final String localDir, final String fileFilter) {
	     final String prefix = getPrefix(fileFilter);
	     final String suffix = getSuffix(fileFilter);
	     File dir = new File(localDir);
	     FilenameFilter filter = new FilenameFilter() {
	       @Override
	       public boolean accept(File dir, String name) {
	         return (name.startsWith(prefix) && name.endsWith(suffix));
	        }
	     };
	     String[] fileNames = dir.list(filter);
	     if ((fileNames != null) && (fileNames.length != 0)) {
	        // create files recent order
	        int tsIndex = fileFilter.indexOf("*");
	        TimestampComparator tsComparator = TimestampComparator.getInstance(tsIndex, timestampFormat);
			// Oldest first under the comparator, so the loops below can index the oldest files
			// from the front.
			Arrays.sort(fileNames, tsComparator);
	        if (numZippedFilesToKeep == 0) {
	        // delete old files
	          for (int i = fileNames.length - numFilesToKeep - 1; i >= 0; i--) {
	            deleteFile(localDir + "/" + fileNames[i]);
	          }
			} else {
	          // zip old files
	          for (int i = fileNames.length - numFilesToKeep - 1; i >= 0; i--) {
	            zipFile(localDir + "/" + fileNames[i]);
	          }
	          // delete files that are too old to keep
	          final String zipSuffix = suffix + ".zip";
	          filter = new FilenameFilter() {
	            @Override
	            public boolean accept(File dir, String name) {
	              return (name.startsWith(prefix) && name.endsWith(zipSuffix));
	            }
	          };
	          fileNames = dir.list(filter);
	          if ((fileNames != null) && (fileNames.length != 0)) {
	            Arrays.sort(fileNames, tsComparator);
	            for (int i = fileNames.length - numZippedFilesToKeep - 1; i >= 0; i--) {
	              deleteFile(localDir + "/" + fileNames[i]);
	            }
	          }
	        }
	     }
	  }

  /**
   * Writes fileName + ".zip" holding one entry named after the last path segment, then deletes the
   * original. An IOException is logged and the original is left in place, because the delete runs
   * only after copying finishes.
   */
  private void zipFile(String fileName) {
    // With an empty suffix, existing archives also pass the tidy-up filter. This check stops them
    // from being zipped again.
    if (fileName.endsWith(".zip")) return;  // it is already zipped
    byte[] buf = new byte[1024];
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fileName+".zip"));
         FileInputStream in = new FileInputStream(fileName)) {
      String zipEntryName = fileName.substring(fileName.lastIndexOf('/') + 1);
      out.putNextEntry(new ZipEntry(zipEntryName));
      // Transfer bytes from the file to the ZIP file
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      // Complete the ZIP file
      out.closeEntry();
      // Closing explicitly completes the archive and releases the source before deleteFile runs.
      // The resource block closes both streams again on exit.
      in.close();
      out.close();
      deleteFile(fileName);
    } catch (IOException ioe) {
      log.error("Error in FtpConnector.zipFile: " + ioe.toString());
    }
  }

  /**
   * A failed delete is only logged, so the file stays and is picked up again by the next tidy-up.
   */
  private void deleteFile(String fileName) {
    boolean success = (new File(fileName)).delete();
    if (!success) {
      log.error("Error in FtpConnector.deleteFile: deletion failed for " + fileName);
    }
  }
  
  /**
   * Age-based retention by modification time. Matching files at least 2 whole days old are zipped,
   * then archives at least 1 day (3 − 2) old are deleted. Archives are only deleted when the first
   * pass found something to zip.
   */
  private void tidyUpLocalDir4Days(final String localDir, final String fileFilter) {
     final int numDaysToKeep = 3;
     final int numDaysToKeepBeforeZip = 2;
     final String prefix = getPrefix(fileFilter);
     final String suffix = getSuffix(fileFilter);
     File dir = new File(localDir);
     FileFilter filter = new FileFilter() {
       @Override
       public boolean accept(File file) {
         String name = file.getName();
         return (name.startsWith(prefix) && 
                 name.endsWith(suffix) &&
                 isFileOldEnough(file, numDaysToKeepBeforeZip));
        }
     };
     File[] files = dir.listFiles(filter);
     if ((files != null) && (files.length != 0)) {
       // zip old files
       for (int i = 0; i < files.length; i++) {
         zipFile(files[i].getPath());
       }
       // delete files that are too old to keep
       final String zipSuffix = suffix + ".zip";
       filter = new FileFilter() {
         @Override
         public boolean accept(File file) {
            String name = file.getName();
            return (name.startsWith(prefix) && 
                    name.endsWith(zipSuffix) &&
                    isFileOldEnough(file, numDaysToKeep - numDaysToKeepBeforeZip));
        }
       };
       files = dir.listFiles(filter);
       if ((files != null) && (files.length != 0)) {
          for (int i = 0; i < files.length; i++) {
            files[i].delete();
         }
       }
     }
  }

  private boolean isFileOldEnough(File file, int days) {
    // Whole days elapsed, truncated by integer division. Example: 47 hours gives 1 day.
    long elapsedDays = (System.currentTimeMillis() - file.lastModified())/(1000 * 60 * 60 * 24);
    return elapsedDays >= days;
  }
  
  /**
   * Sleep method that handles thread interruption
   * 
   * @param pollingInterval
   * @throws InterruptedException
   */
  private void sleep(int pollingInterval) throws InterruptedException {
    try {
      Thread.sleep(pollingInterval * 1000);
    } catch (InterruptedException e) {
      log.info("FTPConnector sleep() interupted - thread is stopping");
      throw e;
    }
  }
  
  /**
   * This method takes sleep for pollingInterval seconds
   * and also queries FTP server every 420 seconds
   *
   * @param pollingInterval int
   */
  private void sleepButKeepConnAlive(int pollingInterval) throws Exception {
     // Splits the wait into MAX_SLEEP chunks and pings after each one. Example: 1000 s gives 2
     // chunks of 420 s with 2 pings, then 160 s of plain sleep. Intervals under 420 s get no ping.
     // A failed ping or an interrupt ends the wait with an exception.
     int noOpCount = pollingInterval/MAX_SLEEP;
     int restSleep = pollingInterval - noOpCount * MAX_SLEEP;
     for (int i = 0; i < noOpCount; i++) {
        try{
           Thread.sleep(MAX_SLEEP * 1000);
           pingFtpServer();
        } catch (Exception e) {
           log.error("Exception in FTPConnector sleep() " + e);
           throw e;
        }
     }
     sleep(restSleep);
  }
  
  /**
   * checks connection and reconnects if necessary
   */
  protected void checkConnection() throws ConnectorException {
    try {
      if (pingFtpServer()) {
        log.info("FTPConnector.checkConnection ok");
        return;
      }
    } catch (Exception e) {
      log.error("FTPConnector.checkConnection pingFtpServer exception: " + e);
    }
    log.info("FTPConnector.checkConnection connection is lost, try to renew it");
    openResourceConnection();
  }

  /**
   * Check that remote file is not under construction
   * @param fileName String
   * @param fileSize long
   * @return boolean
   * @throws ConnectorException
   * @throws InterruptedException
   */
  private boolean checkRemoteFileSize(String fileName, long fileSize) throws ConnectorException, InterruptedException {
     for (int i = 0; i < sizeCheckMaxAttempts; i++) {
        sleep(sizeCheckSleep);
        try {
           RemoteFileInfo rfi = listFile(fileName);
           long newFileSize = rfi.size;
          log.info("FTPConnector.checkRemoteFileSize old size " + fileSize + " new size " + newFileSize);
          if (fileSize != newFileSize) {
              fileSize = newFileSize;
            } else {
              return true;
            }
        } catch (Exception e) {
            log.error("FTPConnector.checkRemoteFileSize ", e);
            throw new ConnectorException(e);
        }
     }
     return false;
  }

  /**
   * use build in Arrays.sort method
   * @param files RemoteFileInfo[]
   */
  protected void sortRemoteFileInfoSys(RemoteFileInfo[] files) {

    Comparator comparator = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
         long ts1 = ((RemoteFileInfo)o1).timestamp;
         long ts2 = ((RemoteFileInfo)o2).timestamp;
         if (ts1 < ts2) {
            return -1;
          } else if (ts1 == ts2) {
            return 0;
          } else {
            return 1;
          }
      }
    };
    Arrays.sort(files, comparator);
  }

  /**
   * exchange sort by descending timestamp
   * @param files RemoteFileInfo[]
   */
  protected void sortRemoteFileInfo1(RemoteFileInfo[] files) {
    for (int i = 0; i < files.length - 1; i++) {
      for (int j = i + 1; j < files.length; j++) {
          if (files[i].timestamp < files[j].timestamp) {
              RemoteFileInfo t = files[i];
               files[i] = files[j];
               files[j] = t;
         }
       }
    }
  }

  /**
   * find maximum timestamp, than do exchange
   * @param files RemoteFileInfo[]
   */
  protected void sortRemoteFileInfo2(RemoteFileInfo[] files) {
    for (int i = 0; i < files.length - 1; i++) {
      long max = files[i].timestamp;
      int iMax = i;
      for (int j = i + 1; j < files.length; j++) {
          if (max < files[j].timestamp) {
              max = files[j].timestamp;
              iMax = j;
         }
       }
      if (iMax != i){
            RemoteFileInfo t = files[i];
            files[i] = files[iMax];
            files[iMax] = t;
       }
    }
  }

  /**
   * find maximum timestamp, than do exchange
   * @param files RemoteFileInfo[]
   */
  protected void sortRemoteFileInfo3(RemoteFileInfo[] files) {
    for (int i = 0; i < files.length - 1; i++) {
      int iMax = i;
      for (int j = i + 1; j < files.length; j++) {
          if (files[iMax].timestamp < files[j].timestamp) {
              iMax = j;
         }
       }
      if (iMax != i){
            RemoteFileInfo t = files[i];
            files[i] = files[iMax];
            files[iMax] = t;
       }
    }
  }

  /**
   * find minimum name, than do exchange (ascending order by name)
   * @param files RemoteFileInfo[]
   */
  protected void sortRemoteFileInfo(RemoteFileInfo[] files) {
    for (int i = 0; i < files.length - 1; i++) {
      int iMin = i;
      for (int j = i + 1; j < files.length; j++) {
          if (files[iMin].name.compareTo(files[j].name) > 0) {
              iMin = j;
         }
       }
      if (iMin != i){
            RemoteFileInfo t = files[i];
            files[i] = files[iMin];
            files[iMin] = t;
       }
    }
  }

  /**
   * Scan array of remote files and find (first) one that is
   * newer then last file from local directory. An absence of new file
   * indicates that manager is lost a file (equal to disconnection period).
   * If files are sorted we can do faster search
   * (we suppose that files original files are sorted)
   *
   * @param remoteFiles RemoteFileInfo[]
   * @param latestLocalFileName String
   * @return int
   */
  private int findNewRemoteFile(RemoteFileInfo[] remoteFiles, String latestLocalFileName) {
    for (int i = 0; i < remoteFiles.length; i++) {
        if (remoteFiles[i].name.compareTo(latestLocalFileName) > 0) {
            return i;
        }
    }
    return -1;
  }
  
  /**
   * NA = new approach
   * This method should manage the case when
   * two or more product files are produced by one measurements
   * for which manager is performed two or more retrievals;
   * in this case it is not enough to compare last file on server
   * with last file in local directory
  */
  @Override
  public Object getDataNA() throws ConnectorException {
     refreshConfigParams();  // to allow for changed configuration
     String dirPath = uriInterpreter.getDirectoryPath(uri);
     String fileFilter = uriInterpreter.getFileFilter(uri);
     String[] rv = (String[]) getDataNewApproach(dirPath, fileFilter);
     if (rv == null) return rv;
     for (String fileName: rv) {
       log.info("getDataNA " + fileName);
       System.out.println("getDataNA " + fileName);
     }
     return rv;
  }
  
  /**
   * NA = new approach
   * This method should manage the case when
   * two or more product files are produced by one measurements
   * for which manager is performed two or more retrievals;
   * in this case it is not enough to compare last file on server
   * with last file in local directory
   *
   * The method returns a <code>URI</code> of the last file.
  */
  public Object getDataNA(String dirPath, String fileFilter) throws ConnectorException {
     String[] rv = (String[]) getDataNewApproach(dirPath, fileFilter);
     if (rv == null) return null;
     for (String fileName: rv) {
       log.info("getDataNA " + fileName);
       System.out.println("getDataNA " + fileName);
     }
     if (rv.length == 0) return null;
     try {
          return generateLocalUri(rv[rv.length - 1]);
      } catch (Exception e) {
          log.error("getData: " + e.toString());
          throw new ConnectorException(e);
      }
  }
  
  /**
   * This method returns a array of local file names of downloaded files
   * The method is called by <code>getDataNA()</code>
  */
  public Object getDataNewApproach(String dirPath, String fileFilter) throws ConnectorException {
     log.debug("FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
     boolean timestampInFilename = isTimestampInFilename(fileFilter);
     String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
     Object dataUri = null;
     boolean isFtpError = false;
     boolean isSleepNeeded = false;
     ArrayList downloadedFiles = new ArrayList();
     int i = 1;
     while (!Thread.currentThread().isInterrupted()) {
       try {
		 log.info("FileTransferConnector.getData() attempt " + i + " of (maximum) " + attemptCount);
         openConnection();
         if (isSleepNeeded) {
           sleepButKeepConnAlive(pollingInterval);
         } else {
           isSleepNeeded = true;
         }
         
         if (isFtpError) {
           checkConnection();
           isFtpError = false;
         }
         
         // Read on every attempt, so files fetched in a failed attempt raise the baseline and are
         // not downloaded twice.
         String latestLocalFileName = getLatestLocalFile(localDir, localFileFilter);
         changeDir(dirPath);
         // A fixed filter yields a one-element array from the file-system-time lookup.
         RemoteFileInfo[] remoteFileInfo = timestampInFilename ? getRemoteFileInfo(fileFilter)
                 : new RemoteFileInfo[]{getRemoteFileInfoFsTs(fileFilter)};
         sortRemoteFileInfo(remoteFileInfo);
         int newRemoteFileIndex = findNewRemoteFile(remoteFileInfo, latestLocalFileName);
         int lrfIndex = remoteFileInfo.length - 1;
         // Newest listed name, kept for the alarm text. It is "" when the listing is empty.
         String remoteFileName = lrfIndex < 0 ? "" : remoteFileInfo[lrfIndex].name;
         if (newRemoteFileIndex != -1) {
           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FILE_NOT_FOUND);
           
           for (int j = newRemoteFileIndex; j < remoteFileInfo.length; j++) {
             remoteFileName = remoteFileInfo[j].name;
               
           // The local path keeps the listed name, including any timestamp prefix. The prefix is
           // removed only for the remote request below.
           String localFileName = localDir + "/" + remoteFileName;
           if (!timestampInFilename) {
                int tsl = this.timestampFormat.length();
             remoteFileName = remoteFileName.substring(tsl+1);
           }
             
           // only the newest file may still be under construction
           if (j == remoteFileInfo.length - 1) {
             checkRemoteFileSize(remoteFileName, remoteFileInfo[j].size);
           }
            
           getFile(remoteFileName, localFileName);
           downloadedFiles.add(localFileName);
           }
           

           FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);           	
           tidyUpLocalDir(localDir, localFileFilter);
           if (deleteRemoteFileAfterDownload) {
             // delete all listed remote files
             if (timestampInFilename) {
          		deleteRemoteFiles(remoteFileInfo);
             } else {
               // Fixed filter: deletes the single remote name, with its prefix already removed.
               // Errors are reported as an alarm.
               deleteRemoteFileSafely(remoteFileName);
             }
           }
           break;
         } else {
           if (i >= attemptCount) {
             if (!suppressFileNotFoundAlarm) {
               FaultManager.instance.createAlarm(getFdn(), FaultManager.FILE_NOT_FOUND, uri.getHost()+uri.getPath()+" the most recent remote file: " + remoteFileName+", local file: "+latestLocalFileName); 
               log.error("FileTransferConnector.getData: remote file is missing, recent " 
                                             + remoteFileName + " local " + latestLocalFileName); 
               throw new ConnectorException("remote file is missing"); 
             } else { 
               return null; 
             } 
           } 
         } 
       } catch (ConnectorException cEx) { 
         if (i >= attemptCount) { 
           throw cEx; 
         } 
       } catch (Exception e) { 
         if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) { 
           return null; 
         } 
         FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, e.getMessage()+" "+uri.getHost()+uri.getPath()); 
         log.error("FileTransferConnector.getData: " + e.toString()); 
         if (i >= attemptCount) { 
           // After the last attempt fails, files already downloaded are kept and returned as a
           // partial result instead of throwing.
           if (downloadedFiles.size() == 0) {
             throw new ConnectorException(e);
         } else {
           break;
         }
         } 
         isFtpError = true; 
       } 
       i++; 
     } 
     // Can be an empty array when the loop ends because of an interrupt before any download.
     return (String[]) downloadedFiles.toArray(new String[0]);
   } 

   /**
    * Turns a delete failure into an FTP_FAILURE alarm keyed by the URI string and a log line. The
    * caller continues.
    */
   private void deleteRemoteFileSafely(String fileName) {
      try {
         deleteRemoteFile(fileName);
      } catch (Exception e) {
         FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, "can't delete remote file" + e.getMessage());
         log.error("FileTransferConnector.deleteRemoteFileSafely " + e.toString());
      }
   }
   
   /**
    * Each file is attempted on its own, so one failed delete does not stop the rest.
    */
   private void deleteRemoteFiles(RemoteFileInfo[] remoteFiles) {
          for (RemoteFileInfo file: remoteFiles) {
                deleteRemoteFileSafely(file.name);
          }
   }
   

   /**
    * Implemented by the protocol subclass, together with the other abstract hooks below. Each
    * transfer path combines them as: open or verify the connection, changeDir, list, then getFile,
    * putFile or deleteRemoteFile.
    */
   @Override
   protected abstract boolean authenticateResourceConnection(Object authenticationData);

   /**
    * This method closes the resource connection
    */
   @Override
   protected abstract void closeResourceConnection();

   /**
    * This method opens the resource connection
    */
   @Override
   protected abstract Object openResourceConnection() throws ConnectorException;

   /**
    * This method gets remote file info
    * @param fileName String
    * @return RemoteFileInfo
    * @throws Exception
    */
   protected abstract RemoteFileInfo listFile(String fileName) throws Exception;

   /**
    * This method changes remote directory
    * @param dirPath String
    * @throws Exception
    */
   protected abstract void changeDir(String dirPath) throws Exception;

   /**
    * This method pulls a file from remote
    * @param remoteFileName String
    * @param localFileName String
    * @throws Exception
    */
   protected abstract void getFile(String remoteFileName, String localFileName) throws Exception;

   /**
    * This method pushes a file to remote
    * @param localFileName String
    * @param remoteDirPath String
    * @param remoteFileName String
    * @return boolean
    * @throws Exception
    */
   protected abstract boolean putFile(String localFileName, String remoteDirPath, String remoteFileName) throws Exception;

   /**
    * This method deletes a file on remote
    * @param fileName String
    * @throws ConnectorException
    */
   protected abstract void deleteRemoteFile(String fileName) throws ConnectorException;

   /**
    * This method pings remote machine (using protocol). Again, used for timeouts
    * avoidance
    * @return boolean
    * @throws Exception
    */
   protected abstract boolean pingFtpServer() throws Exception;

   /**
    * This method gets remote most recent file
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getLatestRemoteFileInfo(String fileFilter) throws Exception;

   /**
    * This method gets remote most recent file
    * It works only with some file system
    * where the timestamp is not changed
    * In another case there are no way
    * to distinguish old files from new
    *
    * @param dirPath String
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getLatestRemoteFileInfo(String dirPath, String fileFilter) throws Exception;

   /**
    * This method gets remote most recent file
    * using the remote file system timestamp
    * It is used with some file system
    * where the timestamp is not changed
    * In another case there are no way
    * to distinguish old files from new
    *
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getRemoteFileInfoFsTs(String fileFilter) throws Exception;

   /**
    * This method gets remote most recent file
    * using the remote file system timestamp
    * It is used with some file system
    * where the timestamp is not changed
    * In another case there are no way
    * to distinguish old files from new
    *
    * @param dirPath String
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getRemoteFileInfoFsTs(String dirPath, String fileFilter) throws Exception;
   
   /**
    * This method gets remote most recent file
    * using the remote file system timestamp
    * It is used with some file system
    * where the timestamp is not changed
    * In another case there are no way
    * to distinguish old files from new
    *
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getLatestRemoteFileInfoFsTs(String fileFilter) throws Exception;

   /*
    * This method gets remote most recent file
    * using the remote file system timestamp
    * It is used with some file system
    * where the timestamp is not changed
    * In another case there are no way
    * to distinguish old files from new
    *
    * @param dirPath String
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo getLatestRemoteFileInfoFsTs(String dirPath, String fileFilter) throws Exception;

   /**
    * This method gets all remote files that match filter in an array
    * @param fileFilter String
    */
   protected abstract RemoteFileInfo[] getRemoteFileInfo(String fileFilter) throws Exception;
    
   /**
    * Id of the data set managed object, used in log messages.
    */
   protected String getDatasetId() {
     return getDsMO().getId();
   }

   /**
    * Defensive programming - if wrong values were entered
    * through cli, make it work using old or default values
    *
    */
   protected void refreshConfigParams() {
		   @SuppressWarnings("unused")
		   String myFdn = getFdn(); // NOTE: MUST call to make sure configuration is current
		   DataSetParams dp = getDsMO().getDataSetParams();
		   
	       // +1 because the first try is not counted as a retry. Retries 0 gives a single attempt.
	       attemptCount = dp.getNumRetryAttemptsInt() + 1;
	       pollingInterval = dp.getRetryAttemptIntervalInt();
	       sizeCheckMaxAttempts = dp.getNumRemoteFileSizeChecksInt();
	       sizeCheckSleep = dp.getRemoteFileSizeCheckIntervalInt();
	       numFilesToKeep = dp.getNumUncompressedFilesToKeepInt();
	       numZippedFilesToKeep = dp.getNumZippedFilesToKeepInt();
	       
	       deleteRemoteFileAfterDownload = dp.getDeleteRemoteFileAfterDownloadBoolean();
	       suppressFileNotFoundAlarm = dp.getSuppressFileNotFoundAlarmBoolean();
	       timestampFormat = dp.getTimestampFormatDefault();
	       
	       URI newUri = dp.getDataSetUri();
	       // check for any change in authority
	       if (!newUri.getAuthority().equalsIgnoreCase(uri.getAuthority())) {
		       log.info("FileTransferConnector.refreshConfigParams: URI authority is changed, invalidate connection");
	       	   closeResourceConnection();
	       	   connection = null;
	       }
	       // Replaced on every refresh, so path and filter changes take effect for the current
	       // call.
	       uri = newUri;
	       
	       // check if authentication has changed (indirectly because it is part of schema file name)
	       String newAuthentication = getAuthentication(dp.getDataSetSchemaFile());
	       if (!newAuthentication.equalsIgnoreCase(authentication)) {
		       log.info("FileTransferConnector.refreshConfigParams: Authentication is changed, invalidate connection");
		       closeResourceConnection();
		       connection = null;
	       }
	       authentication = newAuthentication;
	       
	       // take care of value overflow and minimums as well
	       if (attemptCount > 9999) {
	         attemptCount = 9999;
	       } else if (attemptCount < 1) {
	         attemptCount = 1;
	       }
	       if (pollingInterval > 9999) {
	         pollingInterval = 9999;
	       } else if (pollingInterval < 10) {
	         pollingInterval = 10;
	       }
	       if (sizeCheckMaxAttempts > 9) {
	         sizeCheckMaxAttempts = 9;
	       } else if (sizeCheckMaxAttempts < 0) {
	         sizeCheckMaxAttempts = 0;
	       }
	       if (sizeCheckSleep > 120) {
	         sizeCheckSleep = 120;
	       } else if (sizeCheckSleep < 1) {
	         sizeCheckSleep = 1;
	       }
	       if (numFilesToKeep > 999) {
	         numFilesToKeep = 999;
	       } else if (numFilesToKeep < 1) {
	         numFilesToKeep = 1;
	       }
	       if (numZippedFilesToKeep > 999) {
	         numZippedFilesToKeep = 999;
	       } else if (numZippedFilesToKeep < 0) {
	         numZippedFilesToKeep = 0;
	       }
   }

	/**
	 * Compares the configured URI scheme with the current one, ignoring case. On a change it
	 * closes the connection and returns true, but leaves uri alone, so it keeps returning true
	 * until refreshConfigParams replaces uri.
	 */
	public boolean isSchemaChanged() {
		URI newUri = getDsMO().getDataSetParams().getDataSetUri();
		if (newUri.getScheme().equalsIgnoreCase(uri.getScheme())) {
			return false;
		} else {
			log.info("FileTransferConnector.refreshConfigParams: URI schema is changed, invalidate connection");
			closeResourceConnection();
			connection = null;
			return true;
		}
	}
   
   /**
    * This method finds authentication in the schema file name
    * @return "PKA:keyname" substring or empty string if not found
    */
   private String getAuthentication(String schemaFileName) {
	    // Returns everything from "PKA:" to the end of the name, or "" when absent. Example:
	    // "set_PKA:key1.xsd" gives "PKA:key1.xsd".
	    int i = schemaFileName.indexOf("PKA:");
	    if (i > -1) {
	    	return schemaFileName.substring(i);
	    } else {
		    return "";
	    }
   }

   /**
    * Upload variant that uses the interpreter passed in, which must be a FileImsUriInterpreter or
    * the cast throws. It always names the remote file prefix + now + suffix, retries with
    * while(true), keys alarms by the URI string, and moves the source into a freshly fetched local
    * directory under the remote name.
    */
   @SuppressWarnings("unused")
   public void putData_(Object data, ImsUriInterpreter anInterpreter) throws ConnectorException {
     log.debug("(REMOTE) FTPConnector: putData from URI:" + data + "to URI:" + uri);

     if (!(data instanceof URI)) { throw new IllegalArgumentException("data argument has to be of URI type"); }

      refreshConfigParams();	// to allow for changed configuration
      FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
      String remoteDirPath = fileInterpreter.getDirectoryPath(uri);
      log.debug("(REMOTE) FTPConnector: putData to remote dir path:"+remoteDirPath);
      URI theLocalData = (URI) data;

  	  // This code is about naming a file on the remote site
      // for text files we need timestamp in file name format     
      String fileFilter = fileInterpreter.getFileFilter(uri);
	  String[] prefSuff = getPrefixSuffix(fileFilter);
	  String remoteFileName = prefSuff[0] + getCurrentTimestamp() + prefSuff[1];

       // send the data to the server
       log.debug("(REMOTE) FTPConnector: putData from local dir path:"+theLocalData.getPath() + " to file:" + remoteFileName + " in remote dir:"+remoteDirPath);
       boolean isSleepNeeded = false;
       int i = 1;
       while (true) {
         try {
           openConnection();
           if (isSleepNeeded) {
             sleepButKeepConnAlive(pollingInterval);
             checkConnection();
           } else {
             isSleepNeeded = true;
           }        	
           
           startTimer(true);	// always measure time
           boolean ftpPutOk = putFile(theLocalData.getPath(), remoteDirPath, remoteFileName);
           log.debug("(REMOTE) FTPConnector: putData worked? " + ftpPutOk);

           FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
           File sourceFile = new File(theLocalData.getPath());
           InvobrokerLogger.stat("ftp to " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + sourceFile.length() + " bytes transfered");
           String localFtpDir = getLocalDir();
           boolean success = sourceFile.renameTo(new File(localFtpDir, remoteFileName));
           log.info("moving file from " + sourceFile.getCanonicalPath() +" to " + (new File(localFtpDir, remoteFileName)).getCanonicalPath()+" success "+success);
           tidyUpLocalDir(localFtpDir, fileFilter);
           break;
         } catch (Exception e) {
           // Interruptions arrive here as ordinary exceptions, so they are alarmed and retried
           // like other failures.
           if (e instanceof ConnectorException) {
             if (i >= attemptCount) { throw (ConnectorException)e; }
         } else {
           FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
           log.error("Error in FtpConnector putData: " + e.toString());
           if (i >= attemptCount) { throw new ConnectorException(e); }
         }
         }
        i++;
     }
   }

   /**
    * Download variant that uses the interpreter passed in. It re-reads the newest local name on
    * each attempt, keys alarms by the URI string, and tidies with the raw filter rather than the
    * '*'-prefixed one.
    */
   @SuppressWarnings("unused")
   public Object getData_(ImsUriInterpreter anInterpreter) throws ConnectorException {
	 refreshConfigParams();	// to allow for changed configuration
     FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
     String dirPath = fileInterpreter.getDirectoryPath(uri);
     String fileFilter = fileInterpreter.getFileFilter(uri);
     log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

     boolean timestampInFilename = isTimestampInFilename(fileFilter);
     
     RemoteFileInfo remoteFileInfo = null;
     String remoteFileName = null;
     String latestLocalFileName = null;
     Object dataUri = null;
     boolean isFtpError = false;
     boolean isSleepNeeded = false;
     int i = 1;
    
     while(true) {
        try {
          openConnection();
          if (isSleepNeeded) {
            sleepButKeepConnAlive(pollingInterval);
          } else {
            isSleepNeeded = true;
          }
          
          if (isFtpError) {
            checkConnection();
            isFtpError = false;
          }

          changeDir(dirPath);
          if (timestampInFilename) {
            remoteFileInfo = getLatestRemoteFileInfo(fileFilter);
            latestLocalFileName = getLatestLocalFile(localDir, fileFilter);
          } else {
            remoteFileInfo = getRemoteFileInfoFsTs(fileFilter);
            latestLocalFileName = getLatestLocalFile(localDir, "*" + fileFilter);
          }
          remoteFileName = remoteFileInfo.name;
          boolean fileFound = (remoteFileName.compareTo(latestLocalFileName) > 0);
          if (fileFound) {
            FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);
            String localFileName = localDir + "/" + remoteFileName;
            if (!timestampInFilename) {
              int tsl = this.timestampFormat.length();
              remoteFileName = remoteFileName.substring(tsl+1);
            }
            
            checkRemoteFileSize(remoteFileName, remoteFileInfo.size);

            startTimer(true);
            getFile(remoteFileName, localFileName);
            dataUri = generateLocalUri(localFileName);
            InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

            log.debug("FtpConnector got the Data URI: " + dataUri); 
            FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
            tidyUpLocalDir(localDir, fileFilter);
            if (deleteRemoteFileAfterDownload) {
              deleteRemoteFile(remoteFileName);
            }
            return dataUri;
          } else {
            if (i >= attemptCount) {
              if (!suppressFileNotFoundAlarm) {
                FaultManager.instance.createAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND, "the most recent file " + remoteFileName);
                log.error("FileTransferConnector.getData: remote file is missing, recent " + remoteFileName + " local "+latestLocalFileName);
                throw new ConnectorException("remote file is missing");
              } else {
                return null;
              }
            }
          }
        } catch (Exception e) {
          if (e instanceof ConnectorException) {
            if (i >= attemptCount) { throw (ConnectorException)e; }
          } else {
            FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
            log.error("FtpConnector.getData: " + e.toString());
            if (i >= attemptCount) { throw new ConnectorException(e); }
            isFtpError = true;
          }
       }
       i++;
     }
   }

   /**
    * Passes the field interpreter to the override, which ignores its argument anyway.
    */
   public Object getData2() throws ConnectorException {
      return getData(uriInterpreter);
   }

   public void putData2(Object data) throws ConnectorException {
      putData(data, uriInterpreter);
   }

   /**
    * Single upload attempt without a configuration refresh, so it uses the settings from the last
    * refresh. Any failure raises an alarm and is rethrown as ConnectorException.
    */
   @SuppressWarnings("unused")
   public void putDataNoRetry(Object data, ImsUriInterpreter anInterpreter) throws ConnectorException {
     log.debug("(REMOTE) FTPConnector: putData from URI:" + data + "to URI:" + uri);

     if (!(data instanceof URI)) { throw new IllegalArgumentException("data argument has to be of URI type"); }

     FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
     String remoteDirPath = fileInterpreter.getDirectoryPath(uri);
     log.debug("(REMOTE) FTPConnector: putData to remote dir path:"+remoteDirPath);

     try {
       URI theLocalData = (URI) data;
          
  	   // This code is about naming a file on the remote site
       // for text files we need timestamp in file name format     
       String fileFilter = fileInterpreter.getFileFilter(uri);
	   String[] prefSuff = getPrefixSuffix(fileFilter);
	   String remoteFileName = prefSuff[0] + getCurrentTimestamp() + prefSuff[1];

        // send the data to the server
        log.debug("(REMOTE) FTPConnector: putData from local dir path:"+theLocalData.getPath() + " to file:" + remoteFileName + " in remote dir:"+remoteDirPath);
            
        startTimer(true);	// always measure time
        boolean ftpPutOk = putFile(theLocalData.getPath(), remoteDirPath, remoteFileName);
        log.debug("(REMOTE) FTPConnector: putData worked? " + ftpPutOk);

        FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
        File sourceFile = new File(theLocalData.getPath());
        InvobrokerLogger.stat("ftp to " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + sourceFile.length() + " bytes transfered");
        String localFtpDir = getLocalDir();
        boolean success = sourceFile.renameTo(new File(localFtpDir, remoteFileName));
        log.info("moving file from " + sourceFile.getCanonicalPath() +" to " + (new File(localFtpDir, remoteFileName)).getCanonicalPath()+" success "+success);
        tidyUpLocalDir(localFtpDir, fileFilter);
     } catch (Exception e) {
           FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
           log.error("Error in FtpConnector putData: " + e.toString());
           throw new ConnectorException(e);
     }
   }

   /**
    * Single attempt without a refresh. The remote file is chosen by parsed name timestamp and must
    * sort after the newest local match. Otherwise the thrown exception is caught below and
    * reported as an FTP_FAILURE alarm wrapped in ConnectorException.
    */
   public Object getDataNoRetry(ImsUriInterpreter anInterpreter) throws ConnectorException {
      FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
      String dirPath = fileInterpreter.getDirectoryPath(uri);
      String fileFilter = fileInterpreter.getFileFilter(uri);
      log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

      Object dataUri = null;
      try {
       changeDir(dirPath);
       String remoteFileName = getLatestRemoteFileNoGlob(fileFilter);
       String localDir = getLocalDir();
			 
       // Uses the local directory returned by getLocalDir() at call time, which shadows the field
       // of the same name.
       if (remoteFileName.compareTo(getLatestLocalFile(localDir, fileFilter)) <= 0) {
         throw new Exception("remote file is missing");
       }else{
         String localFileName = localDir + "/" + remoteFileName;
         startTimer(true);
         getFile(remoteFileName, localFileName);
         dataUri = generateLocalUri(localFileName);
           InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

           log.debug("FtpConnector got the Data URI: " + dataUri); 
         FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
         tidyUpLocalDir(localDir, fileFilter);
         return dataUri;
       }
      } catch (Exception e) {
           FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE);
           log.error("Error in FtpConnector getData: " + e.getMessage());
           throw new ConnectorException(e);
      }
   }


   // this method ignores host clock difference by picking timestamp from remote dir list
   public Object getDataTC(ImsUriInterpreter anInterpreter) throws ConnectorException {
     // Single attempt without a refresh. The remote name is compared against the newest name in
     // the whole local directory, with no filter.
     FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
     String dirPath = fileInterpreter.getDirectoryPath(uri);
     String fileFilter = fileInterpreter.getFileFilter(uri);
     log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

     Object dataUri = null;
     try {
       changeDir(dirPath);
       String remoteFileName = getLatestRemoteFileTC(fileFilter);
       String localDir = getLocalDir();
       if (remoteFileName.compareTo(getLatestLocalFile(localDir)) <= 0) {
         throw new Exception("remote file is missing");
       } else {
         String localFileName = localDir + "/" + remoteFileName;
         startTimer(true);
         // The fetch drops a fixed-length leading part of the listed name, while the local copy
         // keeps the full listed name.
         getFile(remoteFileName.substring(15), localFileName);
         dataUri = generateLocalUri(localFileName);
         InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

         log.debug("FtpConnector got the Data URI: " + dataUri); 
         FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
         return dataUri;
       }
     } catch (Exception e) {
       FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE);
       log.error("Error in FtpConnector getData: " + e.getMessage());
       throw new ConnectorException(e);
     }
   }

   /**
    * Single attempt without a refresh. "Not newer" raises FILE_NOT_FOUND and throws
    * ConnectorException, which the catch rethrows without adding an FTP_FAILURE alarm.
    */
   public Object getDataNew(ImsUriInterpreter anInterpreter) throws ConnectorException {
     FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
     String dirPath = fileInterpreter.getDirectoryPath(uri);
     String fileFilter = fileInterpreter.getFileFilter(uri);
     log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

     Object dataUri = null;
     try {
       changeDir(dirPath);
       String remoteFileName = getLatestRemoteFileNoGlob(fileFilter);
       String localDir = getLocalDir();
       if (remoteFileName.compareTo(getLatestLocalFile(localDir, fileFilter)) <= 0) {
            	   FaultManager.instance.createAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);
            	   log.error("FileTransferConnector.getData: remote file is missing, recent" + remoteFileName);
         throw new ConnectorException("remote file is missing");
       } else {
         FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);
         String localFileName = localDir + "/" + remoteFileName;
         startTimer(true);
         getFile(remoteFileName, localFileName);
         dataUri = generateLocalUri(localFileName);
         InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

         log.debug("FtpConnector got the Data URI: " + dataUri); 
         FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
         tidyUpLocalDir(localDir, fileFilter);
         return dataUri;
       }
     } catch (Exception e) {
       if (e instanceof ConnectorException) {
         throw (ConnectorException)e;
       }
       FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
       log.error("FtpConnector.getData: " + e.toString());
       throw new ConnectorException(e);
     }
   }

   /**
    * Lists the remote side up to attemptCount times against a local baseline read once, sleeping
    * pollingInterval between listings on the same connection. Any exception ends the method at
    * once rather than being retried.
    */
   public Object getDataRJOF(ImsUriInterpreter anInterpreter) throws ConnectorException {
      refreshConfigParams();  // to allow for changed configuration
      FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
      String dirPath = fileInterpreter.getDirectoryPath(uri);
      String fileFilter = fileInterpreter.getFileFilter(uri);
      log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

      Object dataUri = null;
      try {
       changeDir(dirPath);
       String remoteFileName = null;
       String localDir = getLocalDir();
             String latestLocalFileName = getLatestLocalFile(localDir, fileFilter);
             boolean fileFound = false;
             int i = 1;
             while(true){
               remoteFileName = getLatestRemoteFileNoGlob(fileFilter);
               fileFound = (remoteFileName.compareTo(latestLocalFileName) > 0);
               // Stops polling as soon as a newer file appears or the attempt budget is used up.
               if(fileFound || i >= this.attemptCount) break;
               sleepButKeepConnAlive(pollingInterval);
               i++;
             }
             if (fileFound) {
               FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);
               String localFileName = localDir + "/" + remoteFileName;
               startTimer(true);
               getFile(remoteFileName, localFileName);
               dataUri = generateLocalUri(localFileName);
               InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

               log.debug("FtpConnector got the Data URI: " + dataUri); 
               FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
               tidyUpLocalDir(localDir, fileFilter);
               return dataUri;
             }else{
               FaultManager.instance.createAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND, "the most recent file " + remoteFileName);
               log.error("FileTransferConnector.getData: remote file is missing, recent " + remoteFileName + " local "+latestLocalFileName);
               throw new ConnectorException("remote file is missing");
             }
      } catch (Exception e) {
        if (e instanceof ConnectorException) {
          throw (ConnectorException)e;
        }
          FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
          log.error("FtpConnector.getData: " + e.toString());
          throw new ConnectorException(e);
     }
   }

   //TODO: implement this method to get all files
   public Object getDataMultipleFiles(ImsUriInterpreter anInterpreter) throws ConnectorException {
	   String[] remotePaths = null;
	   
	   Object[] rv = null;
	   for(int i =0; i < remotePaths.length;i++){
		  rv[i] = getDataSingleFile(remotePaths[i]);
	   }
	   
	   return rv;
   }

   //TODO: implement this method to get a single file
   public Object getDataSingleFile(String filePath) throws ConnectorException {
	   return null;
   }

   /**
    * Download variant for timestamped filters only. It compares the newest remote and local names
    * as strings, waits for the size to settle before building the local path, and never suppresses
    * the not-found alarm.
    */
   public Object getDataBackup(ImsUriInterpreter anInterpreter) throws ConnectorException {
    refreshConfigParams();	// to allow for changed configuration
    FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
    String dirPath = fileInterpreter.getDirectoryPath(uri);
    String fileFilter = fileInterpreter.getFileFilter(uri);
    log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);

    Object dataUri = null;
    boolean isFtpError = false;
    boolean isSleepNeeded = false;
    int i = 1;
  
    while(true) {
      try {
        if (isSleepNeeded) {
          sleepButKeepConnAlive(pollingInterval);
        } else {
          isSleepNeeded = true;
        }
        
        if (isFtpError) {
          checkConnection();
          isFtpError = false;
        }

        changeDir(dirPath);
        String localDir = getLocalDir();
        String latestLocalFileName = getLatestLocalFile(localDir, fileFilter);
        RemoteFileInfo remoteFileInfo = getLatestRemoteFileInfo(fileFilter);
        String remoteFileName = remoteFileInfo.name;
        boolean fileFound = (remoteFileName.compareTo(latestLocalFileName) > 0);
        if (fileFound) {
          FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);

          checkRemoteFileSize(remoteFileName, remoteFileInfo.size);

          String localFileName = localDir + "/" + remoteFileName;
          startTimer(true);
          getFile(remoteFileName, localFileName);
          dataUri = generateLocalUri(localFileName);
          InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");

          log.debug("FtpConnector got the Data URI: " + dataUri); 
          FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
          tidyUpLocalDir(localDir, fileFilter);
          if (deleteRemoteFileAfterDownload) {
            deleteRemoteFile(remoteFileName);
          }
          return dataUri;
        } else {
          if (i >= attemptCount) {
            FaultManager.instance.createAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND, "the most recent file " + remoteFileName);
            log.error("FileTransferConnector.getData: remote file is missing, recent " + remoteFileName + " local " + latestLocalFileName);
            throw new ConnectorException("remote file is missing");
          }
        }
       } catch (Exception e) {
          if (e instanceof ConnectorException) {
            if (i >= attemptCount) { throw (ConnectorException)e; }
          } else {
            FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
            log.error("FtpConnector.getData: " + e.toString());
          if (i >= attemptCount) { throw new ConnectorException(e); }
          isFtpError = true;
          }
       }
       i++;
      }
   }
   
   /**
    * Downloads one file for each of three filters made by prepending "0", "1" and "2" to the
    * configured filter, and returns them in that order as an Object[3].
    */
   public Object getDataMultipleFiles2(ImsUriInterpreter anInterpreter) throws ConnectorException {
    refreshConfigParams();	// to allow for changed configuration
    FileImsUriInterpreter fileInterpreter = (FileImsUriInterpreter)anInterpreter;
    String dirPath = fileInterpreter.getDirectoryPath(uri);
    String fileFilterBase = fileInterpreter.getFileFilter(uri);
    String[] fileFilters = {"0" + fileFilterBase, "1" + fileFilterBase, "2" + fileFilterBase}; //TODO: get filters from uri
    
    Object dataUri = null;
    Object[] dataUris = new Object[3];
    boolean isFtpError = false;
    // Shared across the three filters and never reset, so attempts used by one filter count
    // against the later ones. Example: with attemptCount 3, if the first filter succeeds on its
    // second attempt, the second filter starts at i = 2 and gets only two attempts.
    int i = 1;
    
    int fileCount = 0;
    for(String fileFilter : fileFilters)
    {
	    log.debug("(REMOTE) FTPConnector: getData for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
	
	    // Reset for each filter, so every filter's first attempt runs without waiting.
	    boolean isSleepNeeded = false;
	  
	    while(true) {
	      try {
	        if (isSleepNeeded) {
	          sleepButKeepConnAlive(pollingInterval);
	        } else {
	          isSleepNeeded = true;
	        }
	        
	        if (isFtpError) {
	          checkConnection();
	          isFtpError = false;
	        }
	
	        String localDir = getLocalDir();
	        String latestLocalFileName = getLatestLocalFile(localDir, fileFilter);
	        RemoteFileInfo remoteFileInfo = getLatestRemoteFileInfo(dirPath, fileFilter);
	        String remoteFileName = remoteFileInfo.name;
	        boolean fileFound = (remoteFileName.compareTo(latestLocalFileName) > 0);
	        if (fileFound) {
	          FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND);
	
	          checkRemoteFileSize(remoteFileName, remoteFileInfo.size);
	
	          String localFileName = localDir + "/" + remoteFileName;
	          startTimer(true);
	          getFile(remoteFileName, localFileName);
	          dataUri = generateLocalUri(localFileName);
	          InvobrokerLogger.stat("ftp from " + uri.getHost() + uri.getPath() + " completed in " + stopTimer() + "ms, " + new File(((URI)dataUri).getPath()).length() + " bytes transfered");
	
	          log.debug("FtpConnector got the Data URI: " + dataUri); 
	          FaultManager.instance.clearAlarm(uri.toString(), FaultManager.FTP_FAILURE);
	          tidyUpLocalDir(localDir, fileFilter);
	          if (deleteRemoteFileAfterDownload) {
	            deleteRemoteFile(remoteFileName);
	          }
	          dataUris[fileCount++] = dataUri;
	          break;
	        } else {
	          if (i >= attemptCount) {
	            FaultManager.instance.createAlarm(uri.toString(), FaultManager.FILE_NOT_FOUND, "the most recent file " + remoteFileName);
	            log.error("FileTransferConnector.getData: remote file is missing, recent " + remoteFileName + " local " + latestLocalFileName);
	            throw new ConnectorException("remote file is missing");
	          }
	        }
	       } catch (Exception e) {
	          if (e instanceof ConnectorException) {
	            if (i >= attemptCount) { throw (ConnectorException)e; }
	          } else {
	            FaultManager.instance.createAlarm(uri.toString(), FaultManager.FTP_FAILURE, e.getMessage());
	            log.error("FtpConnector.getData: " + e.toString());
	          if (i >= attemptCount) { throw new ConnectorException(e); }
	          isFtpError = true;
	          }
	       }
	       i++;
	     }
    }
    return dataUris;
   }
   
   
	/**
	 * 
	 * @param data
	 * @throws Exception
	 */
	public void putDataMultipleFiles(Object data) throws Exception
	{
		if (data instanceof URI)
		{
			refreshConfigParams();	// to allow for changed configuration
			
			String remoteDirPath = uriInterpreter.getDirectoryPath(uri);
			
			String[] fileFilters = uriInterpreter.getFileFilter(uri).split(",");		
			// split never returns null or an empty array for non-empty input, and an empty filter
			// string splits to {""}. The isEmpty test is the check that actually triggers.
			if(fileFilters == null || fileFilters.length == 0 || fileFilters[0] == null || fileFilters[0].isEmpty())
			{
				log.error("FileTransferConnector.putDataMultipleFiles: Invalid File Filter for Dataset '" + getDatasetId() + "'.");
				return;
			}
			
			boolean success = false;
			
			File deliveryDirectory = new File(localDir + "/" + "Outbox");
			success = deliveryDirectory.exists();
			if (!success)
			{
				success = deliveryDirectory.mkdir();
			}
			
			if (!success)
			{
				log.error("FileTransferConnector.putDataMultipleFiles: Failed to Create Outbox Directory.");
				return;
			}
			
			String prefix = getPrefix(fileFilters[0]);
			String suffix = getSuffix(fileFilters[0]);
			
			String deliveryFileName = prefix + getCurrentTimestamp();
			URI dataUri = (URI)data;
			File dataFile = new File(dataUri);
			success = false;
			// Example: suffix ".csv.zip" with a plain source renames it to prefix + timestamp +
			// ".csv". zipFile then writes that name + ".zip", which matches the suffix, and
			// deletes the unzipped copy.
			if (suffix.toLowerCase().endsWith(".zip") && !dataFile.getName().toLowerCase().endsWith(".zip"))
			{
				String fileSuffix = suffix.substring(0, suffix.lastIndexOf("."));
				File movedFile = null;
				success	= dataFile.renameTo(movedFile = new File(deliveryDirectory.getAbsolutePath(), deliveryFileName + fileSuffix));
				zipFile(movedFile.toURI().getPath());
			}
			else
			{
				success	= dataFile.renameTo(new File(deliveryDirectory.getAbsolutePath(), deliveryFileName + suffix));
			}
			
			if (!success)
			{
				log.error("FileTransferConnector.putDataMultipleFiles: Failed to Move " + dataFile.getName() + " to Outbox Directory.");
			}
			
			ArrayList<URI> fileList = new ArrayList<URI>();
			// Picks up only regular files matching the first filter, including files left over
			// from earlier calls.
			for (File file : deliveryDirectory.listFiles())
			{
				if (file.isDirectory() || !file.getName().startsWith(prefix) || !file.getName().endsWith(suffix))
				{
					continue;
				}
				fileList.add(file.toURI());
			}
			// All URIs share the Outbox path, so their order follows file names, which puts older
			// timestamps first for fixed-width patterns.
			Collections.sort(fileList);
			// deliver the files under their own names
			boolean savedKeepFilename = keepFilename;
			keepFilename=true;
			for (URI file : fileList)
			{
				// Set again for each file because putData clears the flag after each use.
				keepFilename=true;
				putData(file, remoteDirPath, fileFilters[0]);
			}
			keepFilename = savedKeepFilename;
		}
		else
		{
			throw new IllegalArgumentException("data argument has to be of URI type");
		}
	}   
	
	/**
	 * 
	 * @return
	 * @throws Exception
	 */
	public Object getRemoteFileInfoNewFiles() throws Exception
	{
		// Only the first comma-separated filter is used. Throws when the filter string is empty.
		refreshConfigParams();
		String dirPath = uriInterpreter.getDirectoryPath(uri);
		String[] fileFilters = uriInterpreter.getFileFilter(uri).split(",");
		if (fileFilters != null && fileFilters.length != 0 && fileFilters[0] != null && !fileFilters[0].isEmpty())
		{
			return getRemoteFileInfoNewFiles(dirPath, fileFilters[0]);
		}
		else
		{
			throw new Exception("FileTransferConnector.getRemoteFileInfoNewFiles(): Invalid file filter.");
		}
	}
	
	/**
	 * 
	 * @param fileInfo
	 * @return
	 * @throws Exception
	 */
	public Object getDataByFileInfo(Object fileInfo) throws Exception
	{
		// Only the first comma-separated filter is used.
		refreshConfigParams();
		String dirPath = uriInterpreter.getDirectoryPath(uri);
		String[] fileFilters = uriInterpreter.getFileFilter(uri).split(",");
		if (fileFilters != null && fileFilters.length != 0 && fileFilters[0] != null && !fileFilters[0].isEmpty())
		{
			return getDataByFileInfo(dirPath, fileFilters[0], fileInfo);
		}
		else
		{
			throw new Exception("FileTransferConnector.getRemoteFileInfoNewFiles(): Invalid file filter.");
		}
	}
	
	/**
	 * 
	 * @param filename
	 * @return
	 */
	public String unzipFile(String filename)
	{
		int bufferSize = 2048;
    	try (FileInputStream fis =  new FileInputStream(filename);
	        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)))
    	{
			// Everything up to and including the last "/". A name without "/" gives "", which
			// resolves against the current directory.
			String dirPath = filename.substring(0, filename.lastIndexOf("/") + 1);
    		BufferedOutputStream dest = null;
	        ZipEntry entry;
			String entryPath = null;
	        while((entry = zis.getNextEntry()) != null)
	        {
	            int count;
	            byte data[] = new byte[bufferSize];
	            // Each entry gets its own output stream, closed when the block ends.
	            try (FileOutputStream fos = new FileOutputStream(entryPath = resolveZipEntryPath(dirPath, entry.getName())))
	            {
	            dest = new BufferedOutputStream(fos, bufferSize);
	            while ((count = zis.read(data, 0, bufferSize)) != -1)
	            {
	                dest.write(data, 0, count);
	            }
	            dest.flush();
	            dest.close();
	            }
	        }
	        zis.close();
	        return entryPath;
    	}
    	catch(IOException ioe)
    	{
    		log.error("Error in FtpConnector.unzipFile: " + ioe.toString());
    		return null;
    	}
	}	

	/**
	 * Canonicalises both paths and rejects entries that resolve outside the target directory.
	 * Example: dirPath "/data/in/" with entry "../x" resolves to "/data/x", which is not under
	 * "/data/in", so it throws. The returned path is the plain joined string, not the canonical
	 * one.
	 */
	private static String resolveZipEntryPath(String dirPath, String entryName) throws IOException
	{
		File baseDir = new File(dirPath.isEmpty() ? "." : dirPath).getCanonicalFile();
		File target = new File(dirPath + entryName).getCanonicalFile();
		if (!target.toPath().startsWith(baseDir.toPath()))
		{
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return dirPath + entryName;
	}
	
 /**
  * Retrieves the name of new remote files since last check.	
  * 
  * @return  Object array containing the new file info
  * 
  */  
	public Object getRemoteFileInfoNewFiles(String dirPath, String fileFilter) throws Exception {
		log.debug("FTPConnector: getRemoteFileInfoNewFiles for dirPath: " + dirPath + " and fileFilter: " + fileFilter);
		boolean timestampInFilename = isTimestampInFilename(fileFilter);
		// fileFilter processed to get used properly for dir listing of file names
		String localFileFilter = timestampInFilename ? fileFilter : ("*" + fileFilter);
		String remoteFileName = null;
		String latestLocalFileName = null;
	
		boolean fileFound = false;
		boolean isSleepNeeded = false;
		int i = 1;
	
		while (true) {
			try {
				log.info("FileTransferConnector.getRemoteFileInfoNewFiles attempt " + i + " of (maximum) " + attemptCount);
	
				openConnection();
				if (isSleepNeeded) {
					sleepButKeepConnAlive(pollingInterval);
				} else {
					isSleepNeeded = true;
				}
	
				// Read on every attempt, so copies saved by other calls between attempts are taken
				// into account.
				latestLocalFileName = getLatestLocalFile(localDir, localFileFilter);
	
				// change dir and search for any new files
				changeDir(dirPath);	
													
				RemoteFileInfo[] remoteFileInfo = timestampInFilename ? getRemoteFileInfo(fileFilter) : new RemoteFileInfo[] { getRemoteFileInfoFsTs(fileFilter) };
				sortRemoteFileInfo(remoteFileInfo);
				int newRemoteFileIndex = findNewRemoteFile(remoteFileInfo, latestLocalFileName);
				int lrfIndex = remoteFileInfo.length - 1;
				remoteFileName = lrfIndex < 0 ? "" : remoteFileInfo[lrfIndex].name;
	
				fileFound = (newRemoteFileIndex != -1);
				
				if (fileFound)
				{
					FaultManager.instance.clearAlarm(getFdn(), FaultManager.FILE_NOT_FOUND);
					
					// new list to keep track of new files
					ArrayList remoteFiles = new ArrayList();
					
					// Everything from the first new entry onward is newer than the local baseline,
					// because the array is sorted by name.
					for (int j = newRemoteFileIndex; j < remoteFileInfo.length; j++) 
					{						
						remoteFiles.add(remoteFileInfo[j]);	
					}
					
					return remoteFiles;
					
				} 
				else 
				{
					if (i >= attemptCount) 
					{
						if (!suppressFileNotFoundAlarm) 
						{
							FaultManager.instance.createAlarm(getFdn(), FaultManager.FILE_NOT_FOUND, uri.getHost() + uri.getPath() + " the most recent remote file: " + remoteFileName + ", local file: " + latestLocalFileName);
							log.error("FileTransferConnector.getRemoteFileInfoNewFiles: remote file is missing, recent " + remoteFileName + " local " + latestLocalFileName);
	
							throw new ConnectorException("remote file is missing");
						} 
						else
							{
							return null;
						}
					}
				}
			} 
			catch (Exception e) 
			{
				// Also catches the "remote file is missing" exception from the last attempt, which
				// is rethrown here because i >= attemptCount.
				if (i >= attemptCount) 
				{
					throw e;
				}
			}
	
			i++;
		}
	}
	
	 /**
	  * Downloads exactly the given remote file, such as an entry from getRemoteFileInfoNewFiles,
	  * and returns the local path as a String, not a URI. No newer-than-local check is made.
	  */
	 public Object getDataByFileInfo(String dirPath, String fileFilter,	Object fileInfo) throws Exception 
	 {
			if ((fileInfo == null) || !(fileInfo instanceof RemoteFileInfo)) 
				throw new IllegalArgumentException("data argument must be of RemoteFileInfo type and must not be null.");
			
			RemoteFileInfo remoteFileInfo = (RemoteFileInfo) fileInfo;
		
			log.debug("FTPConnector: getDataByFileInfo for dirPath:" + dirPath + " and fileFilter:" + fileFilter);
			boolean timestampInFilename = isTimestampInFilename(fileFilter);
		
			String localFileFilter = timestampInFilename ? fileFilter: ("*" + fileFilter);
			
			boolean isFtpError = false;
			int i = 1;
		
			while (true) 
			{
				try 
				{
					log.info("FileTransferConnector.getDataByFileInfo attempt " + i + " of (maximum) " + attemptCount);
		
					openConnection();
					// Every attempt after the first waits pollingInterval first.
					if (i > 1) 
					{
						sleepButKeepConnAlive(pollingInterval);
					}
		
					if (isFtpError) 
					{
						checkConnection();
						isFtpError = false;
					}
		
					changeDir(dirPath);
					String remoteFileName = remoteFileInfo.name;
					// The local path keeps the listed name. For a fixed filter, the timestamp
					// prefix is removed only from the remote name below.
					String localFileName = localDir + "/" + remoteFileName;
					
					if (!timestampInFilename) 
					{
						int tsl = this.timestampFormat.length();
						remoteFileName = remoteFileName.substring(tsl + 1);
					}
					
					checkRemoteFileSize(remoteFileName, remoteFileInfo.size);
					
					getFile(remoteFileName, localFileName);
			
					FaultManager.instance.clearAlarm(getFdn(),FaultManager.FTP_FAILURE);
					
					// Tidy-up runs after every single download, so when many new files are fetched
					// one by one, earlier ones may already be zipped or deleted once more than
					// numFilesToKeep are present.
					tidyUpLocalDir(localDir, localFileFilter);
					
					if (deleteRemoteFileAfterDownload) 
					{
						deleteRemoteFile(remoteFileName);
					}
					return localFileName;
					
				} 
				catch (ConnectorException e)
					{
						if (i >= attemptCount) 
						{
							throw e;
						}
					} 
				catch (Exception e)
					{
						FaultManager.instance.createAlarm(getFdn(),FaultManager.FTP_FAILURE, e.getMessage() + " " + uri.getHost() + uri.getPath());
						log.error("FileTransferConnector.getDataByFileInfo: " + e.toString());
						if (i >= attemptCount) 
							{
								throw new ConnectorException(e);
							} 
						else 
							{
								// Tells the next attempt to check the connection before changing
								// directory.
								isFtpError = true;
							}
					}
			i++;
			}
		}
}
