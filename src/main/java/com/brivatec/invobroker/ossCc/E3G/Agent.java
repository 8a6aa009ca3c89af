/*
 * Builds the controllers the agent base class asks for: input and output controllers from other
 * packages and this package's IntegrationController, which loads an XML check report through
 * Oss3gCcLoader.
 */
package com.brivatec.invobroker.ossCc.E3G;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.pm.ERNI.InputController;
import com.brivatec.invobroker.pm.samsung.OutputController;

/**
 *
 * OSS3G configuration checking report statistics
 *
 **/
public class Agent
    extends com.brivatec.invobroker.agent.Agent {

    public Agent(String agentId) {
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
