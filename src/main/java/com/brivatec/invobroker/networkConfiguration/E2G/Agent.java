package com.brivatec.invobroker.networkConfiguration.E2G;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.OutputController;

/**
 * Topology agent for E2G configuration files: E2G input and integration controllers, the shared
 * networkConfiguration output controller.
 */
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
        // The E2G controllers cast their agent to this class, so they must be created from here.
        return new IntegrationController();
    }

    @Override
    protected Controller createOutputController() {
        return new OutputController();
    }

}
