package com.brivatec.invobroker.pm.TTMS;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.atoll.InputController;
import com.brivatec.invobroker.pm.samsung.OutputController;

/**
 * TTMS agent that pairs the atoll input controller and the samsung output controller with this
 * package's IntegrationController.
 */
public class Agent extends com.brivatec.invobroker.agent.Agent
{
	/************************************************************************************************************************
   Name: Agent()
   Parameters: agent MO global name (specified in config file)
   Returns:

   Description: Constructor creating an INVOBROKER Agent Object. Initialization is done in the base class.
************************************************************************************************************************/
	public Agent(String agentId)
	{	super(agentId);
	}

	protected Controller createInputController()
	{	return (new InputController());
	}

	/**
	 * Resolves to the TTMS IntegrationController in this package, which runs TTMSLoader.
	 */
	protected Controller createIntegrationController()
	{	return (new IntegrationController());
	}

	protected Controller createOutputController()
	{	return (new OutputController());
	}

}
