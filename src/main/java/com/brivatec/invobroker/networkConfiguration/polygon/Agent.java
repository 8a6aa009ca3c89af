package com.brivatec.invobroker.networkConfiguration.polygon;

/**
 * Topology agent of type "topology ... polygon": the default topology agent's controllers and
 * network configuration database.
 */
public class Agent extends com.brivatec.invobroker.networkConfiguration.Agent {

    public Agent(String agentId) {
        super(agentId);
    }

}
