package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;

import java.io.File;
import java.net.URI;

/**
 * A connector from a local/remote (mounted directory) file
 */
public class FileConnector extends Connector
{
	/**
	 * Constructor only
	 * @param uri
	 */
	public FileConnector(URI uri)
	{
		// No DataSetMO is given here, so dsMo stays null until setDsMo is called.
		super(uri);
	}

	/**
	 * Gets the file: its local URI, or null while it does not exist
	 */
	@Override
	public Object getData() throws ConnectorException
	{
		File file = new File(uri.getPath());
		return file.isFile() ? file.toURI() : null;
	}

 	/**
 	 * Gets the data from the file
 	 */
	@Override
	public Object getData(ImsUriInterpreter iui) throws ConnectorException
	{
		return getData();
	}

	/**
	 * Puts the data (the URI of a local file) to the file
	 */
	@Override
	public void putData(Object data) throws ConnectorException
	{
		try
		{
			LftpConnector.copyFile(((URI) data).getPath(), uri.getPath());
		}
		catch (Exception e)
		{
			throw new ConnectorException(e);
		}
	}

	/**
	 * Puts the data to the file
	 */
	@Override
	public void putData(Object data,  ImsUriInterpreter uriInterpreter) throws ConnectorException
	{
		putData(data);
	}

	public void addData(Object data, boolean hasIncludeDiffFile,
			ImsUriInterpreter uriInterpreter) {
	}

	public void updateData(Object data, boolean hasIncludeFullfile,
			ImsUriInterpreter uriInterpreter) {
	}
	
	public void removeData(Object data, ImsUriInterpreter uriInterpreter){
	}
	
	/**
	 * Authentication of the file (does not do anything)
	 */
	@Override
	protected boolean authenticateResourceConnection(Object aConnection)
	{
		// Authentication always succeeds, since there is nothing to log in to.
		return true;
	}

	/**
	 * Closes the connection to the file (does not do anything)
	 */
	@Override
	protected void closeResourceConnection()
	{
	}

	/**
	 * Opens the connection to the file (does not do anything)
	 * @return null
	 */
	@Override
	protected Object openResourceConnection()
	{
		// Returning null keeps the connection field null, so every openConnection call comes back
		// here.
		return null;
	}

}
