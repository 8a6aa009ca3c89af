/*
 * Sends a local file as an email attachment over SMTP in putFile. Every other operation treats the
 * inherited connection field as a local directory path: openResourceConnection sets it to "./",
 * changeDir replaces it, and getFile, deleteRemoteFile, listFile and the file-info lookups resolve
 * names as that path plus "/" plus the name. The overloads that take a directory call changeDir
 * first, so the new path stays in place for later calls. putFile ignores that path and takes the
 * SMTP host and port from the uri, and the recipients and query id from the data set parameters.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailConnector extends FileTransferConnector{

	
	public MailConnector(URI uri) {
		super(uri);
	}

	protected boolean authenticateResourceConnection(Object aConnection) {
		return true;
	}
	protected void closeResourceConnection() {
		connection = null;
	}
	protected Object openResourceConnection() throws ConnectorException {
		connection = "./";
		return connection;
	}
	
	

	protected boolean pingFtpServer() throws Exception {
		return true;
	}

	protected void changeDir(String remoteDir) throws Exception {
		connection = remoteDir;
	}

	/**
	 * Sends the exported file by email. The uri host is the mail server,
	 * the data set schema file holds the recipient address, and the remote
	 * dir path either contains "queryid" or holds the subject.
	 */
	private String mailServer = "localhost"; 
	private String recipient= "alarm.recipient@mailhost.example";
	private InternetAddress[] alarmRecipientAddress;

	/**
	 * The uri host is used as the SMTP server and the sender domain. The data set schema file
	 * field supplies the recipients. Send failures are logged and rethrown, so the caller sees the
	 * delivery fail.
	 */
	protected boolean putFile(String localFileName, String remoteDirPath, String remoteFileName)
	throws Exception {
		log.debug("MailConnector.putFile enter " +localFileName+" "+ remoteDirPath+" "+ remoteFileName);
		
    	System.out.println("MailConnector.putFile enter " +localFileName+" "+ remoteDirPath+" "+ remoteFileName);
    	log.info("MailConnector.putFile enter " +localFileName+" "+ remoteDirPath+" "+ remoteFileName);
    	
    	// The uri host both selects the SMTP server and forms the sender domain on the next line.
    	// A uri without a host yields null, and putting that null into the properties below throws
    	// inside the try.
    	mailServer = uri.getHost();
    	System.out.println("Mail Server "+mailServer);
    	
    	String from = "Concert@"+mailServer;
		DataSetParams dp = getDsMO().getDataSetParams();
		
		recipient = dp.getDataSetSchemaFile();
		
		// The lower-cased schema field has every occurrence of the words quoted, header and
		// freeform removed and is then trimmed, so "Header" followed by a space and a recipient
		// list leaves just the list. The lower-casing also applies to the addresses themselves.
		recipient=recipient.toLowerCase().replace("quoted", "").replace("header", "").replace("freeform", "").trim();
		System.out.println("Recipient: "+recipient);
		
		String queryId = dp.getDsaId();
		log.info("MailConnector.putFile info " +mailServer+" "+ recipient+" "+ queryId);
		
		try{
		    // These are the JVM-wide system properties, so the SMTP host and port set here stay
		    // visible to the rest of the process after this call.
		    Properties props = System.getProperties();
		    // -- Attaching to default Session, or we could start a new one --
		    props.put("mail.smtp.host", mailServer);
		    // URI.getPort returns -1 when no port is given, which falls back to 25. For example, a
		    // uri with port 2525 stores "2525" and one without a port stores "25".
		    props.put("mail.smtp.port", String.valueOf(uri.getPort() > 0 ? uri.getPort() : 25));
		    Session session = Session.getDefaultInstance(props, null);

		    // -- Create an Internet mail msg --
		    MimeMessage message = new MimeMessage(session);

		    message.setFrom(new InternetAddress(from));
		    // With strict set to false, parse accepts a comma-separated list, so one schema field
		    // can name several TO recipients.
		    message.addRecipients(Message.RecipientType.TO,
				  InternetAddress.parse(recipient, false));
		    // The "queryid" match is case-insensitive and can be anywhere in the path. Otherwise
		    // the first character is dropped and '+' becomes a space, so "/Daily+Export" gives
		    // "Daily Export". An empty path throws, and the catch below logs and rethrows it.
		    if(remoteDirPath.toLowerCase().contains("queryid"))
		    	message.setSubject("Concert Export: "+queryId);
		    else message.setSubject(remoteDirPath.substring(1).replace('+', ' '));

		    message.setText("Concert Export: "+ queryId+" \n");

		    // The multipart holds the text part first and the file second, and it becomes the
		    // message content below.
		    MimeBodyPart messageBodyPart = new MimeBodyPart();
		    messageBodyPart.setText("Concert Export: "+queryId+" \n");
		    
		    MimeMultipart multipart = new MimeMultipart();
		    multipart.addBodyPart(messageBodyPart);
		    messageBodyPart = new MimeBodyPart();
		    // FileDataSource opens localFileName only when the message is written out during
		    // Transport.send, so a missing file fails there and not at this line.
		    FileDataSource source = new FileDataSource(localFileName);
		    messageBodyPart.setDataHandler(new DataHandler(source));
		    messageBodyPart.setFileName(remoteFileName);
		    multipart.addBodyPart(messageBodyPart);
		    message.setContent(multipart);

		    Transport.send(message);
		    	
		}catch ( Exception e ){
		    System.out.println ("Error while sending email "+e);
		    log.error("Error while sending email ", e);
		    throw e;
		}
		
		return true;
		
	}

	/**
	 * Copies the connection path plus "/" plus remoteFileName to localFileName, so it reads from
	 * whatever directory the last changeDir or openResourceConnection set.
	 */
	protected void getFile(String remoteFileName, String localFileName)	throws Exception {
		log.info("LftpConnector.getFile enter remote: " + remoteFileName+" local: "+localFileName);
		String fullRemoteFileName = (String)connection +"/"+remoteFileName;
		copyFile(fullRemoteFileName, localFileName);
	}				

	/**
	 * Makes remoteDirPath the current connection path, then copies the file to remoteDirPath plus
	 * "/" plus remoteFileName, overwriting any file already there.
	 */
	protected boolean putFile2(String localFileName, String remoteDirPath, String remoteFileName)
	throws Exception {
		log.debug(
			"LftpPConnector.putFile enter " +localFileName+" "+ remoteDirPath+" "+ remoteFileName);
		changeDir(remoteDirPath);
		String fullRemoteFileName = remoteDirPath +"/"+remoteFileName;
		copyFile( localFileName,fullRemoteFileName);
		return true;
	}

	protected void deleteRemoteFile(String fileName)
	throws ConnectorException {
		String fullRemoteFileName = (String)connection +"/"+fileName;
		File file = new File(fullRemoteFileName);
		// File.delete returns false both when the file is absent and when it cannot be removed,
		// and either case becomes a ConnectorException.
		boolean success = file.delete();
		if (!success) {	// Deletion failed		
			String msg = "LftpPConnector.deleteRemoteFile failed " + fullRemoteFileName;
			log.error(msg);
			throw new ConnectorException(msg);
		}	
	}

	protected RemoteFileInfo listFile(String fileName) throws Exception{
		String fullRemoteFileName = (String)connection +"/"+fileName;
		File file = new File(fullRemoteFileName);
		// For a file that does not exist, File.length and lastModified both return 0, so the
		// result carries the name with size and time 0 rather than failing.
		return new RemoteFileInfo(fileName, file.length(), file.lastModified());
	}
	
	private void copyFile(String srcFilename, String dstFilename)
	throws Exception{
		FileChannel srcChannel = new FileInputStream(srcFilename).getChannel();
		try {
			FileChannel dstChannel = new FileOutputStream(dstFilename).getChannel();
			try {
				long size = srcChannel.size();
				long pos = 0;
				// transferFrom may move fewer bytes than asked, so the loop advances pos by each
				// count. A count of 0 or less ends the loop rather than repeating the call without
				// progress.
				while (pos < size) {
					long n = dstChannel.transferFrom(srcChannel, pos, size - pos);
					if (n <= 0) break;
					pos += n;
				}
			} finally {
				dstChannel.close();
			}
		} finally {
			srcChannel.close();
		}
	}

	protected RemoteFileInfo getLatestRemoteFileInfo(String fileFilter)
	throws Exception {
		String remoteDirPath = (String)connection;
		String latestFile = getLatestLocalFile(remoteDirPath, fileFilter);
		// When no file matches, the result has an empty name and zero size and time rather than
		// null, so callers must check the name.
		if (latestFile.equals("")) return new RemoteFileInfo("", 0, 0);		

		String fullRemoteFileName = remoteDirPath +"/"+latestFile;
		File file = new File(fullRemoteFileName);
		return new RemoteFileInfo(latestFile, file.length(), file.lastModified());
	}

	protected RemoteFileInfo getLatestRemoteFileInfo(String remoteDir, String fileFilter)
	throws Exception {
		changeDir(remoteDir);
		return getLatestRemoteFileInfo(fileFilter);
	}	

	private String getLatestLocalFile(String localDir, final String fileFilter) {
		final String prefix = this.getPrefix(fileFilter);
		final String suffix = this.getSuffix(fileFilter);
		File dir = new File(localDir);
		
		FilenameFilter filter = new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	return name.startsWith(prefix) && name.endsWith(suffix);
		    }
		};
		String fileNames[] = dir.list(filter);
		
		return findMax(fileNames);
	}

	/**
	 * Picks the lexicographically greatest name, so numbered names sort in time order only at a
	 * fixed width: "rep_010" beats "rep_002", but "rep_9" beats "rep_10". A null from File.list,
	 * which happens for a missing directory, is handled like no match.
	 */
	private String findMax(String[] fileNames) {
		if (fileNames == null || fileNames.length == 0) return "";
		if (fileNames.length == 1) return fileNames[0];
		
		String max = fileNames[0];
		for (int i = 1; i<fileNames.length; i++) {
			if (fileNames[i].compareTo(max) > 0) max = fileNames[i];
		}		
		return max;
	}
	
	protected RemoteFileInfo getRemoteFileInfoFsTs(String filename)
	throws Exception {
		String remoteDirPath = (String)connection;
		File dir = new File(remoteDirPath);
		
		FilenameFilter filter = new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	return name.equals( filename);
		    }
		};
		// Only an entry whose name equals filename passes, so at most one file comes back. A
		// missing directory makes listFiles return null, which is handled like no match.
		File[] files = dir.listFiles(filter);
		if(files == null || files.length == 0) 
			return new RemoteFileInfo("", 0, 0);
		return new RemoteFileInfo(files[0].getName(), files[0].length(), files[0].lastModified());
	}
	

	protected RemoteFileInfo getRemoteFileInfoFsTs(String remoteDir, String filename)
	throws Exception {
		changeDir(remoteDir);
		return getRemoteFileInfoFsTs(filename);
	}	
	
	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String fileFilter)
	throws Exception {
		throw new UnsupportedOperationException();
	}

	protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String remoteDir, String fileFilter)
	throws Exception {
		changeDir(remoteDir);
		return getLatestRemoteFileInfoFsTs(fileFilter);
	}	
	
	/**
	 * Unlike the latest-file lookups, this splits the filter with getPrefixSuffix and returns
	 * every match in the order listFiles gives, unsorted.
	 */
	protected RemoteFileInfo[] getRemoteFileInfo(String fileFilter)
	throws Exception {
		String [] prefSuff =  this.getPrefixSuffix(fileFilter);
		final String prefix = prefSuff[0];
		final String suffix = prefSuff[1];

		String remoteDirPath = (String)connection;
		File dir = new File(remoteDirPath);
		
		FilenameFilter filter = new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	return name.startsWith(prefix) && name.endsWith(suffix);
		    }
		};
		File[] files = dir.listFiles(filter);
		// An empty result is a one-element array holding the empty placeholder, not an empty
		// array, so callers see length 1 even when nothing matched.
		if (files == null || files.length == 0) 
			return new RemoteFileInfo[]{ new RemoteFileInfo("", 0, 0)};
		
		RemoteFileInfo [] rFiles = new RemoteFileInfo[files.length];
		for(int i=0; i<files.length; i++)
			rFiles[i] = new RemoteFileInfo(files[i].getName(), files[i].length(), files[i].lastModified());
		return rFiles;
	}


}
