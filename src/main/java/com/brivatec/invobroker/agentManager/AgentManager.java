package com.brivatec.invobroker.agentManager;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agent.Agent;
import com.brivatec.invobroker.agent.D3Agent;
import com.brivatec.invobroker.controller.State;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.filter.EventsFilter;
import com.brivatec.invobroker.networkConfiguration.Attribute;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.networkConfiguration.TopologyAgentIF;
import com.brivatec.invobroker.networkConfiguration.ValueHistory;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>Description: This class implements the Agent Manager of the InvoBroker IMS.
 *    It registers and manages the Agent objects.</p>
 *
 */
public class AgentManager implements AgentManagerIF {

  //the ids and agents
  private HashMap<String, Agent> agents = null;
  
  //the logger
  private Logger log = null;

  /**
   * Default constructor.
   */
  public AgentManager() {
    // Looks up a logger that must already have been set up under this name; it does not build one.
    log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
  }

  /**
   * Starts all the agents contained in the HashMap agentParamsMap.
   * @param autostart boolean true if agents are to be started automatically, false otherwise.
   */
  public void startAgents(boolean autostart) {
    
    // Every configured agent is taken from the configuration store, keyed by agent id. A null or
    // empty result leaves the registry untouched, and possibly still null.
    HashMap agentParamsMap = ConfigurationManager.getAllAgentConfigData();
    
    if(null != agentParamsMap && !agentParamsMap.isEmpty()) {
      
      Set<String> agentIdSet = agentParamsMap.keySet();
      Agent agent = null;
      
      for (String agentId : agentIdSet) {

        if (null == agents) {
          agents = new HashMap<String, Agent>();
        }

        // The logger for this agent id is set up before the agent object is built, so that logger
        // already exists when the agent is constructed and initialised.
        initAgentLog((AgentParams) agentParamsMap.get(agentId));

        agent = createAgent((AgentParams) agentParamsMap.get(agentId));
        
        // The agent is registered before init, so an agent whose init or start throws stays in the
        // map and can still be reached by stop, audit, refresh and state queries.
        agents.put(agentId, agent);    

        try {
          agent.init();
          
          // Agents flagged for manual start are initialised here but left unstarted; startAgent
          // starts them later.
          if (!agent.isManualStart()) {
            agent.start();
          }

        } catch (ImsException ex) {
          // A failing agent is only logged, so one bad agent does not stop the remaining ones from
          // being created and started.
          log.error("AgentManager.startAgent: Agent failed to start. ImsException: " +
                    ex.getMessage(), ex);
        }

        agent = null;
      }
    }
  }
  
  /**
   * Builds the per-agent logger, keyed by the agent id, from the agent's configured directory,
   * level, pattern, maximum file size and backup count. The int backup count is passed as a
   * string, so 5 becomes "5".
   */
  private void initAgentLog(AgentParams aps){
      

      String logDir = aps.getLogDirectory();
      
      String logLevel = aps.getLogLevel();
      
      String logPattern = aps.getLogConversionPattern();
      
      String maxFileSize = aps.getMaxLogFileSizeKB();

      int maxLogBackups = aps.getMaxLogBackups();

      InvobrokerLogger.getLogger(aps.getAgentID(), logLevel, logDir, maxFileSize, maxLogBackups + "", logPattern);
  }

  /**
   * Starts the agent with id agentId.
   * @param agentId String the agent id
   * @throws ImsException if the agent fails to start.
   */
  public void startAgent(String agentId) throws ImsException {

    try {

      // Every failure in this method, including the NOT DOWN check, is rethrown as an ImsException
      // carrying only the original message, without the cause.
      AgentParams aParams = ConfigurationManager.getAgentConfigData(agentId, true, "ConcertSystemManager");
      initAgentLog(aParams);

      if (null == agents) {
          agents = new HashMap<String, Agent>();
        }
      
      Agent agent = null;

      // An agent id already in the map may only be restarted from DOWN. A DOWN agent is not
      // reused: a fresh instance is built from the current parameters and replaces it.
      if (agents.containsKey(agentId)) {
        agent = agents.get(agentId);

        if (agent.getState() != State.DOWN) {
          throw new ImsException("The agent is NOT DOWN!");
        }
      }

      //create the agent from its parameters
      agent = createAgent(aParams);

      // Order matters. If init throws, the old map entry is left as it was. The new agent is
      // registered before start, so an agent whose start fails is still in the map.
      agent.init();
      setAgent(agentId, agent);
      agent.start();
      
    } catch(Exception e) {
      throw new ImsException("The agent could not be started. Error:" +e.getMessage());
    }
  }

  /**
   * Creates a default D3Agent with the given id.
   * @param id String the agent id.
   * @return Agent reference to the agent that was created.
   */
  private Agent createAgent(String id){
    return new D3Agent(id);
  }

  /**
   * This method creates an Agent object based on the agent params set for the agent.
   * @param p AgentParams agent parameters object.
   * @return Agent agent object.
   */
  private Agent createAgent(AgentParams p){

    //Events agent
    if(p.getType().toLowerCase().trim().startsWith("event")){
      return new com.brivatec.invobroker.event.Agent(p.getAgentID());
    } 
                                //NetFlow Agent
                                else if(p.getType().toLowerCase().trim().startsWith("netflow")){
                                        return new com.brivatec.invobroker.netFlow.Agent(p.getAgentID());
                                }
                                //Merger Agent
                        else if(p.getType().toLowerCase().trim().startsWith("merger")){
                                return new com.brivatec.invobroker.merger.Agent(p.getAgentID());
                        }
                        else if(p.getType().toLowerCase().trim().startsWith("provisioning")){
                                return new com.brivatec.invobroker.provisioning.Agent(p.getAgentID());
                        }
    //Topology agents
    else if(p.getType().toLowerCase().trim().startsWith("topology")){

      System.out.println(" The Agent type is " + p.getType());
      
      //ARNE Agent
      if(p.getType().toLowerCase().contains("ericsson-arne")){
        return new com.brivatec.invobroker.networkConfiguration.arne.Agent(p.getAgentID());
      }
      //2G ericsson Agent
      else if(p.getType().toLowerCase().contains("ericsson-2g")){
        return new com.brivatec.invobroker.networkConfiguration.ericsson2G.Agent(p.getAgentID());
      }
      //2G Nokia Agent
      else if(p.getType().toLowerCase().contains("nokia-2g")){
        return new com.brivatec.invobroker.networkConfiguration.nokia2G.Agent(p.getAgentID());
      }
            //Atoll Agent
      else if(p.getType().toLowerCase().contains("atoll")){
        return new com.brivatec.invobroker.networkConfiguration.atoll.Agent(p.getAgentID());
      }
            //Inter-System Agent
      else if(p.getType().toLowerCase().contains("inter-system")){
        return new com.brivatec.invobroker.networkConfiguration.interSystem.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("ericsson-hw")){
        return new com.brivatec.invobroker.networkConfiguration.ericssonHw.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("polygon")){
        return new com.brivatec.invobroker.networkConfiguration.polygon.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("e2g")){
        return new com.brivatec.invobroker.networkConfiguration.E2G.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("siae")){
        return new com.brivatec.invobroker.networkConfiguration.SIAE.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("femto")){
        return new com.brivatec.invobroker.networkConfiguration.femto.Agent(p.getAgentID());
      }
      else if(p.getType().toLowerCase().contains("opencell-cm")){
        return new com.brivatec.invobroker.networkConfiguration.opencellCM.Agent(p.getAgentID());
      }      
            else if(p.getType().toLowerCase().contains("provisioning")){
                return new com.brivatec.invobroker.provisioning.Agent(p.getAgentID());
          }     
      
            //Default Topology Agent
      else {
        return new com.brivatec.invobroker.networkConfiguration.Agent(p.getAgentID());
      }
      
    }
      
    //Histo agents
    else if(p.getType().toLowerCase().trim().startsWith("pm ")){

      //Samsung Agent
      if(p.getType().toLowerCase().contains("samsung")){
        return new com.brivatec.invobroker.pm.samsung.Agent(p.getAgentID());
      }
      //NSN Agent
      else if(p.getType().toLowerCase().contains("nsn")){
        return new com.brivatec.invobroker.pm.NSN.Agent(p.getAgentID());
      }
      //ERNI Agent
      else if(p.getType().toLowerCase().contains("erni")){
        return new com.brivatec.invobroker.pm.ERNI.Agent(p.getAgentID());
      }
      //TTMS Agent
      else if(p.getType().toLowerCase().contains("ttms")){
        return new com.brivatec.invobroker.pm.TTMS.Agent(p.getAgentID());
      }
      //BizMaps Agent
      else if(p.getType().toLowerCase().contains("bizmaps")){
        return new com.brivatec.invobroker.pm.BizMaps.Agent(p.getAgentID());
      }
      
    }
    //OssCc agents
    else if(p.getType().toLowerCase().trim().startsWith("osscc")){
      //E2G agent
      if(p.getType().toLowerCase().contains("e2g")){
        return new com.brivatec.invobroker.ossCc.E2G.Agent(p.getAgentID());
      }
      //E3G agent
      else if(p.getType().toLowerCase().contains("e3g")){
        return new com.brivatec.invobroker.ossCc.E3G.Agent(p.getAgentID());
      }
    }
    //OssUpdate agents
        else if(p.getType().toLowerCase().trim().startsWith("ossupdate")){
            return new com.brivatec.invobroker.ossUpdate.Agent(p.getAgentID());
        }    

    //D3 agent
    return new D3Agent(p.getAgentID());

  }

  /**
   * Stops the Agent with specified agentId.
   * @param agentId String id of the agent.
   * @throws ImsException if the agent fails to stop.
   */
  public void stopAgent(String agentId) throws ImsException {

    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agent " + agentId + " is not registered.");
      return;
    }

    // An id that maps to a null agent is pruned from the map instead of being acted on. The same
    // rule is repeated in shutdown, audit, refresh, enable and disable.
    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent data for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);

      agent.stop();
    } catch (Exception ex) {
      // Any exception from the agent is wrapped with its cause kept.
      throw new ImsException(ex);
    }
    ;

    log.info("Agent " + agentId + " stopped");
  }

  /**
   * Stops all the registered agents.
   * @throws ImsException if any agent fails to stop.
   */
  public void stopAgents() throws ImsException {

    if (null == agents) {
      log.error("No agents are registered so stopAgents will not proceed.");
      return;
    }

    // Agents are stopped in key-set order, and the first ImsException ends the loop, so later
    // agents are not stopped.
    Set<String> agentIdSet = agents.keySet();
    for (String agentId : agentIdSet) {
      stopAgent(agentId);
    }
  }

  /**
   * Shuts down the Agent with id agentId.
   * @param agentId String id of the agent.
   * @throws ImsException if the agent fails to shut down.
   */
  public void shutdownAgent(String agentId) throws ImsException {
    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agents " + agentId + " is not registered.");
      return;
    }

    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);
      
      // The agent's controllers are shut down as in shutdownAgents, then it leaves the map.
      agent.shutdown();
      log.info("Finally, remove the agent from the local hashmap");

      agents.remove(agentId);
    } catch (Exception ex) {
      throw new ImsException(ex);
    }

    log.info("Agent " + agentId + " stopped");
  }

  /**
   * Shuts down all registered agents.
   */
  public void shutdownAgents(){

    if(null == agents) {
      log.error("No agents are registered so shutdownAgents will not proceed.");
      return;
    }

    // Calls shutdown on every registered agent but leaves them all in the map.
    for(Agent a : agents.values()){
      a.shutdown();
    }
  }

  /**
   * Audits all registered agents.
   * @throws ImsException if any of the agents fail to audit.
   */
  public void auditAgents() throws ImsException {

    if (null == agents) {
      log.error("No agents are registered so auditAgents will not proceed.");
      return;
    }

    // The first agent that fails its audit ends the loop, so the remaining agents are not audited.
    Set<String> agentIdSet = agents.keySet();
    for (String agentId : agentIdSet) {
      auditAgent(agentId);
    }
  }

  /**
   * Audits agent with id agentId.
   * @param agentId String the agent id.
   * @throws ImsException if the agent fails to audit.
   */
  public void auditAgent(String agentId) throws ImsException {

    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agents " + agentId + " is not registered.");
      return;
    }

    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent data for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);

      agent.audit();
    } catch (Exception ex) {
      throw new ImsException(ex);
    }
    ;

    log.info("Agent " + agentId + " audited");
  }

  /**
   * Refreshes agent configuration parameters loaded from the configuration database.
   * Not all agents implement this method.
   * @param agentId String id of agent to be refreshed.
   * @throws ImsException if agent fails to refresh.
   */
  public void refreshAgent(String agentId) throws ImsException {


    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agents " + agentId + " is not registered.");
      return;
    }

    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent data for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);

      agent.refreshConfigParams();
    } catch (Exception ex) {
      throw new ImsException(ex);
    }
    ;

    log.info("Agent " + agentId + " refreshed");
  }

    /**
     * Refreshes the configuration parameters of agent 'agentId' with the specified agent parameters.
     * @param agentId the agent ID
     * @param optionsFields the agent parameters to apply
     * @throws ImsException if the agent fails to refresh.
     */
    public void refreshAgent(String agentId,AgentParams optionsFields) throws ImsException{
            // Unlike the single-argument overload, this does not check the map or the id. A
            // missing agent surfaces as a logged, wrapped exception from the null reference.
            try {
                Agent agent = agents.get(agentId);
                
                agent.refreshConfigParams(optionsFields);
                
            } catch (Exception e) {
                log.error("Error while refreshing agents config: ",e);
                throw new ImsException(e);
            }
    }
  
  /**
   * Refres the configuration of all agents.
   * @throws ImsException if an error occurs.
   */
  public void refreshAgents() throws ImsException {

    if (null == agents) {
      log.error("No agents are registered so refreshAgents will not proceed.");
      return;
    }

    // The first failing refresh ends the loop, so later agents are not refreshed.
    Set<String> agentIdSet = agents.keySet();
    for (String agentId : agentIdSet) {
      refreshAgent(agentId);
    }
  }

  /**
   * Pings all agents.
   * Iterates over the registered agents; no check is performed on them yet.
   * @throws ImsException if a problem occurs.
   */
  public void pingAgents() throws ImsException {

   
    // This local variable hides the field of the same name. Nulling it in the finally block
    // affects only the local, and the registry is unchanged.
    Collection<Agent> agents = this.agents.values();

    try {

      for (Agent agent : agents) {
      }

    } catch (Exception ex) {
      throw new ImsException(ex);
    } finally {
      agents = null;
    }
  }

  /**
   * Placeholder for setting the agent map from agent params; not implemented.
   * @param aParamsMap HashMap agent parameters map. It has the same structure as agents HashMap.
   */
  private void setAgentMapFromParams(HashMap aParamsMap){
    log.error("The method setAgentMapFromParams has not yet been implemented");
  }

  /**
   * Placeholder for sending a command to an agent; not implemented.
   * @param agentId String agent id.
   * @param command String command.
   */
  private void sendAgentCommand(String agentId, String command){
    log.error("The method sendAgentCommand has not yet been implemented");
  }

  /**
   * Restarts an agent.
   * @param agentId String agent id.
   * @throws ImsException if any error occurs.
   */
  private void restartAgent(String agentId) throws ImsException {

    try{
      shutdownAgent(agentId);

      startAgent(agentId);
    } catch(Exception ex){
      throw new ImsException(ex.getMessage());
    }
  }

  /**
   * Sets the agent id and agent hashmap.
   * @param id String agent id.
   * @param agent Agent reference.
   */
  private void setAgent(String id, Agent agent){

    if(null == agents){
      agents = new HashMap<String,Agent>();
    }
    
    // Both branches do the same put, so any earlier agent registered under this id is always
    // replaced.
    if(0 < agents.size() && agents.containsKey(id) && null != agents.get(id)){
      agents.put(id, agent);
    }
    else{
      agents.put(id, agent);
    }

  }

  /**
   * Placeholder for deleting an agent; not implemented.
   * @param agentId String id of agent to be deleted.
   */
  private void deleteAgent(String agentId){
    
    log.error("The method deleteAgent has not yet been implemented");
  }

  /**
   * Returns agent current state.
   * @param agentId String agent id.
   * @return String agent state
   * @throws ImsException if any error occurs.
   */
  public String retrieveAgentState(String agentId)
      throws ImsException {

    // Returns null both when nothing is registered and when the id is unknown.
    String agentState = null;

    if (null != agents) {
      Agent agent = agents.get(agentId);
      if (null != agent)
        agentState = agent.getState().toString();
    }

    return agentState;
  }

  /**
   * Returns the agent's aggregate state map, or null when nothing is registered or the id is
   * unknown.
   */
  public HashMap retrieveAgentAggregState(String agentId)
      throws ImsException {
      HashMap agentState = null;
          
          if (null != agents) {
                  Agent agent = agents.get(agentId);
                  if (null != agent)
                          agentState = agent.getAggregState();
          }
          return agentState;        
  }

      /**
       * Returns the agent's overview map, or null when nothing is registered or the id is unknown.
       */
      public HashMap getAgentOverview(String agentId) throws ImsException {

    HashMap agentOverview = null;

        if (null != agents) {
      Agent agent = agents.get(agentId);
      if (null != agent)
                agentOverview = agent.getOverview();
    }

        return agentOverview;
  }

   /**
    * List form of the overview. Returns null when nothing is registered or the id is unknown.
    */
   public List getAgentOverviewL(String id) throws ImsException {

    List agentOverview = null;

        if (null != agents) {
                Agent agent = agents.get(id);
                if (null != agent)
                        agentOverview = agent.getOverviewL();
        }

        return agentOverview;
  }
   

  /**
   * Returns the current states of all configured agents.
   * @return HashMap hashMap with the state of each agent.
   */
  public HashMap getAgentStates(){
    // Returns null, not an empty map, when no agents are registered. An agent whose getAggregState
    // throws is logged and left out, so the result can hold fewer ids than the registry.
    HashMap agentStates = null;

    if (null != agents && !agents.isEmpty()) {
      agentStates = new HashMap<String,HashMap>();
      Set<String> ids = agents.keySet();
      
      HashMap state = null;
      
      for(String agentId : ids){
        try{
          state = (agents.get(agentId)).getAggregState();
          agentStates.put(agentId, state);
        } catch(Exception ex){
          log.error("Error getting agent state for " + agentId + ": " + ex.getMessage());
        }
      }
    }

    return agentStates;
  }
  
    /**
     * Returns the current states of all configured agents.
     * @return HashMap hashMap with the state of each agent.
     */
    public HashMap getAgentStatesOld(){
            // Same rules as getAgentStates, but each value is the agent's plain state string
            // instead of its aggregate state map.
            HashMap agentStates = null;
    
            if (null != agents && !agents.isEmpty()) {
                    agentStates = new HashMap<String, String>();
                    Set<String> ids = agents.keySet();
            
                    String state = null;
            
              for(String agentId : ids){
                      try{
                              state = (agents.get(agentId)).getState().toString();
                              agentStates.put(agentId, state);
                      }
                      catch(Exception ex){
                              log.error("Error getting agent state for " + agentId + ": " + ex.getMessage());
                      }
              }
            }
    
            return agentStates;
    }

  /**
   * Enables an agent.
   * @param agentId String agent id.
   * @throws ImsException if any error occurs.
   */
  public void enableAgent(String agentId) throws ImsException {

    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agents " + agentId + " is not registered.");
      return;
    }

    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent data for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);

      agent.enable();
    } catch (Exception ex) {
      throw new ImsException(ex);
    }
    ;

    log.info("Agent " + agentId + " enabled");
  }

  /**
   * Disables an agent.
   * @param agentId String agent id.
   * @throws ImsException if any error occurs.
   */
  public void disableAgent(String agentId) throws ImsException {

    if (null == agents) {
      log.error("No agents, including " + agentId + " are registered.");
      return;
    }

    if (!agents.containsKey(agentId)) {
      log.error("The agents " + agentId + " is not registered.");
      return;
    }

    if (null == agents.get(agentId)) {
      log.error("The agents " + agentId + " is not properly registered and will be removed.");
      agents.remove(agentId);
      return;
    }

    log.info("Get agent data for " + agentId);

    try {
      Agent agent = agents.get(agentId);

      log.info("Got agent data for " + agentId);

      agent.disable();
    } catch (Exception ex) {
      throw new ImsException(ex);
    }
    ;

    log.info("Agent " + agentId + " disabled");
  }

  /**
   * Returns a reference t the agent with id agentId.
   * @param agentId String agent id.
   * @return Agent agent reference.
   */
  public Agent getAgent(String agentId) {
    // Returns null for an unknown id.
    return agents.get(agentId);
  }
  
    /**
     * Returns null when nothing is registered or the id is unknown.
     */
    public List getAgentStats(String id){
            List agentStats = null;
            
            if(null != agents){
                            Agent agent = agents.get(id);
                            
                            if(null != agent){
                                agentStats = agent.getStats();
                            }
            }
            
            return agentStats;
    }
  
    /**
     * Only an event agent has domain data: any other agent (a D3Agent, a merger...) gets an empty
     * array.
     */
    public Event[] getAgentDomainData(String agentId){
      if(!(agents.get(agentId) instanceof com.brivatec.invobroker.event.Agent)){
        log.warn("AgentManager.getAgentDomainData: Domain Data not retrievable for batch-type agent."+agentId);
        return new Event[0];
      }
      return ((com.brivatec.invobroker.event.Agent)agents.get(agentId)).getData();
    }
    
    /**
     * Reads <logDirectory>/<agentId>.log from the agent's configuration and keeps matching lines.
     * If logTag is set, a line must contain it, and also the filter when the filter is non-empty.
     * If logTag is null, only lines containing a non-empty filter are kept. With no tag and no
     * filter, the result is empty. For example, tag "ERROR" with filter "" returns every line that
     * contains "ERROR".
     */
    public String getAgentLogData(String agentId, String logTag, String filter){

      BufferedReader in = null;
      // Starts with room for 100 * 1000 = 100,000 characters to limit regrowth on large logs.
      StringBuilder contents = new StringBuilder(100*1000);

      String aLine=null;
      
      AgentParams aParams = null;
      
      try{ 
        //get the agent log info
        aParams = ConfigurationManager.getAgentConfigData(agentId, "ConcertSystemManager");
        
        //open a connection to the log file
      in = new BufferedReader(new FileReader(aParams.getLogDirectory()+"/"+agentId+".log"));
      
      //read one line at a time
      while(null != (aLine = in.readLine())){
        
        //make sure the log tag is there
        if(null != logTag && -1 != aLine.indexOf(logTag)){

          //if there is a filter, it has to be there too
          if(null != filter && !"".equals(filter) && -1 != aLine.indexOf(filter)){
        //add the line to the contents to be sent to the user
        contents.append(aLine+"\n");
      }
      //if no filter is set, add the line without checking
          else if(null == filter || "".equals(filter)){
                  //add the line to the contents to be sent to the user
        contents.append(aLine+"\n");
          }
        }
        //if no log tag is specified, then jst check for filter
        else if(null == logTag && null != filter && !"".equals(filter) && -1 != aLine.indexOf(filter)){
          //add the line to the contents to be sent to the user
          contents.append(aLine+"\n");
        }
      }
    }catch(Exception e){
      // Errors are only logged, so the caller gets whatever lines were gathered before the
      // failure, possibly an empty string.
      log.error("AgentManager.getAgentLogData: " + e.toString());
    } finally {
      if (null != in) {
        try {
          in.close();
        } catch (Exception e) {
          log.error("AgentManager.getAgentLogData: " + e.toString());
        }
      }
    }
      
    return contents.toString();
  }
    
    /**
     * Performs a periodic check on each agent.
     * @throws Exception if an error occurs.
     */
    public void checkAgents() throws Exception {
      
      if (null == agents) {
        return;
      }

      //use a clone (snapshot) of the agents HashMap, to avoid concurrent manipulation error
      Agent[] agentsSnapshot = agents.values().toArray(new Agent[0]);

      // The loop runs over an array snapshot, so agents added or removed during a check do not
      // disturb the iteration. The first exception from check() ends the loop, and the remaining
      // agents are not checked.
      for(Agent a : agentsSnapshot){
              a.check();
      }
    }
    
    /**
     * This method filters the cached events of an event agent with the specified filter.
     * @param agentId String id of the event agent to apply the filter to. 
     * @param filterId String the filter id
     */
    public void filterCachedEvents(String agentId,String filterId){
      // The id must name an event agent, or the cast throws a ClassCastException.
      com.brivatec.invobroker.event.Agent agent = (com.brivatec.invobroker.event.Agent)agents.get(agentId);
      
      agent.filterCachedEvents(filterId);
    }
    
    /**
     * 
     * @param agentId String the agent id
     * @param filterId String the filter name
     * @return Event[] the filtered data
     */
    public Event[] getFilteredDomainData(String filterId, String agentId){
      
      // The parameter order here is filterId first, then agentId. The data comes from
      // getAgentDomainData, so the same agent-type rules apply.
      Event[] events = getAgentDomainData(agentId);
      
      //apply the Alarm Filter to filter data
      EventsFilter filter = new EventsFilter();
      
      return filter.filterData(events, filterId);
    }
    
    public HashMap<String,NameValuePair> getEventFieldMap(String agentId){
      // The id must name an event agent, or the cast throws a ClassCastException.
      com.brivatec.invobroker.event.Agent agent = (com.brivatec.invobroker.event.Agent) agents.get(agentId);
      
      return agent.getEventFieldMap();
    }
    
    /************************************Network Configuration Integration *********************************************/
    /**
   * This method returns a tree representation (a tree Node object) of the network skeleton.
   * @param agentId String the topology agent id.
   * @param groupChildren boolean whether children are to be grouped.
   * @return Node the top level node of the Node tree.
   */
  public Node getTopologySkeleton(String agentId, boolean groupChildren){
      // An unknown id gives a null entry, which also fails this instanceof check. That id gets the
      // same fallback as a non-topology agent. The topology accessors below differ in their
      // fallback: an empty Node, null, false or an empty array.
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
          log.warn("Cannot retrieve topology data for non-topology agent: " + agentId);
          return new Node("",false);
      }
    return ((TopologyAgentIF)agents.get(agentId)).getTopologySkeleton(groupChildren);
  }
  
  public ArrayList<Node> getChildrenForDN(String agentId,String dn,String[] moTypes, boolean getAttrs, boolean groupChildren){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve topology data for non-topology agent: " + agentId);
              return null;
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getChildrenForDN(dn, moTypes, getAttrs, groupChildren);
  }
   
  public Node getNodeForDN(String agentId,String dn){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve topology data for non-topology agent: " + agentId);
              return null;
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getNodeForDN(dn);
  }

  public boolean checkDNExists(String agentId,String dn){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve topology data for non-topology agent: " + agentId);
              return false;
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).checkDNExists(dn);    
  }

  public Attribute[] getAttributesForDN(String agentId, String dn){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve configuration data for non-topology agent: " + agentId);
              return new Attribute[0];
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getAttributesForDN(dn);
  }

    public Attribute[] getAttributesForSpecificTime(String agentId,String dn, String dateTime){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve configuration data at a specific time for non-topology agent: " + agentId);
              return new Attribute[0];
      }
      
      return ((TopologyAgentIF)agents.get(agentId)).getAttributesForSpecificTime(dn,dateTime);
    }

  public String getDNFromMOName(String agentId, String moName){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve MO Search Results for non-topology agent: " + agentId);
              return null;
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getDNFromMOName(moName);
  }

  public Node getTopologyData(String agentId){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve topology data for non-topology agent: " + agentId);
              return new Node("",false);
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getTopologyData();
  }

  public ValueHistory[] getValueHistory(String agentId, String[] dns, String startDate, String endDate, String[] attributeNames, int dayRange,String valueRequirementSuffix){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve value history for non-topology agent: " + agentId);
              return new ValueHistory[0];
      }
      
    return ((TopologyAgentIF)agents.get(agentId)).getValueHistory(dns, startDate, endDate, attributeNames, dayRange,valueRequirementSuffix);
  }

    public ArrayList<KeyValuePair<String,String>> getNodeAutoSuggestResults(String agentId,String text){
            if(!(agents.get(agentId) instanceof TopologyAgentIF)){
                            log.warn("Cannot retrieve node auto-suggest results for non-topology agent: " + agentId);
                            return new ArrayList<KeyValuePair<String,String>>();
            }
            
    return ((TopologyAgentIF)agents.get(agentId)).getNodeAutoSuggestResults(text);
    }

    public ArrayList<Node> getARNENodeAutoSuggestResults(String agentId,String text){
      // The agent is always looked up under the fixed id "ARNEAgent". The agentId argument is used
      // only in the warning text.
      if(!(agents.get("ARNEAgent") instanceof com.brivatec.invobroker.networkConfiguration.arne.Agent)){
        log.warn("Cannot retrieve node auto-suggest results for non ARNE topology agent: " + agentId);
        return new ArrayList<Node>();
      }

      return ((com.brivatec.invobroker.networkConfiguration.arne.Agent)agents.get("ARNEAgent")).getARNENodeAutoSuggestResults(text);
    }
    
    /**
     * This method returns the changed DNs during the specified period of time,
     * based on the cached events of the event agent.
     * @param secondsOld long the period
     * @return String[] the changed DNs
     */
    public String[] getChangeDNs(long secondsOld, String topologyAgentId, String eventAgentId){
      // The event agent is checked first. Its cached events are passed to the topology agent,
      // which picks out the DNs changed in the last secondsOld seconds.
      if(!(agents.get(eventAgentId) instanceof com.brivatec.invobroker.event.Agent)){
              log.warn("Cannot retrieve change dns for non-event agent: " + eventAgentId);
              return new String[0];
      }
      if(!(agents.get(topologyAgentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve changes for non-topology agent: " + topologyAgentId);
              return new String[0];
      }
      
      return ((TopologyAgentIF)agents.get(topologyAgentId)).getChangeDNs(secondsOld, ((com.brivatec.invobroker.event.Agent)agents.get(eventAgentId)).getData());
    }
    
    public String[] getAllManagedObjectTypes(String agentId){
            if(!(agents.get(agentId) instanceof TopologyAgentIF)){
                            log.warn("Cannot retrieve managed object types for non-topology agent: " + agentId);
                            return null;
            }
            
            return ((TopologyAgentIF)agents.get(agentId)).getAllManagedObjectTypes();
    }
    
    public String[] getAllAttributeNames(String agentId, String moType){
            if(!(agents.get(agentId) instanceof TopologyAgentIF)){
                            log.warn("Cannot retrieve attribute names for non-topology agent: " + agentId);
                            return null;
            }
            
            return ((TopologyAgentIF)agents.get(agentId)).getAllAttributeNames(moType);
    }
    
    public ValueHistory[] getAllValueChanges(String agentId, String baseDN, boolean includeChildMOs, boolean includeParentMOs, String[] moTypes, String[] attributeNames, String startDate, String endDate, int dayRange, String valueRequirementSuffix){
            if(!(agents.get(agentId) instanceof TopologyAgentIF)){
                            log.warn("Cannot retrieve managed object types for non-topology agent: " + agentId);
                            return null;
            }
            
            return ((TopologyAgentIF)agents.get(agentId)).getAllValueChanges(baseDN, includeChildMOs, includeParentMOs, moTypes, attributeNames, startDate, endDate, dayRange, valueRequirementSuffix);
    }

    public String getPreviousValueForDN(String agentId, String dn, String attributeName){
            if(!(agents.get(agentId) instanceof TopologyAgentIF)){
                            log.warn("Cannot retrieve managed object types for non-topology agent: " + agentId);
                            return null;
            }
            
            return ((TopologyAgentIF)agents.get(agentId)).getPreviousValueForDN(dn, attributeName);
    }
    
    public Node[] getConnectedRNCNodes(String agentId){
      Node[] connectedRNCNodes = null;
      TopologyAgentIF topologyAgent = null;
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve connnected RNC nodes for non-topology agent: " + agentId);
              return null;
      }
      
      topologyAgent = (TopologyAgentIF)agents.get(agentId);
      
      connectedRNCNodes = topologyAgent.getConnectedRNCNodes();
      
      com.brivatec.invobroker.networkConfiguration.arne.Agent arneAgent = null;
      // The RNC nodes are enriched only when an agent is registered under "ARNEAgent". Otherwise
      // they are returned exactly as the topology agent gave them.
      if((arneAgent = (com.brivatec.invobroker.networkConfiguration.arne.Agent)agents.get("ARNEAgent")) != null){

        for(int i=0;i<connectedRNCNodes.length;i++){
          // getChildrenForConnectedNode returns the same node it was given, now with logical links
          // added, so each array slot keeps its node.
          connectedRNCNodes[i] = getChildrenForConnectedNode(topologyAgent,arneAgent,connectedRNCNodes[i]);
        }
      }
      
      return connectedRNCNodes;
    }
    
    public Node getChildrenForConnectedNode(TopologyAgentIF topologyAgent,com.brivatec.invobroker.networkConfiguration.arne.Agent arneAgent,Node rncNode){

      ArrayList<NameValuePair> attrs = rncNode.getAttributes();

      for(NameValuePair nvp : attrs){
	
        // A relatedMO value such as "[ME1, ME2]" has its brackets stripped, is split on commas and
        // trimmed into "ME1" and "ME2". Each id is resolved to a node and linked to the RNC in
        // both directions. A value with no comma is taken as a single id.
        if(nvp.getName().equals("relatedMO")){ 
          String value = (String)nvp.getValue();

          value = value.replace("[", "").replace("]", "");

          if(!value.contains(",")){
            //make logical connection
            Node node = getNodeForId(topologyAgent,arneAgent,value.trim());
            rncNode.addLogicalRelative(node);
            node.addLogicalRelative(rncNode);
          }else{
            String[] parts = value.split(",");

            for(String managedElementId : parts){
              Node node = getNodeForId(topologyAgent,arneAgent,managedElementId.trim());
              rncNode.addLogicalRelative(node);
              node.addLogicalRelative(rncNode);
            }
          }
        }
      }

      return rncNode;
    }
    
    public Node getChildrenForConnectedNode(String agentId, Node rncNode){
      com.brivatec.invobroker.networkConfiguration.arne.Agent arneAgent = null;

      // The ARNE check comes before the topology check. Without an ARNE agent the node is returned
      // unchanged. With one but a non-topology agentId, the result is null.
      if((arneAgent = (com.brivatec.invobroker.networkConfiguration.arne.Agent)agents.get("ARNEAgent")) == null){
        log.warn("This feature requires an ARNE Agent.");
        return rncNode;
      }

      TopologyAgentIF topologyAgent = null;
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
              log.warn("Cannot retrieve children for connected RNC nodes for non-topology agent: " + agentId);
              return null;
      }
      topologyAgent = (TopologyAgentIF)agents.get(agentId);

      return getChildrenForConnectedNode(topologyAgent,arneAgent,rncNode);
    }
    
    public KeyValuePair<String[],String[][]> executeMySQLQuery(String agentId,String query,boolean createTable,String tableName, String dataRepositoryId){
      // Dispatch order: topology, then event, then provisioning. createTable, tableName and
      // dataRepositoryId are used only by topology agents. Any other type gets a null header and a
      // single-cell message instead of an exception.
      if(agents.get(agentId) instanceof TopologyAgentIF){
        return ((TopologyAgentIF)agents.get(agentId)).executeMySQLQuery(query,createTable,tableName,dataRepositoryId);
      } else if(agents.get(agentId) instanceof com.brivatec.invobroker.event.Agent){
        return ((com.brivatec.invobroker.event.Agent)agents.get(agentId)).executeMySQLQuery(query);
      }else if(agents.get(agentId) instanceof com.brivatec.invobroker.provisioning.Agent){
              return ((com.brivatec.invobroker.provisioning.Agent)agents.get(agentId)).executeMySQLQuery(query);
      }else{
              log.warn("Cannot execute MySQL Query for non event / topology agent: " + agentId);
              return new KeyValuePair<String[],String[][]>(null,new String[][]{{"Cannot execute MySQL Query for non event / topology agent: " + agentId}});
      }
    }
    
    public KeyValuePair<String[],String[][]> executeReportGroup(String agentId,String reportGroupName,boolean createTable,boolean writeToFile){
      if(agents.get(agentId) instanceof TopologyAgentIF){
        return ((TopologyAgentIF)agents.get(agentId)).executeReportGroup(reportGroupName,createTable,writeToFile);
      } else {
        log.warn("Cannot execute Report Group for non topology agent: " + agentId);
              return new KeyValuePair<String[],String[][]>(null,new String[][]{{"Cannot execute Report Group for non topology agent: " + agentId}});
      }
    }
    
    public KeyValuePair<String[],String[][]> getCheckSummaryTable(){
      
      Set<String> agentNames = agents.keySet();
      
      // Uses the first topology agent met in HashMap iteration order. With several topology agents
      // registered, which one answers is not fixed.
      for (String agent : agentNames) {
        if(agents.get(agent) instanceof TopologyAgentIF)
          return ((TopologyAgentIF)agents.get(agent)).getCheckSummaryTable();
      }
      
      return new KeyValuePair<String[],String[][]>(null,new String[][]{{"Failed to retrieve Check Summary Table: No Topology Agents Found."}});
    }
    
    public KeyValuePair<String[],String[][]> getCheckTableData(String sqlTable){
      
      Set<String> agentNames = agents.keySet();
      
      // Same first-topology-agent rule as getCheckSummaryTable, including its fallback message.
      for (String agent : agentNames) {
        if(agents.get(agent) instanceof TopologyAgentIF)
          return ((TopologyAgentIF)agents.get(agent)).getCheckTableData(sqlTable);
      }
      
      return new KeyValuePair<String[],String[][]>(null,new String[][]{{"Failed to retrieve Check Summary Table: No Topology Agents Found."}});
    }
    
    private Node getNodeForId(TopologyAgentIF topologyAgent,com.brivatec.invobroker.networkConfiguration.arne.Agent arneAgent,String managedElementId){
      
      // The DN lookup uses the ARNE node's "MOName=MOID" when ARNE knows the id, and otherwise the
      // raw managed element id.
      Node node = arneAgent.getNodeForID(managedElementId);
      
      String dn = topologyAgent.getDNFromMOName(node == null ? managedElementId : node.getMOName() + "=" + node.getMOID());
      
      if(!(dn == null || dn.isEmpty())){
        // Works on a clone of the node the topology agent returned, so the display name and
        // attributes set below are applied to the copy.
        node = (Node) topologyAgent.getNodeForDN(dn).clone();
        Attribute[] attributes = topologyAgent.getAttributesForDN(dn);
        
        ArrayList<NameValuePair> nodeAttrs = new ArrayList<NameValuePair>();
        String name="";String id="";
        for(Attribute attr: attributes){
          nodeAttrs.add(new NameValuePair(attr.getName(), attr.getValue()));
          if(attr.getName().equals("userLabel"))
            id = attr.getValue();
          else if(attr.getName().equals("ManagedElementType"))
            name = attr.getValue();
        }
        // The display name is "ManagedElementType - userLabel", for example "RNC - RNC01", only
        // when both attributes are non-empty. Otherwise it falls back to "MOName - MOID".
        if(!(name.isEmpty() || id.isEmpty()))
          node.setDisplayName(name + " - " + id);
        else
          node.setDisplayName(node.getMOName() + " - " + node.getMOID());
        
        node.setAttributes(nodeAttrs);
      }
      
      // Reached with a null node only when no DN was found and ARNE had no node for the id. A new
      // node is then created from the ARNE agent. When ARNE had a node but no DN was found, that
      // ARNE node is returned as is.
      if(node == null){
        node = arneAgent.createNodeForID(managedElementId.trim());
      }
      
      return node;
    }
    
    /**
     * Table form of the value history. A non-topology agent gets a null header and a single-cell
     * message.
     */
    public KeyValuePair<String[],String[][]> getValueHistory(String agentId,String baseDN, boolean getAttributes, String startTime, String endTime, int daysBetweenTimes, String[] attributeNames,String valueRequirementSuffix){
      if(agents.get(agentId) instanceof TopologyAgentIF){
        return ((TopologyAgentIF)agents.get(agentId)).getValueHistory(baseDN, getAttributes, startTime, endTime, daysBetweenTimes, attributeNames,valueRequirementSuffix);
      } else {
        log.warn("Cannot retrieve value history for non-topology agent: " + agentId);
        return new KeyValuePair<String[],String[][]>(null,new String[][]{{"Cannot get ValueHistory for non topology agent: " + agentId}});
      }
    }
    
    public ValueHistory[] getValueHistoryChildMOsInc(String agentId,String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
        log.warn("Cannot retrieve value history for non-topology agent: " + agentId);
        return new ValueHistory[0];
      }
      
      return ((TopologyAgentIF)agents.get(agentId)).getValueHistoryChildMOsInc(dn,startDate,endDate,dayRange,attributeNames,valueRequirementSuffix);
    }
    
    public ValueHistory[] getObjectHistoryChildMOsInc(String agentId,String dn, String startDate, String endDate, int dayRange){
      if(!(agents.get(agentId) instanceof TopologyAgentIF)){
        log.warn("Cannot retrieve object history for non-topology agent: " + agentId);
        return new ValueHistory[0];
      }
      
      return ((TopologyAgentIF)agents.get(agentId)).getObjectHistoryChildMOsInc(dn,startDate,endDate,dayRange);
    }
    
    /**
     * Checks the agentParam info in the configuration database, against the current list of agents and 
     * creates the agents that have not yet been created.
     */
public void createNewAgents() {

    // The registry is null when no agent existed at start, and the map when none exists now.
    HashMap agentParamsMap = ConfigurationManager.getAllAgentConfigData();
    if (null == agentParamsMap) {
      return;
    }
    if (null == agents) {
      agents = new HashMap<String, Agent>();
    }

      Set<String> agentIdSet = agentParamsMap.keySet();
      Agent agent = null;

    for (String agentId : agentIdSet) {

      //check if the agent already exists
      if(agents.containsKey(agentId)){
              continue;
      }
      
            initAgentLog((AgentParams) agentParamsMap.get(agentId));
            
            agent = createAgent((AgentParams) agentParamsMap.get(agentId));
            
            // Registered before init, so an agent whose init fails stays in the map. New agents
            // are initialised only; none are started here.
            agents.put(agentId, agent);
        
            try {
        agent.init();

              agent = null;
              
            } catch (ImsException ex) {
              log.error("AgentManager.startAgent: Agent failed to start. ImsException: " +
                        ex.getMessage(), ex);
            }
            
            
    }
  }
    
    public void storeOssLoadFiles(ArrayList <NameValuePair> files, String generation,String siteName, String username) throws Exception{
        
        // The provisioning agent is always looked up under this fixed id. If it is not registered
        // there, the call fails.
        String agentId =  "ProvisioningAgent";

        ((com.brivatec.invobroker.provisioning.Agent)agents.get(agentId)).storeOssLoadFiles(files, generation, siteName,username);
    }
    
    public void transferFiles(String generation,String siteName) throws Exception{
        
        String agentId =  "ProvisioningAgent";
        
        ((com.brivatec.invobroker.provisioning.Agent)agents.get(agentId)).transferFiles(generation, siteName);
    }
    
  public void submitUpdateRequest(NameValuePair file, String moi, String parameter, String newValue, String username) throws Exception{
          // The OSS update agent is always looked up under this fixed id, regardless of how many
          // agents of that type exist.
          String agentId =  "OssUpdateAgent";
          
          ((com.brivatec.invobroker.ossUpdate.Agent)agents.get(agentId)).submitUpdateRequest(file, moi, parameter, newValue, username);
  }   
        
        public void storeOssLoadFiles(ArrayList <NameValuePair> files, String generation,String siteName, String username, String configuration) throws Exception{
            
            String agentId =  "ProvisioningAgent";

            ((com.brivatec.invobroker.provisioning.Agent)agents.get(agentId)).storeOssLoadFiles(files, generation, siteName,username,configuration);
        }
        
        public void transferFiles(String generation,String siteName, String configuration) throws Exception{
            
            String agentId =  "ProvisioningAgent";
            
            ((com.brivatec.invobroker.provisioning.Agent)agents.get(agentId)).transferFiles(generation, siteName, configuration);
        }        
}
