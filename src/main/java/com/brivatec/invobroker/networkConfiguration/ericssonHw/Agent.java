/*
 * Ties the agent to its controllers: each of the three overridden factory methods returns a new
 * controller, with input and output from the shared networkConfiguration package and integration
 * from this package.
 */
package com.brivatec.invobroker.networkConfiguration.ericssonHw;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.InputController;
import com.brivatec.invobroker.networkConfiguration.OutputController;

public class Agent extends com.brivatec.invobroker.networkConfiguration.Agent {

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
