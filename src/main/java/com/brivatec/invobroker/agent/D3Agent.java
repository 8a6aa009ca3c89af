package com.brivatec.invobroker.agent;

/**
 * Agent type 3
 * 
 */
public class D3Agent extends Agent
{
    /**
     * 
     * D3 General Agent
     * Constructor for agent of type 3
     * @param agentId id of the agent
     */
    public D3Agent(String agentId)
    {
	// Uses every default from Agent, including the standard controller factories.
	super(agentId);
    }
}
