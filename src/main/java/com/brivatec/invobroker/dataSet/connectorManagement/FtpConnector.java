package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.mBeans.FaultManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A connector to a remote data source via FTP
 */
public class FtpConnector extends FileTransferConnector
{

	/**
	 * Constructor only
	 * @param uri
	 */
	public FtpConnector(URI uri)
	{
		super(uri);
	}

	/**
	 * Authenticates the connection; returns true if the login succeeds
	 */
	@Override
	protected boolean authenticateResourceConnection(Object aconnection)
	{
		log.debug("FTPConnector Authenticate: begin");
		String userInf = uri.getUserInfo();
		// The user info must have the form "user:password", split at the first colon. For example,
		// "bob:a:b" gives user "bob" and password "a:b". Missing user info or a missing colon
		// throws here, and openResourceConnection turns that into a ConnectorException.
		String user = userInf.substring(0, userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":") + 1);
		// Only the user name is logged, never the password.
		log.debug("Authenticate: username:" + user);
		FTPClient ftpClient = (FTPClient) aconnection;
		try
		{
			if (!ftpClient.login(user, passwd))
			{
				log.debug("FTPConnector Authenticate: login failed with uname and password");
				log.error("FTP login failed: " + user + "@" + uri.getHost());
				return false;
			}
		}
		catch (Exception e)
		{
			log.error("FTPConnector Authenticate: " + e.toString());
			return false;
		}
				
		log.debug("FTPConnector Authenticate: OK");
		return true;
	}

	/**
	 * Closes the connection to the FTP server
	 */
	@Override
	protected void closeResourceConnection()
	{
		FTPClient ftpClient = (FTPClient) connection;
		if (ftpClient != null && ftpClient.isConnected())
		{
			try
			{
				// If logout fails, the finally block still disconnects the socket.
				ftpClient.logout(); //logout + disconnect
			}
			catch (Exception e)
			{
				log.error("FTPConnector.closeResourceConnection logout " + e);
			}
			finally
			{
				try
				{
					ftpClient.disconnect();
				}
				catch (Exception e)
				{
					log.error("FTPConnector.closeResourceConnection disconnect " + e);
				}
			}
			ftpClient = null;
		}
		else
		{
			// This is reached when retireConnection runs without an open connection.
			log.error("FTPConnector.closeResourceConnection: ftpClient is not connected");
		}
	}

	/**
	 * Opens the connection to the FTP server
	 * @return obtained ftpClient connection if successful
	 * @throws ConnectorException
	 */
	@Override
	protected Object openResourceConnection() throws ConnectorException
	{
		log.debug("FTPConnector Attmept to open ftp resource connection to uri: " + uri);
		String alarmAdditionalInfo = null;
		// An existing client is reused. If it is still connected, it is disconnected first so that
		// connect starts from a clean state.
		FTPClient ftpClient = connection==null? new FTPClient(): (FTPClient) connection;
		try
		{
			if(ftpClient.isConnected())
			{
				log.info("FTPConnector.openResourceConnection already connected");
				ftpClient.disconnect();
				log.info("FTPConnector.openResourceConnection disconnect() ok");
			}
			String hostName = uri.getHost();
			log.debug("FTPConnector Call connect to the hostname:" + hostName);
			ftpClient.connect(hostName, uri.getPort() > 0 ? uri.getPort() : ftpClient.getDefaultPort());
			int reply = ftpClient.getReplyCode();
			log.debug("FTPConnector Reply code from connection:" + reply);
			// A positive completion reply is a 2xx code. Anything else is treated as a refused
			// connection.
			if (!FTPReply.isPositiveCompletion(reply))
			{
				log.error("FTPConnector Bad connection - disconnect");
				alarmAdditionalInfo = "bad connection, ftp server reply code: "+ reply;
				ftpClient.disconnect();
				// Null marks the failure. The check after the try block raises the alarm with the
				// collected detail.
				ftpClient = null;
			}
			else
			{
				log.debug("FTPConnector Authenticate....");
				if (!authenticateResourceConnection(ftpClient))
				{
					//authentication error
					log.error("FTPConnector Bad authentication - logout & disconnect");
					alarmAdditionalInfo = "authentication error";
					// The session is logged out before the socket is closed.
					ftpClient.logout();
					ftpClient.disconnect();
					ftpClient = null;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including a bad user info string, raises an FTP_FAILURE alarm and is
			// wrapped in a ConnectorException. getFdn needs dsMo or a set FDN at this point.
			if (ftpClient != null && ftpClient.isConnected())
			{
				try
				{
					ftpClient.disconnect();
				}
				catch (Exception de)
				{
					log.error("FTPConnector.openResourceConnection disconnect " + de);
				}
			}
			FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE,
					"open connection error " + e.getMessage() + (alarmAdditionalInfo==null?"":(" " + alarmAdditionalInfo)) + " " + uri.getHost()	);
			log.error("FTPConnector Problem setting up the connection:" + e.toString());
			throw new ConnectorException(e);
		}
		
		// This covers a bad reply or a failed login that did not throw.
		if(ftpClient == null)
		{
			FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, 
							alarmAdditionalInfo + " " + uri.getHost());
			throw new ConnectorException("ftp replay or authentication problem");
		}

		log.debug("FTPConnector Connection setup: OK");
	
		// A successful open clears any earlier FTP failure alarm for this data set.
		FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);
		
		// The client is stored here because every later FTP helper casts the connection field back
		// to FTPClient.
		connection = ftpClient;
		return ftpClient;
	}
	
	
	/**
	 * Gets meta-info for a file by the file's name
	 */
	@Override
	protected RemoteFileInfo listFile(String fileName) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		FTPFile[] file = ftpClient.listFiles(fileName);
		// The listing must return at least one entry. An empty listing makes file[0] throw
		// ArrayIndexOutOfBoundsException.
		return new RemoteFileInfo(fileName, file[0].getSize(), file[0].getTimestamp().getTimeInMillis());
	}

	/**
	 * Changes a directory to the specified one
	 */
	@Override
	protected void changeDir(String remoteDir) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		ftpClient.changeWorkingDirectory(remoteDir);
		// Every change of directory also switches the transfer type to ASCII, so later transfers
		// through this client use ASCII mode.
		ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
	}

	/**
	 * Gets the remote file and stores it under the specified local name
	 */
	@Override
	protected void getFile(String remoteFileName, String localFileName) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		FileOutputStream output = new FileOutputStream(localFileName);
		boolean ok;
		try
		{
			ok = ftpClient.retrieveFile(remoteFileName, output);
		}
		finally
		{
			output.close();
		}
		if (!ok)
		{
			new File(localFileName).delete();
			throw new ConnectorException("FTP download failed: " + remoteFileName);
		}
	}

	/**
	 * Puts a file: stores a local name's file to the remote path under remote name
	 */
	@Override
	protected boolean putFile(String localFileName,
			String remoteDirPath,
			String remoteFileName)
			throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		if (!ftpClient.changeWorkingDirectory(remoteDirPath))
		{
			log.error("FTPConnector.putFile cannot change directory to " + remoteDirPath);
			throw new ConnectorException("FTP cannot change directory to " + remoteDirPath);
		}
		ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
		InputStream dataInput = new FileInputStream(localFileName);
		// False means the server refused the upload, and the caller gets that result.
		boolean ftpPutOk;
		try
		{
			ftpPutOk = ftpClient.storeFile(remoteFileName, dataInput);
		}
		finally
		{
			dataInput.close();
		}
		return ftpPutOk;
	}


	/**
	 * Deletes a remote file by its name 
	 */
	@Override
	protected void deleteRemoteFile(String fileName) throws ConnectorException
	{
		FTPClient ftpClient = (FTPClient) connection;
		boolean deleted;
		try
		{
			deleted = ftpClient.deleteFile(fileName);
		}
		catch (Exception e)
		{
			log.error("FTPCOnnector.deleteRemoteFile " + e.toString());
			throw new ConnectorException(e);
		}
		if (!deleted)
		{
			log.error("FTPCOnnector.deleteRemoteFile failed for " + fileName);
			throw new ConnectorException("FTP delete failed: " + fileName);
		}
	}

	/**
	 *  Implementing of connection health checking
	 *  Checks the server if it is available	
	 */
    protected boolean pingFtpServer() throws Exception
    {
    	FTPClient client = (FTPClient) connection;
		// This is true only when the server answers NOOP with a positive reply.
		return client.sendNoOp();
    }
    
    /**
     * Returns a latest file and its meta-information for the specified remote file filter
     */
    protected RemoteFileInfo getLatestRemoteFileInfo(String fileFilter) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		 String[] prefSuff = getPrefixSuffix(fileFilter);
		 FTPFile[] files = ftpClient.listFiles();
		 return findMaxInfo(files, prefSuff[0], prefSuff[1]);
	}
	/**
	 * Returns a latest file and its meta-information for the specified remote path and file filter
	 */
	protected RemoteFileInfo getLatestRemoteFileInfo(String remoteDir, String fileFilter) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		ftpClient.changeWorkingDirectory(remoteDir);
		ftpClient.setFileType(FTP.ASCII_FILE_TYPE);

		 String[] prefSuff = getPrefixSuffix(fileFilter);
		 FTPFile[] files = ftpClient.listFiles();
		 return findMaxInfo(files, prefSuff[0], prefSuff[1]);
	}

	/**
	 * Finds latest file from the files array using the specified prefix and suffix
	 * @param files array of FTP files
	 * @param prefix
	 * @param suffix
	 * @return latest file and its meta-information
	 */
	protected RemoteFileInfo findMaxInfo(FTPFile[] files, String prefix, String suffix)
	{
		if ((files == null) || (files.length == 0))
		{
			return  new RemoteFileInfo("", 0, 0); 
		}
		// compare long timestamps rather than Date objects
		long max = 0;
		int indMax = -1;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i] == null) continue;
			long timestamp = getTimestampLongFromFileName(files[i].getName(), prefix, suffix);
			if (timestamp > max)
			{
				max = timestamp;
				indMax = i;
			}
		}
		if (indMax == -1){
			return  new RemoteFileInfo("", 0, 0);
		}
		// The returned time is the server listing timestamp, not the one parsed from the name.
		return  new RemoteFileInfo(files[indMax].getName(), 
				files[indMax].getSize(),
				files[indMax].getTimestamp().getTimeInMillis());
	}

	/**
	 * Returns file's meta-information by file's name prepended by its timestamp
	 * @param filename file's name
	 * @return file's RemoteFileInfo structure
	 */
	protected RemoteFileInfo getRemoteFileInfoFsTs(String filename) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		FTPFile[] files = ftpClient.listFiles();
		return findInfoFsTs(files, filename);
	}

	/**
	 * Returns file's meta-information by file's name prepended by its timestamp
	 * when a file has to be found in a specified directory
	 * @param remoteDir the remote directory
	 * @param filename file's name
	 * @return file's RemoteFileInfo structure
	 */
	protected RemoteFileInfo getRemoteFileInfoFsTs(String remoteDir, String filename) throws Exception
	{
		changeDir(remoteDir);
		return getRemoteFileInfoFsTs(filename);

	}
	
	/**
	 * Finds file which equals to the specified filename and return its meta-information
	 * @param files array of FTP files
	 * @param filename
	 * @return the matching file and its meta-information
	 */
	protected RemoteFileInfo findInfoFsTs(FTPFile[] files, String filename)
	{
		if ((files == null) || (files.length == 0))
		{
			return  new RemoteFileInfo("", 0, 0); 
		}
		int i = 0;
		while (i < files.length) {
			// The name must match exactly, including case, and the first match wins.
			if ((files[i] != null) && (files[i].getName().equals(filename))){
				break;
			}
			i++;
		}
		if (i == files.length) {
			return  new RemoteFileInfo("", 0, 0); 
		}
		long timestamp = files[i].getTimestamp().getTimeInMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
	
		// The reported name is the server timestamp, formatted with timestampFormat, followed by
		// "_" and the real file name.
		return  new RemoteFileInfo(formatter.format(timestamp) + "_" + files[i].getName(), 
				files[i].getSize(),
				timestamp);
	}
	
	/**
	 * Returns a latest file and its meta-information for the specified remote file filter 
	 * prepended by its timestamp
	 */
	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String fileFilter) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		 String[] prefSuff = getPrefixSuffix(fileFilter);
		 FTPFile[] files = ftpClient.listFiles();
		 return findMaxInfoFsTs(files, prefSuff[0], prefSuff[1]);
	}
	/**
	 * Returns a latest file and its meta-information for the specified remote path and file filter 
	 * prepended by its timestamp
	 */
	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String remoteDir, String fileFilter) throws Exception
	{
		changeDir(remoteDir);
		return getLatestRemoteFileInfoFsTs(fileFilter);
	}

	/**
	 * Finds latest file from the files array using the specified prefix and suffix
	 * and return the latest file's meta-information prepended by its timestamp
	 * @param files array of FTP files
	 * @param prefix
	 * @param suffix
	 * @return latest file and its meta-information
	 */
	protected RemoteFileInfo findMaxInfoFsTs(FTPFile[] files, String prefix, String suffix)
	{
		if ((files == null) || (files.length == 0))
		{
			return  new RemoteFileInfo("", 0, 0); 
		}
		// compare long timestamps rather than Date objects
		long max = 0;
		int indMax = -1;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i] == null) continue;
			// This method filters by name pattern and ranks by server timestamp, unlike
			// findMaxInfo, which ranks by the timestamp in the name.
			if (!isNameMatched(files[i].getName(), prefix, suffix)){
				continue;
			}
			// Files timestamped at or before the epoch are never selected, because max starts at
			// 0.
			long timestamp = files[i].getTimestamp().getTimeInMillis();
			if (timestamp > max)
			{
				max = timestamp;
				indMax = i;
			}
		}
		if (indMax == -1){
			return  new RemoteFileInfo("", 0, 0);
		}
		SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);	
		return  new RemoteFileInfo(formatter.format(max) + "_" + files[indMax].getName(), 
				files[indMax].getSize(),
				max);
	}

	/**
	 * Returns the files' list meta-information for the FTP remote path specified by the file filter
	 */
	@Override
	protected RemoteFileInfo[] getRemoteFileInfo(String fileFilter) throws Exception {
		FTPClient ftpClient = (FTPClient) connection;
		 String[] prefSuff = getPrefixSuffix(fileFilter);
		 FTPFile[] files = ftpClient.listFiles();
		 
		 return getInfo(files, prefSuff[0], prefSuff[1]);
	}
	

	/**
	 * Fills the files' list meta-information for the FTP remote path 
	 */
	protected RemoteFileInfo[] getInfo(FTPFile[] files, String prefix, String suffix)
	{
		ArrayList filteredFiles = new ArrayList(); 
		long timestamp;
		for (FTPFile file : files)
		{
			if (file == null) continue;
			timestamp = getTimestampLongFromFileName(file.getName(), prefix,  suffix);
			// Only names that yield a positive timestamp are kept.
			if (timestamp > 0) {
				filteredFiles.add(new RemoteFileInfo(file.getName(), 
						file.getSize(), timestamp));
			}
		}
		return (RemoteFileInfo[]) filteredFiles.toArray(new RemoteFileInfo[0]);
	}
	
	/**
	 * Returns the files' list for the FTP remote path specified by the file filter
	 */
	protected String[] listFileNames(String fileFilter) throws Exception
		{
			FTPClient ftpClient = (FTPClient) connection;
			// The filter is sent to the server, so how it is matched depends on the server.
			return ftpClient.listNames(fileFilter);
			
		}
	/**
	 * Returns the list of all files in the remote directory
	 */
	protected String[] listFileNames() throws Exception
		{
			FTPClient ftpClient = (FTPClient) connection;
			return ftpClient.listNames();
		}
		

	/**
	 * Returns the latest remote file matching the file filter,
	 * prepended by its timestamp
	 */
	protected String getLatestRemoteFileTC(String fileFilter) throws Exception
	{
		FTPClient ftpClient = (FTPClient) connection;
		 // The filter is sent to the server. getLatestRemoteFileTCNoGlob lists everything and
		 // filters locally instead.
		 FTPFile[] files = ftpClient.listFiles(fileFilter);
		 return findMax(files);
	}
	
	/**
	 * Returns the LATEST file among remote files which
	 * satisfies the imsURI file-name pattern; all files of the
	 * remote directory are listed and filtered locally
	 * @param fileFilter
	 * @return the LATEST file among remote files which
	 * satisfies the imsURI file-name pattern 
	 * @throws Exception
	 */
	protected String getLatestRemoteFileTCNoGlob(String fileFilter)
			throws Exception {
		FTPClient ftpClient = (FTPClient) connection;
		FTPFile[] files = ftpClient.listFiles();
		return findMax(files, fileFilter);
	}

	/**
	 * Finds latest file from the files array and returns its name
	 * prepended by its timestamp
	 */
	private String findMax(FTPFile[] files){
		if ((files == null) || (files.length == 0)){
			return ""; 
		}
		// Starting from the epoch excludes files with earlier timestamps. The comparison is
		// strict, so on a tie the first file listed is kept.
		Date max = new Date(0);
		int indMax = -1;
		for (int i = 0; i < files.length; i++){
			if (files[i] == null) continue;
			Date timestamp = files[i].getTimestamp().getTime();
			if (timestamp.compareTo(max) > 0){
				max = timestamp;
				indMax = i;
			}
		}
		if (indMax == -1){
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);	
		return formatter.format(max) + "_" + files[indMax].getName();
	}
	
	/**
	 * Finds latest file from the files array which 
	 * satisfies the imsURI file-name pattern
	 * @param files
	 * @param fileFilter
	 * @return
	 */
	private String findMax(FTPFile[] files, String fileFilter) {
		if ((files == null) || (files.length == 0)) {
			return "";
		}
		// Names are filtered by the prefix and suffix taken from the imsURI file filter before
		// they are ranked by server timestamp.
		String[] prefSuff = getPrefixSuffix(fileFilter);
		Date max = new Date(0);
		int indMax = -1;
		for (int i = 0; i < files.length; i++) {
			if (files[i] == null){continue;}
			if (isNameMatched(files[i].getName(), prefSuff[0], prefSuff[1]))
			{
				Date timestamp = files[i].getTimestamp().getTime();
				if (timestamp.compareTo(max) > 0) {
					max = timestamp;
					indMax = i;
				}
			}
		}
		if (indMax == -1) {
			return "";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
			return formatter.format(max) + "_" + files[indMax].getName();
		}
	}

}
