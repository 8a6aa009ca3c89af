package com.brivatec.invobroker.gateway.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * Used to put, query, or retrieve files using FTP
 * 
 */
public class ftpClient implements FileTransferOps
{
	/**
	 * Null until connect succeeds, and again after disconnect or a failed connect. The transfer
	 * methods dereference it without checking.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Must be set through the constructor or setLoggerRef before connect, because every method
	 * logs without a null check.
	 */
	private Logger log;
		
	public ftpClient()
	{
	}

	public ftpClient(Logger log)
	{
		this.log = log;
	}
	
	/**
	 * Connect and log in to the FTP server
	 * @param hostName - The host name or IP address
	 * used to connect to the FTP host
	 * @param user - The username to authenticate
	 * with
	 * @param passwd - The password used for
	 * authentication
	 */
	public boolean connect(String hostName, 
	                       String user, 
	                       String passwd) throws FileTransferException
	{
		ftpClient = new FTPClient();
        int reply;
		
		try
		{
	       log.debug("(REMOTE) Connect to the host:"+ hostName);
	       ftpClient.connect(hostName);
	       // connect() returns once the socket opens, even if the server then refuses. Only the
	       // reply code shows acceptance.
	       reply = ftpClient.getReplyCode();
	       if(!FTPReply.isPositiveCompletion(reply)){
	            
                log.error("(REMOTE) FTP host:" + hostName + " refused connection.");
                ftpClient.disconnect();
                ftpClient = null;
                return false;
            } else {
                log.debug("(REMOTE) Attempting to login now...");
                
                //login to the server
                if (!ftpClient.login(user, passwd))
                {
                    log.error("(REMOTE) Login FAILED on host:" + hostName + " with username:" + user);
                    // The field is cleared on failure, so a later disconnect() does nothing.
                    ftpClient.logout();
                    ftpClient.disconnect();
                    ftpClient = null;
                    return false; 
                }
                else
                {
                    log.debug("(REMOTE XML) Successfully created ftp client");
                    return true;
                }   
            }
	       
    } catch (Exception e)
    {
      log.error( "Error connecting to host " + hostName, e);
      throw new FileTransferException(e.getMessage(), e);
    }
 
}
	/**
	 * Strips any directory part, and '/' takes precedence over '\'. Examples: "out/a.xml" gives
	 * "a.xml", "C:\out\a.xml" gives "a.xml", and "a.xml" is returned unchanged with a warning.
	 */
	protected String getRelativeFileName(String theMostRecentDataFileName)
	{
		String relativeFileName = theMostRecentDataFileName;
		//pull out any directory components from the file name
		int fileNameIndex = theMostRecentDataFileName.lastIndexOf("/");
		int fileNameIndexWin = theMostRecentDataFileName.lastIndexOf("\\");


		if (-1 != fileNameIndex)
		{
			relativeFileName = theMostRecentDataFileName.substring(fileNameIndex + 1);
		}
		else if (-1 != fileNameIndexWin)
		{
			log.warn("(REMOTE) String class has failed to detect the presence of \"/\" in " +
			theMostRecentDataFileName);
			relativeFileName = theMostRecentDataFileName.substring(fileNameIndexWin + 1);
		}
		else
		{
			log.warn("(REMOTE) String class has failed to detect the presence of either \"/\" " +
			"or \"/\" in " + theMostRecentDataFileName);
		}
		return relativeFileName;
	}

	/**
	* Disconnect from the FTP server
	* by closing the session if one
	* currently exists 
	*/
	public void disconnect()
	{
		// Does nothing before connect or after a previous disconnect, so it can be called
		// repeatedly.
		if (null != ftpClient && ftpClient.isConnected())
		{
			try 
			{
				ftpClient.logout();
				ftpClient.disconnect();
			}
			catch (Exception e)
			{
				log.error("Error closing connection", e);
			}
			finally
			{
				// Cleared even when logout or disconnect throws.
				ftpClient = null;
			}
        }	
    }
		
	/**
	* Writes the data associated with the remote file of the name 
	* specified by the remoteFileName parameter onto the local file
	* system using the name specified by the localFileName parameter.
	* If the operation was completed without errors, then true is returned
	* @param workingDir the remote directory holding the file
	* @param remoteFileName the name of the file on the remote file server
	* @param localFileName the name to name the file as it is put
	* onto the local file system
	*/
	public boolean get(String workingDir, String remoteFileName, String localFileName) 
	throws FileTransferException		
	{
		boolean getOK = false;
        FileOutputStream output = null;
		try
		{
		    //go to the remote data dir. 
            ftpClient.changeWorkingDirectory(workingDir);
		    log.info("(REMOTE) FTP Getting the remote file: " + remoteFileName + " as local file " + localFileName);
            // ASCII mode lets the server and client convert line endings, which suits text files.
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
			output = new FileOutputStream(localFileName);
			// getOK reports the boolean returned by retrieveFile.
			getOK = ftpClient.retrieveFile(remoteFileName, output);
		}
		
		catch (Exception e)
		{
			log.error("(REMOTE ) Unable to get file " + remoteFileName + " from remote directory" + workingDir);
			throw new FileTransferException(e.getMessage(), e);
        }
		finally
		{
			if (null != output)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					log.error("Error closing local file " + localFileName, e);
				}
			}
		}
		if (!getOK)
		{
			new File(localFileName).delete();
		}
        
        return getOK;
    }
		
	/**
	* Returns a list of filenames in the specified
	* remote working directory filtered according
	* to the specified filter parameter
	* @param workingDir the name of the remote
	* directory to get a listing of
	* @param filter the name of the filter used 
	* to scan for specific files in the
	* remote directory (e.g.,all files
	* with the ".xml" extension)
	* @return all the files in the remote directory that match
	* the filter.
	*/
    public Vector list(String workingDir, String filter) throws FileTransferException
		{	
        String[] list = null;
		Vector fileNames = new Vector();
        try
			{
              list = ftpClient.listNames(workingDir);
            }
			  catch (Exception e)
			  {
 				throw new FileTransferException(e.getMessage(), e); 
			  }

        // Commons Net returns null when no listing could be obtained. That case yields an empty
        // vector.
        if (null != list)
        {
	        for( int i=0; i < list.length; i++)
            {
                // The filter is a case-sensitive suffix match, and an empty filter matches every
                // name.
                if(list[i].endsWith(filter)){
                    fileNames.add(list[i]);
                }
            }
        }

    	return fileNames;
    }
	
	
	/**
	 * Returns a string array containing all the file names found in the
	 * remote directory specified.
	 * @return Returns a string array containing all the names of files in a
	 * remote directory.
	 */
	public String[] list(String workingDir) throws FileTransferException
	{	
		String[] list = null;
		try
		{
			list = ftpClient.listNames(workingDir);
		}
		catch (Exception e)
		{
			throw new FileTransferException(e.getMessage(), e); 
		}
		
		// May be null when the server gave no listing.
		return list;
	}
	
	
	  /**
	  * Implemented method for interface. 
      * @return Size in bytes of the file specified by the name
      * parameter.
	  */
	 public int getSize(String fileName) throws FileTransferException
	 {
            FTPFile remoteFile = new FTPFile();
            remoteFile.setName(fileName);
            
            try
            {   
                  FTPFile[] remoteFiles = ftpClient.listFiles(fileName);
                  // Returns 0 when nothing matches. The cast truncates sizes above 2147483647
                  // bytes; for example, 3000000000 becomes -1294967296.
                  return remoteFiles.length > 0 ? (int) remoteFiles[0].getSize() : 0;
             } catch (Exception e)
             {
                  log.error("Error getting file size ");
                  throw new FileTransferException(e.getMessage(), e);
             }
     }   

	  /**
	  * This method can put multiple files
	  */
	 public boolean put(String[] fileNames, String remoteDir) throws Exception
	 {
	     boolean succeeded = false;
	     try 
	     {
	         //go to the remote data dir. 
             if (!ftpClient.changeWorkingDirectory(remoteDir))
             {
                 log.error("Unable to change to remote directory " + remoteDir);
                 return false;
             }
             log.debug("Successfully changed to remote directory " + remoteDir);
		 
			 for(int i=0; i < fileNames.length; i++)
	    	 {
                 ftpClient.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
	    		 InputStream dataInput = new FileInputStream(fileNames[i]);  
	    		 // succeeded is true only if every file was stored, and an empty array returns false.
	    		 // Each file is stored under its base name in remoteDir.
	    		 try
	    		 {
	    			 succeeded = ftpClient.storeFile(this.getRelativeFileName(fileNames[i]), dataInput) && (i == 0 || succeeded);
	    		 }
	    		 finally
	    		 {
	    			 dataInput.close();
	    		 }
	    	 }    
	     }
	     
	     catch (Exception e)
	     {
	       throw new FileTransferException(e.getMessage(), e);
	     }	
	     
	     return succeeded;
     }
     
     /**
      * Set the reference back to the logger instance
      */
     public void setLoggerRef(Logger log)
     {
        this.log = log;   
     }
 }
