package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.invobroker.utils.Stopwatch;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.DataSetMO;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class is an abstract class
 * All classes implementing access to different types of data sources should extend the 
 * Connector class
 */
public abstract class Connector implements ConnectorIF
{
	/**
	 * Container for the Connection and Connection data
	 */
	private Vector connectionPool = new Vector();

	/**
	 * The maximum size of the pool, set to 1000
	 */
	protected int maxPoolSize = 1000;
	/**
	 * The counter for how many objects we have checked out
	 */
	protected int checkedOut = 0;

	/**
	 * the log object
	 */
	protected Logger log = null;
	/**
	 * the URI of the connector
	 */
	protected URI uri;
	/**
	 * the connection
	 */
	protected Object connection;
	/**
	 * A timer for statistic computing
	 */
	private Stopwatch timer = new Stopwatch();
	/**
	 * the DS MO
	 */
	private DataSetMO dsMo;
	/**
	 * the FDN
	 */
	protected String fdn;
	
	/**
	 * Sets the dataset FDN
	 * @param fdn
	 */
	public void setFdn(String fdn)
	{
		this.fdn = fdn;
	}
	
	/**
	 * Gets the dataset FDN
	 * @return
	 */
	public String getFdn()
	{
		// The FDN is built once and then cached. Without a prior setFdn, dsMo must be set here, so
		// a connector made with the URI-only constructor needs setDsMo or setFdn before this is
		// called.
		if(fdn == null)
		{
			fdn = InvobrokerLogger.getCntxtFullName() + "/" + dsMo.getId();
		}
		return fdn;
	}

	/**
	 * Starts the timer
	 */
	protected void startTimer()
	{
		timer.start();
	}

	/**
	 * Starts the timer with the reset option
	 * @param reset
	 */
	protected void startTimer(boolean reset)
	{
		// Only a reset clears the stopwatch. Plain startTimer leaves its earlier state as it is.
		if (reset)
		{
			timer.reset();
		}
		timer.start();
	}

	/**
	 * Stops the timer
	 * @return the current timer's value
	 */
	protected long stopTimer()
	{
		return timer.stop();
	}

	/**
	 * Sets the size of the data set and the timer's value 
	 * to data set statistic counters
	 * @param fileName
	 */
	protected void setDataSetStats(String fileName)
	{
		// This also stops the timer. A file that does not exist reports a length of 0, not an
		// error.
		dsMo.setStats(new File(fileName).length(), timer.stop());
	}

	/**
	 * Sets the size of the data set and the timer's value 
	 * to data set statistic counters
	 * @param size
	 * @param timerRes
	 */
	protected void setDataSetStats(long size, long timerRes)
	{
		dsMo.setStats(size, timerRes);
	}

	/**
	 * Sets the objects counter to the data set (used for IRP dataset)
	 * @param objectsAdded the number of added objects
	 * @param objectsDeleted  the number of deleted objects
	 * @param objectsModified the number of modified objects
	 */
	protected void setObjectCounters(int objectsAdded, int objectsDeleted, int objectsModified)
	{
		dsMo.setObjectCounters(objectsAdded, objectsDeleted, objectsModified);
	}

	
	/**
	 * A standard constructor for connector object
	 * @param uri of the data source connection
	 */
	public Connector(URI uri)
	{
		this.uri = uri;
	
		// The logger comes from the context that is current at construction time, so the connector
		// logs under the context that created it.
		log = InvobrokerLogger.getCntxtLogger();
	}

	/**
	 * The constructor of the connector: logger initialization
	 * and dsMO storing
	 * @param uri
	 * @param dsMo
	 */
	public Connector(URI uri, DataSetMO dsMo)
	{
		this.uri = uri;
	
		log = InvobrokerLogger.getCntxtLogger();
		// getFdn (when no FDN was set), setDataSetStats and setObjectCounters all use dsMo.
		this.dsMo=dsMo;
	}
	
	/**
	 * Sets the dataset MO 
	 * @param dsMo
	 */
	public void setDsMo(DataSetMO dsMo)
	{
		this.dsMo =dsMo;
	}
	
	/**
	 * To Open a connection to DB or any other persistent data source
	 * @throws ConnectorException
	 */
	public void openConnection() throws ConnectorException
	{
		// Calling this twice is harmless. A subclass whose openResourceConnection returns null
		// leaves this field null, so it is opened again on every call.
		if (connection != null)
		{
			// We already have a connection to data source 
			return;
		}
		connection = openResourceConnection();
	}

	/**
	 * To close a connection to DB or any other persistent data source
	 * clean all initialized resources
	 */
	public void retireConnection()
	{
		// The subclass close reads the connection field, so it must run before the field is
		// cleared. Clearing it afterwards lets the next openConnection open a new connection.
		closeResourceConnection();
		connection = null;
	}

	/**
	 * Function must be implemented for every specific connector object
	 * @return Object from specific library (java.net for example) for opening connections.
	 * @throws ConnectorException
	 */
	protected abstract Object openResourceConnection() throws ConnectorException;

	/**
	 * Must be implemented for FTP connection and so on
	 * @param aConnection AuthenticaTes the connection and returns boolean flag...
	 * @return Boolean
	 */
	protected abstract boolean authenticateResourceConnection(Object aConnection);

	/**
	 * Close the connection and clean all initialized Fields. 
	 * Must be implemented for FTP connection and so on
	 */
	protected abstract void closeResourceConnection();

	/**
	 * gets the local dir name
	 * @return
	 */
	protected String getLocalDir()
	{
		// Creation of special folder where the "ftp object" and local copies will be stored
		String localDir = null;
		// The path is relative to the process working directory and has one subfolder per context
		// full name.
		File ftpLocalDir = new File("../localFtpDir/" + InvobrokerLogger.getCntxtFullName());
		try
		{
			// The method returns null on any failure, so callers must check for null before using
			// the path.
			if (!ftpLocalDir.exists())
			{
				log.debug("Local dir " + ftpLocalDir + " does not exist...create...");
				boolean dirsCreated = ftpLocalDir.mkdirs(); // mkdir() creates one subdir
															// mkdirs() creates all non-existent parents
				if (dirsCreated)
				{
					//return the canonical path to he local dir
					localDir = ftpLocalDir.getCanonicalPath();
					log.debug("Created the local dir and returning the path:"+ localDir);
				}
				else
				{
					log.error("Could not create the local ftp dir...returning null");
				}
			}
			else
			{
				//return the canonical path to he local dir
				localDir = ftpLocalDir.getCanonicalPath();
				log.debug("Local dir " + localDir + " exists.");
			}
		}
		catch (Exception e)
		{
			// getCanonicalPath can throw an IOException, which ends up here and leaves the result
			// null.
			log.error("Could not get the local ftp dir...returning null");
		}
		return localDir;
	}// getLocalDir

	/**
	 * Generates a local URI for the file of the specified name
	 * @param anAbsFileName
	 * @return
	 * @throws URISyntaxException
	 */
	public static URI generateLocalUri(String anAbsFileName) throws URISyntaxException
	{
		// for windows directories like "C:\" we cut C: and get: \my\path\to\dir
		// and than cut the beggining "\" and add "/" and add "file:" schema
		//replace " " with %20
		if ( 1==anAbsFileName.indexOf(":") )
		{
			// A colon at index 1 is read as a drive letter and dropped with it. For example,
			// "C:\my dir\f.txt" becomes "\my dir\f.txt", then "/my dir/f.txt", and finally
			// "file:/my%20dir/f.txt".
			anAbsFileName = anAbsFileName.substring(2);
		}
		//change "\" to "/"
		anAbsFileName = anAbsFileName.replace("\\","/");		
		//add "/" if not present
		if (0 != anAbsFileName.indexOf("/"))
		{
			anAbsFileName = "/" + anAbsFileName;
		}
		// Spaces are the only characters escaped before the URI is parsed.
		anAbsFileName = "file:" + anAbsFileName.replace(" ","%20");
		return new URI(anAbsFileName);
	}

	/**
	 * Returns the MO of this dataset
	 * @return
	 */
	protected DataSetMO getDsMO()
	{
		return dsMo;
	}
	
	//---------------Implementing of ConnectorIF interface

	/**
	 * Gets the data object from the connection
	 * By default - throws the exception
 *	The UnsupportedOperationException is a runtime class 
 *	that can be thrown when an operation is attemped with a supposedly unsupported object
	 */
	public Object getData() throws ConnectorException
	{
		// The unsupported defaults throw an unchecked UnsupportedOperationException, not
		// ConnectorException, so a catch of ConnectorException will not stop them.
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts the data to the connection
	 * By default - throws the exception
	 * @param data
	 * @throws ConnectorException
	 */
	public void putData(Object data) throws ConnectorException
	{
		throw new UnsupportedOperationException();
	}


	/**
	 * Gets the object data from the source according to the URI interpreter
	 * By default throws the exception
	 * @param iui
	 * @return
	 * @throws ConnectorException
	 */
	public Object getData(ImsUriInterpreter iui) throws ConnectorException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts the data into to the source according to the URI interpreter
	 * By default throws the exception
	 * @param data
	 * @param uriInterpreter
	 * @throws ConnectorException
	 */
	public void putData(Object data, ImsUriInterpreter uriInterpreter) throws ConnectorException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * This also throws unless a subclass overrides it.
	 */
	public void addData(Object aData, boolean hasIncludeDiffFile, ImsUriInterpreter uriInterpreter)
	{
		throw new UnsupportedOperationException();
	}
	
	public void updateData(Object aData, boolean hasIncludeFullfile, ImsUriInterpreter uriInterpreter)
	{
		throw new UnsupportedOperationException();
	}
	
	public void removeData(Object aData, ImsUriInterpreter uriInterpreter)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets the object data from the connection
	 * By default - throws the exception
 *	The UnsupportedOperationException is a runtime class 
 *	that can be thrown when an operation is attemped with a supposedly unsupported object
	 */
	public Object getDataNA() throws ConnectorException
	{
		throw new UnsupportedOperationException();
	}
	
}
