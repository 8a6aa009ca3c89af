package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;

/**
 * All connectors used by active DataSets must implement ConnectorIF interface
 */
public interface ConnectorIF
{
	//----------------------- Connection management methods

	/**
	 * To open a connection of required type
	 * @throws ConnectorException
	 */
	public void openConnection() throws ConnectorException;

	/**
	 * To finalize (& clean) the connection of required type
	 */
	public void retireConnection();

	//--------------------- Data traffic methods

	/**
	 * To get data from the data source
	 * interpret request according to the IMS URI 
	 * @param iui
	 * @return
	 * @throws ConnectorException
	 */
	public Object getData(ImsUriInterpreter iui) throws ConnectorException;
	
	/**
	 * To get data from the data source which don't have to apply uri
	 * @return
	 * @throws ConnectorException
	 */
	public Object getData() throws ConnectorException;
	
	/**
	 * To get data from the data source excluding exceptions
	 * @return
	 * @throws ConnectorException
	 */
	public Object getDataNA() throws ConnectorException;

	/**
	 * To put data to the data source
	 * interpret request according to the IMS URI 
	 * @param data
	 * @param iui
	 * @throws ConnectorException
	 */
	public void putData(Object data, ImsUriInterpreter iui) throws ConnectorException;
	
	/**
	 * To put data to the data source which don't have to apply uri
	 * @param data
	 * @throws ConnectorException
	 */
	public void putData(Object data) throws ConnectorException;


	/**
	 * To add data to the data source
	 * @param aData
	 * @param hasIncludeDiffFile add+modified file is present ? 
	 * @param iui
	 */	
	public void addData(Object aData, boolean hasIncludeDiffFile, ImsUriInterpreter iui);

	/**
	 * To update data in existing from the data source
	 * @param aData
	 * @param hasIncludeFullfile add or not the deleted objects from the full file (valid only in case 
	 * the full file is exists : hasIncludeFullfile == true)
	 * @param iui
	 */
	public void updateData(Object aData, boolean hasIncludeFullfile, ImsUriInterpreter iui);
	
	/**
	 * To remove data data from the data source
	 * @param aData
	 * @param iui
	 */
	public void removeData(Object aData, ImsUriInterpreter iui);

}
