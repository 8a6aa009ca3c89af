package com.brivatec.invobroker.agent;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.controller.InputController;
import com.brivatec.invobroker.controller.IntegrationController;
import com.brivatec.invobroker.controller.OutputController;
import com.brivatec.invobroker.controller.State;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.process.ProcessIF;
import com.brivatec.invobroker.utils.Item;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.AgentMO;
import com.brivatec.mBeans.FaultManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * The Agent Class. This is the base for an Agent, it provide callbacks for agents that
 * extend this agent.
 * 
 */
public abstract class Agent implements AgentIF, ProcessIF
{
    /** unique id of this agent **/
    private String id;

    // -------------------------------------------------------------------------
    /** map of input controllers for this agent **/
    protected Map<String, Controller> inputControllers = Collections.checkedMap(new HashMap(),
			String.class, Controller.class);



    // -------------------------------------------------------------------------
    /** the one integration controller of this agent **/
    protected Controller integrationController;

    /**
     * id of the integration controller, as defined in the config file, passed to
     * us at construction
     **/
    protected String integrationControllerId;

    // -------------------------------------------------------------------------
    /** map of output controllers of this agent **/
    protected Map<String, Controller> outputControllers = Collections.checkedMap(new HashMap(),
			String.class, Controller.class);



    // -------------------------------------------------------------------------
    /** logging system **/
    protected Logger log;

    // -------------------------------------------------------------------------

    private volatile boolean audit = false;

    private AgentMO agentMO;

    /** configuration params of this agent **/
    protected AgentParams configParams;



    // -------------------------------------------------------------------------
    /**
     * A controller will callback through this method when it is finished doing
     * its thing. The agent has to decide what to do with it.
     * 
     * @param controllerId the id of the controller that is calling back
     * @param ex an exception if one has occurred, otherwise null
     * @param returnValue value returned, might be null
     */
    public synchronized void controllerCallback(String controllerId, Exception ex,
			Object returnValue)
    {
	if (ex != null)
	{
	    log.error("Agent.controllerCallback controllerId " + controllerId + " exception "
				+ ex );
	    // A failed controller is only logged here. Its data is not passed on and nothing is
	    // rethrown to the controller.
	    ex.printStackTrace();
	}
	else
	{
	    // Input ids are checked first, then the integration id, then output ids. An id that is in
	    // more than one group is handled as the first match. integrationControllerId is only set
	    // by init(), so init() must run before any callback reaches this line.
	    if (inputControllers.containsKey(controllerId))
	    {
		// callback from an input controller
		log.debug("Agent.controllerCallback from input controller " + controllerId);
		// Every input controller feeds the single integration controller.
		integrationController.integrateData(returnValue);
	    }
	    else if (integrationControllerId.equals(controllerId))
	    {
		// callback from integration controller
		log.debug("Agent.controllerCallback from integration controller " + controllerId);
		// One integration result notifies every output controller. Audit handling runs only after
		// all outputs have been told that new data exists.
		Iterator i = outputControllers.values().iterator();
		while (i.hasNext())
		{
		    Controller oc = (Controller) i.next();
		    oc.newOutputDataAvaliable();
		}
		handleAudit();
	    }
	    else if (outputControllers.containsKey(controllerId))
	    {
		// callback from an output controller
		log.debug("Agent.controllerCallback from output controller " + controllerId);
	    }
	    else
	    {
		// this should never happen
		log.error("Agent.controllerCallback: controllerId not valid " + controllerId);
		// This method is synchronized, so callbacks from different controllers are handled one at
		// a time on this agent.
		throw new IllegalArgumentException("controllerId not valid");
	    }

	}
    }



    // -------------------------------------------------------------------------
    /**
     * Required from the process inteface, this method is used to execute an agent object
     * from within a process
     */
    public Object execute(Object data)
    {
	// This method does no work and always returns null.
	log.fatal("Look Mom, No Hands! Agent is a Process!");
	return null;
    }

	public Agent (String agentId)
    {
	id = agentId;
	log = InvobrokerLogger.getExistingLogger(agentId);
	// AgentMO gets a reference to this agent before subclass constructors have run. It is
	// registered only at the end of init().
	agentMO = new AgentMO(this);
    }

    public String getId()
    {
	return id;
    }



    // -------------------------------------------------------------------------
    /** initialises the agent based on the configuration data in the config file **/
    public void init() throws ConfigurationException, ImsException 
    {
	try
	{
	    // get the config data
	    configParams = ConfigurationManager.getAgentConfigData(id, true, "DEFAULT_IGM");

	    // Controllers are created in data flow order: inputs, then integration, then outputs. The
	    // create methods are the override points for subclasses. A duplicate id replaces the
	    // earlier controller in the map.
	    for (Object ctrlId : configParams.getInputControllers())
	    {
	    	Controller inCtrl = createInputController();
	    	inCtrl.init(this, (String) ctrlId);
	    	// Ids are cast to String, so a non-String entry throws ClassCastException. The checked
	    	// map also rejects non-String keys.
	    	inputControllers.put((String) ctrlId, inCtrl);
	    }

	    integrationControllerId = configParams.getIntegrationController();
	    integrationController = createIntegrationController();
	    integrationController.init(this, integrationControllerId);

	    for (Object ctrlId : configParams.getOutputControllers())
	    {
	    	Controller outCtrl = createOutputController();
	    	outCtrl.init(this, (String) ctrlId);
	    	outputControllers.put((String) ctrlId, outCtrl);
	    }
	}
	catch (RepositoryLocateException e)
	{
	    throw new ConfigurationException(e);
	}

	// The MBean is registered only after every controller is built. If a controller fails to init,
	// the agent is never registered.
	agentMO.register();
    }



	/**
	 * Subclasses override this to supply their own input controller type. check() also uses it to
	 * rebuild failed controllers.
	 */
	protected Controller createInputController()
 {
	return new InputController();
 }



	protected Controller createIntegrationController()
 {
	return new IntegrationController();
 }



	protected Controller createOutputController()
 {
	return new OutputController();
 }



    // -------------------------------------------------------------------------
    /** starts the agent **/
    public void start() throws ImsException 
    {
	// start the controllers
	// we start in the data flow order
	Iterator i = inputControllers.values().iterator();
	// HashMap order is unspecified, so input controllers start in no fixed order among themselves.
	// Only the group order is fixed.
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    ic.start();
	}

	integrationController.start();

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    oc.start();
	}
    }



    // -------------------------------------------------------------------------
    /** stops the controllers of the agent **/
    public void stop()
    {
	// stop the controllers
	// we start in the data flow order
	Iterator i = inputControllers.values().iterator();
	// The stop order is the same as the start order, not reversed. Agent alarms are cleared only
	// after every controller has stopped.
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    ic.stop();
	}

	integrationController.stop();

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    oc.stop();
	}

	FaultManager.instance.clearAgentAlarms(id);
    }



    // -------------------------------------------------------------------------
    /** gets the configuration data and set it in this object **/
    public void refreshConfigParams() throws ConfigurationException 
    {
	try
	{
        // This only replaces the params. Controllers that already exist are not rebuilt.
        configParams = ConfigurationManager.getAgentConfigData(id, true, "DEFAULT_IGM");
	}
	catch (RepositoryLocateException e)
	{
	    throw new ConfigurationException(e);
	}
    }



    // -------------------------------------------------------------------------
    /**
     * disables the input and output controllers
     * 
     */
    public void disable()
    {
	// The integration controller is left untouched here and in enable().
	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    ic.disable();
	}

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    oc.disable();
	}
    }



    // -------------------------------------------------------------------------
    /**
     * enables the input and output controllers
     * 
     */
    public void enable()
    {
	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    ic.enable();
	}

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    oc.enable();
	}
    }



    // -------------------------------------------------------------------------
    /**
     * starts audit trail for agent. will wait until all data is processed and saved and then disable
     * all controllers
     * 
     */
    public void audit()
    {
	// The flag is set before inputs are asked to audit. handleAudit() clears it on the next
	// integration callback. Empty input controllers are skipped.
	audit = true;
	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    if (!ic.isEmpty())
	    {
		ic.audit();
	    }
	}
    }



    // -------------------------------------------------------------------------
    /**
     * this needs to be ran after each input controller data is processed and if the audit flag is set it
     * will follow the data down the agent until it reaches the last controller and then will set the state
     * of all controllers to disabled
     * 
     */
    private void handleAudit()
    {
	// Runs once per integration callback. The flag is cleared after the first pass, so only the
	// first integration result after audit() triggers output audits.
	if (audit)
	{
	    Iterator i = outputControllers.values().iterator();
	    while (i.hasNext())
	    {
		Controller oc = (Controller) i.next();
		if (!oc.isEmpty())
		{
		    // the controller will disable itself when it finished
		    // processing its data
		    oc.audit();
		}
	    }
	    audit = false;
	}
    }



    // -------------------------------------------------------------------------
    /**
     * Method to get the state of the agent
     * 
     * @return
     */
    public State getState()
    {
	// Folds every controller state into one value, with precedence DOWN > DISABLED > BUSY > UP.
	// For example, inputs UP and BUSY with integration DISABLED give DISABLED.
	State state = State.UP;

	// we start in the data flow order
	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    state = getState(state, ic.getState());
	}

	state = getState(state, integrationController.getState());

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    state = getState(state, oc.getState());
	}

	return state;
    }



    // -------------------------------------------------------------------------
    /**
     * Method for resolving the overall agent state based in its controllers state
     * 
     * @param current state
     * @param controller next controller state
     * @return
     */
    private State getState(State state, State controllerState)
    {
	// Any state other than DOWN, DISABLED or BUSY counts as UP.
	if (state.equals(State.DOWN) || controllerState.equals(State.DOWN))
	{
	    return State.DOWN;
	}

	if (state.equals(State.DISABLED) || controllerState.equals(State.DISABLED))
	{
	    return State.DISABLED;
	}

	if (state.equals(State.BUSY) || controllerState.equals(State.BUSY))
	{
	    return State.BUSY;
	}

	return State.UP;
    }


    // -------------------------------------------------------------------------
    /**
     * Method to return a aggregated state of the agent. A unique state of each controller will be returned.
     * 
     * 
     * @return a map containing the state of each controller with the controller id as the key
     */
    public HashMap getAggregState() 
    {
		// Keys are controller ids. If an id is shared, the later write wins: outputs over
		// integration, and integration over inputs.
		HashMap state = new HashMap();

		for (Map.Entry<String,Controller> icEntry : inputControllers.entrySet())
		{
		    state.put(icEntry.getKey(), icEntry.getValue().getState());
		}
	
		// add the integration controller
		state.put(integrationControllerId, integrationController.getState());
	
		for (Map.Entry<String,Controller> ocEntry : outputControllers.entrySet())
		{
		    state.put(ocEntry.getKey(), ocEntry.getValue().getState());
		}
	
		return state;
    }

    // -------------------------------------------------------------------------
    /**
     * Method to return a overview of the agent. A unique overviews
     * of each controller will be returned.
     * 
     * 
     * @return
     */
    public HashMap getOverview()
    {
	HashMap overview = new HashMap();

	for (Map.Entry<String,Controller> icEntry : inputControllers.entrySet())
	{
	    overview.put(icEntry.getKey(), icEntry.getValue().getOverview());
	}

	// add the integration controller
	overview.put(integrationControllerId, integrationController.getOverview());

	for (Map.Entry<String,Controller> ocEntry : outputControllers.entrySet())
	{
	    overview.put(ocEntry.getKey(), ocEntry.getValue().getOverview());
	}

	return overview;
    }

    public List getOverviewL() //TODO: : remove
    {
	// Unlike getOverview(), this list keeps duplicate ids and the order inputs, integration,
	// outputs.
	ArrayList overview = new ArrayList();

	for (Map.Entry<String,Controller> icEntry : inputControllers.entrySet())
	{
	    overview.add(new Item(icEntry.getKey(), icEntry.getValue().getOverview()));
	}
	
	overview.add(new Item(integrationControllerId, integrationController.getOverview()));

	for (Map.Entry<String,Controller> ocEntry : outputControllers.entrySet())
	{
	    overview.add(new Item(ocEntry.getKey(), ocEntry.getValue().getOverview()));
	}

	return overview;
    }



    // -------------------------------------------------------------------------
    /**
     * Method to return a unique overview of the agent
     * 
     * 
     * @return
     */
    public String getOperationalStatusOld()
    {
	// loop thru each controller looking for an exception and return it

	Iterator i = inputControllers.values().iterator();
	// Only the first failing controller is reported, searched in data flow order.
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    // return only the first one that was found, is this ok?
	    if (null != ic.getException())
	    {
		return "failed -> " + ic.getId();
	    }
	}

	if (null != integrationController.getException())
	{
	    return "failed -> " + integrationController.getId();
	}

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    if (null != oc.getException())
	    {
		return "failed -> " + oc.getId();
	    }
	}

	return "ok";
    }



    // -------------------------------------------------------------------------
    /**
     * Method to return a unique overview of the agent
     * 
     * 
     * @return
     */
    public String getOperationalStatus()
    {
	return getOperationalStatus(false);
    } 

    public String getOperationalStatus(boolean shortForm)
    {
	// loop thru each controller looking for an exception and return it

	String status = "ok";

	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    // return only the first one that was found, is this ok?
	    if (null != ic.getException())
	    {
		// The short form drops the controller id and reports just "failed".
		return shortForm ? "failed" : "failed -> " + ic.getId();
	    }
	}

	if (null != integrationController.getException())
	{
	    return shortForm ? "failed" : "failed -> " + integrationController.getId();
	}

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    if (null != oc.getException())
	    {
		return shortForm ? "failed" : "failed -> " + oc.getId();
	    }
	}

	return "ok";
    }


    public List getStats()
    {
	ArrayList stats = new ArrayList();
	// The first two entries are always State and Status. Empty input and output controllers are
	// left out, but the integration controller is always listed.
	stats.add(new NameValuePair("State", getState().toString()));
	stats.add(new NameValuePair("Status", getOperationalStatus(true)));

	for (Map.Entry<String,Controller> icEntry : inputControllers.entrySet())
	{
		if (!icEntry.getValue().isEmpty()) {
			stats.add(new Item(icEntry.getKey(), icEntry.getValue().getStats()));
		}
	}
	
	stats.add(new Item(integrationControllerId, integrationController.getStats()));

	for (Map.Entry<String,Controller> ocEntry : outputControllers.entrySet())
	{
		if (!ocEntry.getValue().isEmpty()) {
			stats.add(new Item(ocEntry.getKey(), ocEntry.getValue().getStats()));
		}
	}

	return stats;
    }



    // -------------------------------------------------------------------------
    /**
     * Method to shutdown the agent
     * 
     */
    public void shutdown()
    {
	log.info("Agent.shutdown() id: " + id);
	// shutdown each controller
	// we start in the data flow order
	Iterator i = inputControllers.values().iterator();
	// Controllers shut down in data flow order, then agent alarms are cleared.
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    ic.shutdown();
	}

	integrationController.shutdown();

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    oc.shutdown();
	}

	FaultManager.instance.clearAgentAlarms(id);
    }



    // -------------------------------------------------------------------------
    /**
     * Method to init the shutdown hook
     *
     *
     */
    private void initShutdown()
    {
        // The JVM shutdown hook runs shutdown() on its own thread.
        Runtime.getRuntime().addShutdownHook(new Thread() {
        	public void run() {
		    shutdown();
		}
	    });
    }



    // -------------------------------------------------------------------------
    /**
     * true means that this agent will be started if its previous state
     * was different than DOWN, false means the agent will be started only via
     * an explicit start command. This value is part of the agent params.
     * 
     * @return manual value
     */
    public boolean isManualStart()
    {
	String behaviour = configParams.getBehaviour();
	// The stored behaviour is upper-cased first, so "manual_start" also matches. A null behaviour
	// throws NullPointerException.
	return behaviour.toUpperCase().equals(MANUAL_START);
    }



    // -------------------------------------------------------------------------
    /**
     * save the current state in the agent params
     * either as manualStart, if DOWN, or as normal
     * 
     */
    private void saveState()
    {
	// if we're down and we were not manual start, we need to save
	// the current state
	if (getState() == State.DOWN)
	{
	    // The config is written only when the stored behaviour disagrees with the state. DOWN
	    // becomes MANUAL_START, and any other state becomes NORMAL.
	    if (isManualStart())
	    {
		// it's fine
		return;
	    }
	    configParams.setBehaviour(MANUAL_START);
	}
	else
	{
	    if (!isManualStart())
	    {
		// it's fine
		return;
	    }
	    configParams.setBehaviour("NORMAL");
	}

	try
	{
	    ConfigurationManager.updateAgentConfigData(id, configParams, id);
	}
	catch (Exception e)
	{
	    // A failed save is only logged; the caller is not told.
	    log.error("Agent.saveState: " + e.getMessage());
	}
    }



	public void refreshConfigParams(AgentParams ap)
    {
	// Replaces the params as given, with no reload and no change to the controllers.
	configParams = ap;
	
    }



	public void check() throws Exception
    {
	Iterator i = inputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller ic = (Controller) i.next();
	    // A controller that fails check() is shut down and replaced by a fresh, started one with
	    // the same id. The new one is not checked again in this pass.
	    if (!ic.check())
	    {
		String ctrlId = ic.getId();

		ic.shutdown();
		Controller inCtrl = createInputController();
		inCtrl.init(this, ctrlId);
		// This replaces the value for an existing key, which is not a structural change to the
		// HashMap. The iteration over values() therefore continues without
		// ConcurrentModificationException.
		inputControllers.put(ctrlId, inCtrl);
		inCtrl.start();
	    }
	}

	i = outputControllers.values().iterator();
	while (i.hasNext())
	{
	    Controller oc = (Controller) i.next();
	    if (!oc.check())
	    {
		String ctrlId = oc.getId();

		oc.shutdown();
		Controller outCtrl = createOutputController();
		outCtrl.init(this, ctrlId);
		outputControllers.put(ctrlId, outCtrl);
		outCtrl.start();
	    }
	}
    }


    /**
     * Compared against the upper-cased behaviour value in isManualStart().
     */
    public static final String MANUAL_START = "MANUAL_START";
}
