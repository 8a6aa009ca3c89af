package com.brivatec.invobroker.gateway.protocol;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * General interface for transferring files, regardless of
 * their content, to and from an external data source.
 *
 */
public interface FileTransferOps
{
   /**
     * Establish a connection to the data-source
     * @param hostName The host name or IP address
     * of the remote host to connect to
     * @param user The username to authenticate with
     * @param passwd The password to authenticate with
     * @return true if the connection was successfully
     * established, false otherwise
     */
    public boolean connect(String hostName, String user, String passwd) throws Exception;


	 /**
	 * Close the connection associated with this protocol instance
	 */
	 public void disconnect();
	 
	 /**
	  * Method to set the logging reference of this class
	  * @param log the invobroker logger
	  */
	 public void setLoggerRef(Logger log);
    
    /**
     * Returns a list of filenames matching the specified criterion
     * @param workingDir The directory on the remote host to extract
     * the listing from.
     * @param filter The filter or extension text used to weed 
     * out directory entries
     * @return The names files that meet the provided criteria
     */
     public Vector list(String workingDir, String filter) throws Exception;
    
    /**
     * Returns a list of all the filenames in the specified remote directory 
     * @param workingDir The remote directory on which the listing is needed
     * @return The names of files in the specified directory
     */
    public String[] list(String workingDir) throws Exception; 
    
    /**
     * Copies the remote file from the remote working directory locally as a file of
     * the name specified.
     * @return true if the operation completed successfully, false otherwise
     */
    public boolean get(String workingDir, String remoteFileName, String localFileName) throws Exception;
    
    /**
     * Returns the size in bytes of the remote file 
     * @param fileName the name of the remote file
     * @return the size in bytes of the file
     */
    public int getSize(String fileName) throws Exception;
	       
    /**
     * Puts files, whether containing xml or not, into the given
     * working directory on the remote data-source
     * @param localFiles the names of the local files to be stored
     * on the remote data-source
     * @param workingDir the name of the working directory on the remote host
     * where the files will be placed
     * @return true if the file was put onto the remote host,
     * false otherwise
     */
    public boolean put(String[] localFiles, String workingDir) throws Exception;
    
 }
