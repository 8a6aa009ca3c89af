package com.brivatec.invobroker.agent;

/**
 * Interface for an Agent. This interface needs to be implemented by agent's.
 * 
 */
public interface AgentIF
{
    /**
     * A controller will callback through this method when it is finished doing
     * its thing. The agent has to decide what to do with it.
     * 
     * @param controllerId the id of the controller that is calling back
     * @param ex an exception if one has occurred, otherwise null
     * @param returnValue value returned, might be null
     * 
     */
    void controllerCallback(String controllerId, Exception ex, Object returnValue);



    // -------------------------------------------------------------------------
    /**
     * gets the id of the agent
     * 
     * @return String containing the id of the agent
     */
    String getId();
}
