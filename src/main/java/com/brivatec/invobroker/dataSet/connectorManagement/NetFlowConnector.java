/*
 * Keeps only a placeholder "./" connection and pulls no data, since getData returns null. Each
 * flow passed to receiveFlow is forwarded to the agent given by setAgent.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.netFlow.Agent;

import java.net.URI;

/**
 * Connector that forwards received flows to its NetFlow agent.
 */
public class NetFlowConnector extends Connector {

	/**
	 * Must be set through setAgent before any receiveFlow call, because receiveFlow dereferences
	 * it directly.
	 */
	private Agent agent;
	
	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public NetFlowConnector(URI uri) {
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

	public Object getData() throws ConnectorException {
		return null;
	}
	
	public void receiveFlow(Object data) {
		agent.receiveFlow(data);
	}

}
