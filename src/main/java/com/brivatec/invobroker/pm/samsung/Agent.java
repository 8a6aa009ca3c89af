/*
 * Supplies the Samsung agent's controllers by overriding the base agent's three factory methods,
 * each returning a new input, integration or output controller.
 */
package com.brivatec.invobroker.pm.samsung;

import com.brivatec.invobroker.controller.Controller;

public class Agent extends com.brivatec.invobroker.agent.Agent {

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
