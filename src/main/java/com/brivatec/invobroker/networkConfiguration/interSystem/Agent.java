/*
 * Inherits the network-configuration agent unchanged except for its integration controller, which
 * runs report groups once every topology agent reports today's load date.
 */
package com.brivatec.invobroker.networkConfiguration.interSystem;

import com.brivatec.invobroker.controller.Controller;

public class Agent extends com.brivatec.invobroker.networkConfiguration.Agent {


    public Agent(String agentId) {
        super(agentId);
    }

    /**
     * Creates the integration controller for this agent.
     */
    protected Controller createIntegrationController() {
        return new IntegrationController();
    }

}
