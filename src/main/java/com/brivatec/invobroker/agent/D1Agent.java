package com.brivatec.invobroker.agent;

/**
 * Agent type 1
 * 
 */
public class D1Agent extends Agent
{
    //--------------------------------------------------------------------
    /**
     * D1 Agent
     * Constructor for agent of type 1
     * @param agentId id of the agent
     */
	public D1Agent(String agentId)
    {
	// The base constructor still creates the AgentMO for this agent.
	super(agentId);
    }



    // -------------------------------------------------------------------------
    /** not in use, only reports that on standard output **/
	public void init()
    {
	// This override reads no config and builds no controllers, and the AgentMO is never
	// registered. The controller maps stay empty and integrationController stays null. start() and
	// stop() do nothing, so stop() does not clear agent alarms either.
	System.out.println("D1Agent not currently used");
    }



    // -------------------------------------------------------------------------
    /** does nothing **/
	public void start()
    {
    }



    // -------------------------------------------------------------------------
    /** does nothing **/
	public void stop()
    {
    }


    //-------------------------------------------------------
    /**
     * 
     * @param controllerId the controller id
     * @param ex the exception, can be null
     * @param returnValue return values, can be null
     */
	public void controllerCallback(String controllerId, Exception ex, Object returnValue)
    {
	// callback for agent specific controllers
    }

    // -------------------------------------------------------------------------
    /**
     * 
     * An example of how to add a mbean method for an agent,
     * for it to show up in the Web Console, just prefix method with foo.
     * 
     * This method will show up with the name [PatrickTestD1]
     * By default the name of the method will show up without the foo.
     * 
     */
    public void fooPatrickTestD1() 
    {
	// Only prints a fixed line to standard output.
	System.out.println("This is a CVS Test.");
    }
    

    // -------------------------------------------------------------------------
    /**
     * 
     * An example of how to add a mbean method for an agent,
     * for it to show up in the Web Console, just prefix method with foo.
     * 
     * This method will show up with the name [22]
     * By default the name of the method will show up without the foo.
     * 
     */
    public void foo22() 
    {
	
    }

}
