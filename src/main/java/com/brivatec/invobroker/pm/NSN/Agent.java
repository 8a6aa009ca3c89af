/*
 * Builds an agent from the atoll input controller, this package's IntegrationController and the
 * samsung output controller, through the base class factory methods.
 */
package com.brivatec.invobroker.pm.NSN;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.atoll.InputController;
import com.brivatec.invobroker.pm.samsung.OutputController;

public class Agent extends com.brivatec.invobroker.agent.Agent
{
  public Agent(String agentId)
  {
    super(agentId);
  }

  @Override
  protected Controller createInputController()
  {
    return new InputController();
  }
  @Override
  protected Controller createIntegrationController()
  {
    return new IntegrationController();
  }
  @Override
  protected Controller createOutputController()
  {
    return new OutputController();
  }
}
