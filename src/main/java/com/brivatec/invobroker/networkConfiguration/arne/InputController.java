/*
 * Input stage of the ARNE agent: each run fetches a file through the data set's
 * FileTransferConnector, turns the returned URI into a path and passes that path, or the error, to
 * the agent through controllerCallback. The connector is looked up on first use and released by
 * stop, so the next run after a stop looks it up again. sync empties the agent's node repository.
 */
package com.brivatec.invobroker.networkConfiguration.arne;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

// ===========================================================================
// Input Controller
// ===========================================================================

public class InputController extends Controller {

	private FileTransferConnector connector;
	/**
	 * Read in init; picks the connector to fetch and forms the last part of its fdn.
	 */
	String dataSetId;

	public InputController() {
		super();
	}

	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		dataSetId = getDataSetId();
	}

	@Override
	protected void runProcess() {
		String xmlFile = null;
		setConnector();

		try {
			xmlFile = transferData();
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("networkConfiguration.arne.InputController.runProcess ", e); //$NON-NLS-1$
		}
		operationTimestamp = System.currentTimeMillis();

		// Called even on error so the agent sees the exception
		agent.controllerCallback(controllerId, exception, xmlFile);
	}

	private Agent getAgent() {
		return (Agent) agent;
	}

	// ===========================================================================
	// Data Input Process
	// ===========================================================================
	private String transferData() throws Exception {
		// The connector's data is cast to URI and only its path component is returned, e.g.
		// file:/tmp/a.xml gives /tmp/a.xml.
		URI dataUri = (URI) connector.getData();
		return (dataUri == null) ? null : dataUri.getPath();
	}

	// ===========================================================================
	// Input Controller Operations
	// ===========================================================================

	@Override
	public void stop() {
		super.stop();

		if (connector == null) {
			return;
		}
		connector.retireConnection();
		connector = null;
	}

	// ===========================================================================
	// Input Controller Shutdown
	// ===========================================================================

	@Override
	public void shutdown() {
		log.info("networkConfiguration.InputController.shutdown() invoked"); //$NON-NLS-1$

		super.shutdown();

		// stop runs after the superclass shutdown, so the connector is retired last.
		stop();
	}

	// ===========================================================================
	// Input Controller Operations
	// ===========================================================================

	@Override
	public void sync() {
		setLogCntxt();
		getAgent().clear();
	}

	// ===========================================================================
	// Support Methods
	// ===========================================================================
	private void setConnector() {
		// Sets the connector fdn once, e.g. info A, agent arne1, controller in and data set ds
		// give A/arne1/in/ds.
		if (connector == null) {
			connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);

			connector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" + controllerId + "/" + dataSetId); //$NON-NLS-1$
		}
	}

}
