/*
 * Specialises the generic network-configuration agent for the Atoll package by supplying its three
 * controllers: this package's InputController and IntegrationController, and the parent package's
 * shared OutputController.
 */
package com.brivatec.invobroker.networkConfiguration.atoll;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.OutputController;

public class Agent extends com.brivatec.invobroker.networkConfiguration.Agent
{
    public Agent(String agentId)  {
	  super(agentId);
	}

    protected Controller createInputController() {
	  return new InputController();
	}

	protected Controller createIntegrationController() {
	  return new IntegrationController();
	}

	protected Controller createOutputController() {
	  return new OutputController();
	}
}
