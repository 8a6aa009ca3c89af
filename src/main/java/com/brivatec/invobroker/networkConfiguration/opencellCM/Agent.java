/*
 * Specializes the network-configuration agent for OpenCellCM by supplying its three controllers:
 * the generic input and output controllers from the parent package and the IntegrationController
 * of this package, which runs CmConfigLoader on the data it receives.
 */
package com.brivatec.invobroker.networkConfiguration.opencellCM;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.networkConfiguration.InputController;
import com.brivatec.invobroker.networkConfiguration.OutputController;

/**
 * <p>Title: Agent.java</p>
 * <p>Description: OpenCellCM specific version of networkConfiguration.Agent</p>
 */
public class Agent extends com.brivatec.invobroker.networkConfiguration.Agent
    {

    /**
     * Constructor taking only agentId
     * @param agentId
     */
    public Agent(String agentId)   {
        super(agentId);
        System.out.println("OpenCell Agent " + agentId + " created");
        }

    protected Controller createInputController() {
        return new InputController();
        }

    protected Controller createIntegrationController() {
        // IntegrationController resolves to this package's class, since only the input and output
        // controllers are imported.
        return new IntegrationController();
        }

    @Override
    protected Controller createOutputController() {
        return new OutputController();
        }

    }
