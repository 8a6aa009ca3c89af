/*
 * Supplies the SIAE agent's three controllers: the input and output controllers come from the
 * shared networkConfiguration package, while the unqualified IntegrationController resolves to the
 * one in this package, which loads files with SIAELoader.
 */
package com.brivatec.invobroker.networkConfiguration.SIAE;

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
