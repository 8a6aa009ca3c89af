/*
 * Supplies the agent base class with its three controllers: input and output controllers from
 * other packages, and this package's IntegrationController, which loads a text check report into
 * the database.
 */
package com.brivatec.invobroker.ossCc.E2G;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.pm.ERNI.InputController;
import com.brivatec.invobroker.pm.samsung.OutputController;

/**
 * The OssCc agent
 */
public class Agent extends com.brivatec.invobroker.agent.Agent {

	/**
	 * Creates a new OssCc agent.
	 */
	public Agent(String agentId) {
		super(agentId);
	}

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

}
