/*
 * Implements the file-transfer operations on the local file system, so the remote side is just a
 * directory on this machine. The inherited connection field holds that directory as a String.
 * openResourceConnection sets it to the current directory and changeDir replaces it. getFile,
 * listFile, deleteRemoteFile and the lookup methods all build their paths from it, so the
 * directory must be set before they run. Files are copied through NIO channels. The newest-file
 * lookups choose among names matching the filter's prefix and suffix, either by plain string order
 * or by a timestamp parsed from the name.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

public class LftpConnector extends FileTransferConnector {

	public LftpConnector(URI anUri) {
		super(anUri);
	}

	@Override
	protected boolean authenticateResourceConnection(Object aConnection) {
		return true;
	}

	@Override
	protected void closeResourceConnection() {		
		// Only forgets the directory; no file handle is held between calls.
		connection = null;	
	}

	/**
	 * Local, the connection is the current directory path
	 */
	@Override
	protected Object openResourceConnection() throws ConnectorException {
		connection = "./";
		return connection;
	}

	@Override
	protected boolean pingFtpServer() throws Exception {
		// Always true, since there is no server to reach.
		return true;
	}

	@Override
	protected void changeDir(String remoteDir) throws Exception {
		// Does not check that the directory exists; a bad path only shows up when a later file
		// operation uses it.
		connection = remoteDir;
	}

	@Override
	protected void getFile(String remoteFileName, String localFileName)
			throws Exception {		
		log.info("LftpConnector.getFile enter remote: " + 
		remoteFileName + " local: " + localFileName);
		// The remote name is resolved against the current directory: with directory ./in and name
		// a.csv, the source is ./in/a.csv.
		String fullRemoteFileName = ((String) connection) + "/" + remoteFileName;
		copyFile(fullRemoteFileName, localFileName);
	}

	@Override
	protected boolean putFile(String localFileName, String remoteDirPath,
			String remoteFileName) throws Exception {
		
		log.debug("LftpPConnector.putFile enter " + 
				localFileName + " " + remoteDirPath + " " + 
				remoteFileName);
		
		// Side effect: remoteDirPath becomes the current directory for later calls.
		changeDir(remoteDirPath);
		String fullRemoteFileName = remoteDirPath + "/" + remoteFileName;
		copyFile(localFileName, fullRemoteFileName);
		// Always true; copy failures are thrown rather than reported through the result.
		return true;
	}

	@Override
	protected boolean putFileMkdirs(String localFileName, String remoteDirPath,
			String remoteFileName, String remoteDirSufix) throws Exception {
		// The suffix is appended with no separator added, so directory out and suffix /2 give
		// out/2.
		remoteDirPath += remoteDirSufix;		
		log.debug("LftpPConnector.putFileMkdirs enter " + remoteDirPath);		
		(new File(remoteDirPath)).mkdirs();
		// The result of mkdirs is not checked; if the directory is still missing, the copy inside
		// putFile throws.
		return putFile(localFileName, remoteDirPath, remoteFileName);
	}

	@Override
	protected void deleteRemoteFile(String fileName) 
	throws ConnectorException {
		String fullRemoteFileName = ((String) connection) + "/" + fileName;		
		// File.delete returns false instead of throwing, so a missing file or a refused delete
		// becomes a ConnectorException here.
		boolean success = (new File(fullRemoteFileName)).delete();
		if (!success) {
			String msg = "LftpPConnector.deleteRemoteFile failed " + fullRemoteFileName;
			log.error(msg);
			throw new ConnectorException(msg);
		}
	}

	@Override
	protected RemoteFileInfo listFile(String fileName)
			throws Exception {		
		String fullRemoteFileName = ((String) connection) + "/" + fileName;
		File file = new File(fullRemoteFileName);
		// For a missing file, File.length and lastModified both return 0, so this gives size 0 and
		// time 0 instead of failing.
		return new RemoteFileInfo(fileName, file.length(), 
				file.lastModified());
	}

    /**
     * Both channels are closed by try-with-resources, which also closes their streams.
     * FileOutputStream truncates the destination first, so an empty source leaves an empty file.
     */
    static void copyFile(String srcFilename, String dstFilename) throws Exception {
        try (FileChannel srcChannel = new FileInputStream(srcFilename).getChannel();
             FileChannel dstChannel = new FileOutputStream(dstFilename).getChannel()) {
        long size = srcChannel.size();
        long count = 0;
        while (count < size) {
        	// transferFrom may move fewer bytes than requested, so the loop resumes at position
        	// count with the size still remaining.
        	count += dstChannel.transferFrom(srcChannel, count, size-count);
        }
        }
    }

	@Override
	protected RemoteFileInfo getLatestRemoteFileInfo(String fileFilter)
			throws Exception {		
		String remoteDirPath = (String) connection;		
		String latestFile = getLatestLocalFile(remoteDirPath, fileFilter);
		// An empty name is the no-match sentinel, returned with size and time 0.
		if (latestFile.equals("")) {
			return new RemoteFileInfo("", 0, 0);
		}
		String fullRemoteFileName = remoteDirPath + "/" + latestFile;
		File file = new File(fullRemoteFileName);				
		return new RemoteFileInfo(latestFile, file.length(), 
				file.lastModified());
	}
	
	@Override
	protected RemoteFileInfo getLatestRemoteFileInfo(String remoteDir, 
			String fileFilter) throws Exception {
		// Changes the current directory for all later calls before doing the lookup.
		changeDir(remoteDir);
		return getLatestRemoteFileInfo(fileFilter);		
	}
	
	private String getLatestLocalFile(String localDir, String fileFilter) {
		final String prefix = getPrefix(fileFilter);		
		final String suffix = getSuffix(fileFilter);		
    	File dir = new File(localDir);
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.startsWith(prefix) && name.endsWith(suffix); 
    		}
    	};
    	String[] fileNames = dir.list(filter);    	
		return findMax(fileNames);
	}

	private String findMax(String fileNames[]) {
		// File.list returns null when the directory is missing or cannot be read, and that case is
		// treated the same as no matches.
		if (fileNames==null || fileNames.length == 0) {
			return "";
		}
		if (fileNames.length == 1) {
			return fileNames[0];
		}
    	String max = fileNames[0];
    	for (int i=1;i<fileNames.length;i++) {
    		// This is plain string order, so x_9.csv beats x_10.csv because 9 sorts after 1. Names
    		// therefore sort by time only when their timestamps have a fixed width.
    		if (fileNames[i].compareTo(max) > 0) {
    			max = fileNames[i];
    		}
    	}
    	return max;		
	}
	
	
	/**
     * Parse the name of the file and determines the last part of the 
     * file name contains the timestamp in the format suffix
     * Example: Casablanca_Load_20100315_125923.csv
     * The timestamp is is the last part before the suffix
     * 
     * @param fileFilter filter giving the prefix and suffix of the file names
     * @return info of the file with the newest timestamp in its name
     */
	
	protected RemoteFileInfo getLatestRemoteFileInfoCustomTS(String fileFilter)
	throws Exception {
		
		
		// Differs from getLatestRemoteFileInfo only in how the newest name is chosen.
		String remoteDirPath = (String) connection;		
		String latestFile = getLatestLocalFileCustomTS(remoteDirPath, fileFilter);
		if (latestFile.equals("")) {
			return new RemoteFileInfo("", 0, 0);
		}
		String fullRemoteFileName = remoteDirPath + "/" + latestFile;
		File file = new File(fullRemoteFileName);				
		return new RemoteFileInfo(latestFile, file.length(), 
				file.lastModified());
	}
	
	protected RemoteFileInfo getLatestRemoteFileInfoCustomTS(String remoteDir, 
			String fileFilter) throws Exception {
		changeDir(remoteDir);
		return getLatestRemoteFileInfoCustomTS(fileFilter);
	}
	
	private String getLatestLocalFileCustomTS(String localDir, String fileFilter) {
	
		final String prefix = getPrefix(fileFilter);		
		final String suffix = getSuffix(fileFilter);		
    	File dir = new File(localDir);
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.startsWith(prefix) && name.endsWith(suffix); 
    		}
    	};
    	String[] fileNames = dir.list(filter);
    	if (fileNames == null) {
    		return "";
    	}
     	// pick the file with the newest timestamp in its name
     	long max = 0;
     	int indMax = -1;
     	for (int i = 0; i < fileNames.length; i++) {
     		if (fileNames[i]!=null){
     			long timestamp = getTimestampLongFromFileName(fileNames[i], prefix, suffix);
     			// Only parsed values above zero can win, and on a tie the name listed first is
     			// kept.
     			if (timestamp > max) {
     				max = timestamp;
     				indMax = i;
     			} 
     		}
     	}
     	if (indMax == -1) {//no new files
     		return "";
     	}
     	return fileNames[indMax];
	}
	
	
    /**
     * Looks up one exact file name in the current directory. The result's name is the file's
     * modification time, formatted with the inherited timestampFormat, then an underscore, then
     * the file name.
     */
    @Override
	protected RemoteFileInfo getRemoteFileInfoFsTs(String filename)
			throws Exception {
    	String remoteDirPath = (String) connection;
		File dir = new File(remoteDirPath);
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.equals(filename);
    		}
    	};
    	File[] files = dir.listFiles(filter); // get a list of remote files
		if (files == null || files.length == 0) {
			return new RemoteFileInfo("", 0, 0);
		}
		long timestamp = files[0].lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
		// DateFormat.format accepts the long millisecond value as a Number.
		return new RemoteFileInfo(formatter.format(timestamp) + "_" 
				+ files[0].getName(),
				files[0].length(), timestamp);	
	}

	
	protected RemoteFileInfo getRemoteFileInfoFsTs(String remoteDir, String filename)
	throws Exception {
		changeDir(remoteDir);
		return getRemoteFileInfoFsTs(filename);
	}
	
	
	@Override
	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String fileFilter)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String remoteDir,
			String fileFilter) throws Exception {
		// The directory changes even though the one-argument form then throws
		// UnsupportedOperationException.
		changeDir(remoteDir);
		return getLatestRemoteFileInfoFsTs(fileFilter);
	}

	
	@Override
	protected RemoteFileInfo[] getRemoteFileInfo(String fileFilter) 
	throws Exception {	
		String[] prefSuff = getPrefixSuffix(fileFilter);
		final String prefix = prefSuff[0];		
		final String suffix = prefSuff[1];		
    	String remoteDirPath = (String) connection;
    	File dir = new File(remoteDirPath);
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.startsWith(prefix) && name.endsWith(suffix); 
    		}
    	};
    	// The result keeps whatever order listFiles returns; it is not sorted.
    	File[] files = dir.listFiles(filter); // create an array for files		
		if (files == null || files.length == 0) {
			// With no match, this returns a one-element array holding the empty-name sentinel, not
			// an empty array, so callers must check the name.
			return new RemoteFileInfo[] {new RemoteFileInfo("", 0, 0)};
		}
		RemoteFileInfo[] rFiles = new RemoteFileInfo[files.length];
		for (int i=0; i<files.length;i++) {
			rFiles[i] = new RemoteFileInfo(files[i].getName(), 
					files[i].length(), 
					files[i].lastModified());	
		}
		return rFiles;
	}

}
