package com.brivatec.invobroker.gateway.protocol;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.ConfigurationLoader;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Secure FTP implementation of the file transfer operations,
 * built on the j2ssh library.
 */
public class sftpClient implements FileTransferOps
{
	/** The sftp client - will do most of the work :) */
	private SftpClient sftpClient = null;	
	/** The master client socket - the start of the connection */
	private SshClient sshClient = null;	
	/** The log4j logger for the sftpClient class - must be set by the invoking
	 * object.
	 */
	private Logger log = null;
	/**
	 * Blank constructor which will set the internal logger to null.
	 */
	public sftpClient()
	{
		// The no-arg constructor leaves log null. Every method here that logs dereferences it, so
		// setLoggerRef must be called before connect, get, list, getSize or disconnect.
		log = null;
	}
/**
 * Constructor that takes in a reference to the caller's logger.
 * @param aLogger a log4j logger to be used internally to log
 * the actions of the other methods in this class.
 */
	public sftpClient(Logger aLogger)
	{
		log = aLogger;
	}
	/**
	 * Connects to the specified remote file system host using the user 
	 * credentials given.
	 * @param hostName
	 * @param user
	 * @param passwd
	 * @return a boolean truth value to indicate whether the method calling this method
	 * continues or not.
	 * @throws FileTransferException if there is an error which the method cannot handle a                                 	
	 * 							     FileTransferException is thrown. 
	 */
	public boolean connect(String hostName, String user, String passwd) 
	throws FileTransferException
	{
		// Each call builds a new SshClient and overwrites the field. An earlier session is closed
		// only if disconnect ran first.
		sshClient = new SshClient();                                            
		try
		{
			ConfigurationLoader.initialize(false);
	    	log.debug("(REMOTE) Connect to the host:" + hostName);                            
	    	sshClient.connect(hostName);
		    log.debug("(REMOTE) Attempting to verify details:" + hostName);             
    		PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();  
			pwd.setUsername(user); 
			pwd.setPassword(passwd);
			
			int result = sshClient.authenticate(pwd);             
			// COMPLETE is the authentication state for a completed login
			if (result != AuthenticationProtocolState.COMPLETE)                                              
			{                                                                                                     
	        	log.error("(REMOTE) SFTP host:" + hostName + " refused connection.");	    
			    // A refused login closes the socket and clears sshClient, so the caller gets false
			    // rather than an exception. The sftpClient field is not touched on this path.
			    sshClient.disconnect(); 
			    sshClient=null;                                                                         
			    return false;                                                                                                                                                                                                                                                               
			}                                                                                                     
			
			log.debug("(REMOTE XML) creating sftp client");   
			// The sftp channel is opened only after authentication succeeds. get, list and getSize
			// all use this field, so each needs a successful connect first.
			sftpClient = sshClient.openSftpClient();  
			log.info("Successfully created sftp connection to host " + hostName);
			return true;
		}
		catch(Exception e)
    	{
    		// Any failure, including an unreachable host, becomes a FileTransferException that
    		// keeps the original cause. The ssh session is closed and sshClient cleared in that case.
    		log.error("Error connecting to host " + hostName, e);
    		sshClient.disconnect();
    		sshClient=null;
			throw new FileTransferException(e.getMessage(), e);
    	}
	} 
	
	/**
	 * Disconnects from the remote host.
	 */   
	public void disconnect()                                                
	{
		// The ssh session is disconnected even if the sftp channel is already null or closed.
		if (null!=sftpClient && !sftpClient.isClosed())                 
		{
			try                                                                     
			{                                                                       
				sftpClient.quit();                                                 
			}
			catch(IOException io)                                                                                                        
			{
				log.error("Error closing connection", io);
			}                                                                       
			finally                                                                 
			{                                                                       
				// The field is cleared even when quit throws, so a second disconnect does nothing.
				sftpClient=null;                                                   
			}                                                                       
		}                                                                           
		if (null!=sshClient)                                                   
		{                                                                       
			sshClient.disconnect();                                             
			sshClient=null;                                                    
		}                                                                       
		
	}                                                                               
	/**
	 * This method gets a single remote file and stores it under the local
	 * file name specified.
	 * @param workingDir
	 * @param remoteFileName
	 * @param localFileName
	 * @return boolean truth value. 
	 * @throws FileTransferException
	 */
	public boolean get(String workingDir, String remoteFileName, String localFileName)
	throws FileTransferException	                   
	{
		// The method only ever returns true, because every failure is thrown instead of returned.
		boolean getOK = false;
		boolean partialGet = false;
		try
		{
			// cd changes the session's remote working directory for all later calls on this
			// connection. remoteFileName is resolved relative to it.
			sftpClient.cd(workingDir);
			log.info("(REMOTE) SFTP Getting the remote file: " + remoteFileName + " as local file " + localFileName);
			partialGet = true;                                                                                        
			sftpClient.get(remoteFileName,localFileName);                                                                  
			partialGet = false;                                                                                       
			getOK = true;                                                            
		}  
		catch(Exception e)
		{                                                           
			// Only the cause passed to the exception carries the error detail; this log line does
			// not.
			log.error("(REMOTE ) Unable to get file "+remoteFileName+ " from remote directory"+workingDir);                                         
			throw new FileTransferException(e.getMessage(), e); 		
		}	
		return getOK;	
	} 

	/**
	 * This method returns a vector of the files in the given remote
	 * working directory whose names end with the given descriptor. 
	 * @return Vector files in the remote working directory. The elements of the 
	 * vector are file names.
	 * @throws FileTransferException
	 */
	public Vector list(String remoteWorkingDir, String searchDescriptor)
	throws FileTransferException 
	{	
		SftpFile sftpfile=null;                                        
		Vector fileNames = new Vector();										    				
		List list = null; 
		String fileName = null;
		try
		{
			list = sftpClient.ls(remoteWorkingDir);
		}
		catch(Exception e)
		{
    		log.error("Error listing directory " + remoteWorkingDir, e);
			throw new FileTransferException(e.getMessage(), e);
		}
		// A null listing yields an empty Vector rather than an error.
		if(null!=list)
		{                                                                    
			Iterator e = list.listIterator();                                  
			while(e.hasNext())                                                     
			{                                                                      
				sftpfile=(SftpFile)e.next();                                     
				fileName = sftpfile.getFilename();
				// The suffix match is case-sensitive: descriptor ".xml" matches "inv.xml" but not
				// "inv.XML". A null descriptor throws NullPointerException.
				if(fileName.endsWith(searchDescriptor) )
					fileNames.add(fileName);
			}                                                                      
		}
		return fileNames;
	}
	
	/**
	 * Get the file size for the fileName parameter.
	 */
	public int getSize(String fileName)
	throws FileTransferException
	{
		// The SftpFile only supplies the name to stat. A relative name resolves against the
		// directory last set by cd in get.
		SftpFile remoteFile = new SftpFile(fileName);
		FileAttributes remoteFileAttributes;
		try
		{
			remoteFileAttributes = sftpClient.stat(remoteFile.getFilename());
	
			// intValue keeps only the low 32 bits, so a 3,221,225,472-byte file reports
			// -1,073,741,824.
			return remoteFileAttributes.getSize().intValue();
		}
		catch(Exception e)
		{                                                                       	
			log.error("Error getting file size ");                                
			throw new FileTransferException(e.getMessage(), e);		                  
		}        	
		
	}
	
	/**
	 * The new logger is used by all later calls on this instance.
	 */
	public void setLoggerRef(Logger aLog)
	{
		log = aLog;
	}

	/**
	 * Not implemented - always returns false.
	 */
	public boolean put(String[] fileToWrite, String aDestDir)
	{
		return false;
	}         

	/**
	 * Returns every entry name unfiltered, in listing order. Failures are rethrown without being
	 * logged.
	 */
	public String[] list(String aDirectory)
	throws FileTransferException 
	{
		List list = null;
		try
		{
			list = sftpClient.ls(aDirectory);
		}
		catch(Exception e)
		{
			throw new FileTransferException(e.getMessage(), e);
		}

		// The listing holds SftpFile entries, so collect their names
		String[] names = new String[list.size()];
		for (int i=0; i<names.length; ++i)
			names[i] = ((SftpFile)list.get(i)).getFilename();
		return names;
	}                                                                               
	
}
