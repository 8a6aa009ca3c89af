/*
 * ARNE form of the generic agent: it supplies the input, integration and output controllers and
 * owns the node repository and the XML converter. Parsed nodes arrive through setNodes, lookups
 * and auto-suggest read from the repository, and clear and shutdown empty it.
 */
package com.brivatec.invobroker.networkConfiguration.arne;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.controller.OutputController;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.networkConfiguration.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class Agent extends com.brivatec.invobroker.agent.Agent {

	private ArneDB db;

	/**
	 * Initialized after the superclass constructor returns and before the constructor body creates
	 * db; the converter reads this agent's id for its logger when built.
	 */
	ARNEConverter arneConverter = new ARNEConverter(this);


	public Agent(String agentId) {
		super(agentId);
		db = new ArneDB();
	}

	// ===========================================================================
	// Abstract Method Implementation
	// ===========================================================================
	@Override
	protected Controller createInputController() {
		return new InputController();
	}

	@Override
	protected Controller createIntegrationController() {
		return new IntegrationController();
	}

	@Override
	protected Controller createOutputController() {
		return new OutputController();
	}

	@Override
	public void init() throws ConfigurationException, ImsException {
		super.init();
	}

	// ===========================================================================
	// networkConfiguration Agent Methods
	// ===========================================================================
	public String getAdditionalInfo() {
		return configParams.getAdditionalInfo();
	}

	public ArrayList<Node> getARNENodeAutoSuggestResults(String text) {
		return db.getARNENodeAutoSuggestResults(text);
	}
	
	public ARNEConverter getARNEConverter()
	{
		return arneConverter;
	}

	public Node getNodeForID(String managedElementId) {
		// Returns null when no stored node has that id.
		return db.getNode(managedElementId);
	}
	
	public Node createNodeForID(String managedElementId) {
		// ArneDB builds a transient node here without storing it.
		return db.createNodeForID(managedElementId);
	}

	public void setNodes(HashMap<String, Node> nodes) {
		// Replaces the repository's map with the given one rather than merging into it.
		db.setNodes(nodes);
	}

	// ===========================================================================
	// Controller Operations
	// ===========================================================================
	protected synchronized void clear() {
		db.deleteAll();
	}

	// ===========================================================================
	// Agent Stop
	// ===========================================================================

	@Override
	public void shutdown() {
		// The repository is emptied only after the superclass shutdown completes.
		log.info("networkConfiguration Agent.shutdown() invoked");
		super.shutdown();
		db.deleteAll();
	}

}
