package com.brivatec.invobroker.dataSet.dsa;

import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorIF;

import java.net.URI;

/**
 * This is a value object used to represent a DataSet Session.
 */

public class DataSetSession {

	private String agentId = null;
	private URI dataSetUri = null;
	private String sessionId;
	private String controllerId = null;
	private String taskId = null;
	private ConnectorIF connector;

	/**
	 * 
	 * @param anAgentId
	 * @param aUri
	 * @param aSessionId
	 */
    public DataSetSession(String anAgentId, URI aUri, String aSessionId)
    {
		// This constructor leaves controllerId, taskId and connector null.
		this.agentId =  anAgentId;
		this.dataSetUri =  aUri;
		this.sessionId =  aSessionId;
    }
    
    public DataSetSession(String anAgentId, URI aUri, String aSessionId, String aControllerId, String aTaskId, ConnectorIF connector)
    {
		this.agentId =  anAgentId;
		this.dataSetUri =  aUri;
		this.sessionId =  aSessionId;
		this.taskId =  aTaskId;
		this.controllerId =  aControllerId;
		this.connector =  connector;	
    }

	/**
	 * @return Returns the agentId.
	 */
	public String getAgentId() {
		return agentId;
	}
	
	/**
	 * @return Returns the sessionId.
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * @return Returns the controllerId.
	 */
	public String getControllerId() {
		return controllerId;
	}
	/**
	 * @return Returns the taskId.
	 */
	public String getTaskId() {
		return taskId;
	}
	/**
	 * @return Returns the connector.
	 */
	public ConnectorIF getConnector() {
		return connector;
	}
	
	/**
	 * @return Returns the dataSetUri.
	 */
	public URI getDataSetUri() {
		return dataSetUri;
	}
	/**
	 * @param anId the controllerId
	 */
	public void setControllerId(String anId) {
		this.controllerId = anId;
	}
	/**
	 * @param anId the taskId
	 */
	public void setTaskId(String anId) {
		this.taskId = anId;
	}
	
	/**
	 * Clears every field, the connector included, after which all getters return null. Adapter
	 * calls this only after retiring the connector.
	 */
	public void cleanUp()
	{
		this.dataSetUri =null;
		this.agentId = null;
		this.controllerId =null;
		this.sessionId =null;
		this.taskId = null;
		this.connector = null;
	}
	public void finalize() throws Throwable
	{

	}
}
