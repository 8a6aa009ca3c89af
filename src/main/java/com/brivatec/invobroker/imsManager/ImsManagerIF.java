package com.brivatec.invobroker.imsManager;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.event.iterator.DomainDataStructure;
import com.brivatec.invobroker.networkConfiguration.Attribute;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.networkConfiguration.ValueHistory;
import com.brivatec.invobroker.utils.FileNode;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.management.Notification;

/**
 * Inventory server interface definition
 */

public interface ImsManagerIF extends Remote {

    /**
     * Override the iReactor configuration for this session
     * @param userName
     * @param password
     * @return redirect info if successful
     * @throws ImsException
     * @throws RemoteException
     */
    public String loginIms(String userName, String password) throws ImsException, RemoteException;

    /**
     * Shutdown iReactor through a User Interface
     * @throws ImsException
     * @throws RemoteException
     */
    public void shutdownIms() throws ImsException, RemoteException;

    /**
     * Start iReactor through a User Interface
     * @param userId
     * @throws ImsException
     * @throws RemoteException
     */
    public void startIms(String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to start an agent
     * @param agentId - id of agent to start
     * @param userId - current UI user id
     * @throws ImsException
     * @throws RemoteException
     */
    public void startAgent(String agentId, String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to stop an agent
     * @param agentId - id of agent to stop
     * @param userId - current UI user id
     * @throws ImsException
     * @throws RemoteException
     */
    public void stopAgent(String agentId, String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to perform an agent shutdown
     * @param agentId - id of agent to shutdown
     * @throws ImsException
     * @throws RemoteException
     */
    public void shutdownAgent(String agentId) throws ImsException, RemoteException;


    /**
     * Called by UI to perform agent audit
     * @param agentId - id of agent to audit
     * @param userId - user id of the current UI user
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public void auditAgent(String agentId, String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to perform agent refresh
     * @param agentId
     * @throws ImsException
     * @throws RemoteException
     */
    public void refreshAgent(String agentId) throws ImsException, RemoteException;


    /**
     * Allow a User Interface to retrieve an agent state
     * @param agentId
     * @return String representing agent state (Start, Started, Stop, Stopped)
     * @throws ImsException
     * @throws RemoteException
     */
    public String retrieveAgentState(String agentId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to upddate the agent config data
     * @param agentId
     * @param agentParams
     * @param userId
     * @return AgentParams
     * @throws ImsException
     * @throws RemoteException
     */
    public AgentParams updateAgentConfigData(String agentId, AgentParams agentParams, String userId) throws ImsException, RemoteException;
    
    /**
     * Allow a User Interface to get the agent config data
     * @param agentId
     * @return AgentParams
     * @throws ImsException
     * @throws RemoteException
     */
    public AgentParams retrieveAgentConfigData(String agentId) throws ImsException, RemoteException;
    
    /**
     * Backup the repository
     * @throws ImsException
     * @throws RemoteException
     */
    public void backupRepository() throws ImsException, RemoteException;

    /**
     * Called by UI to perform an agent audit
     * @param userId - user id of the current UI user
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public void auditAgents(String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to perform Refresh on the agents
     * @throws ImsException
     * @throws RemoteException
     */
    public void refreshAgents() throws ImsException, RemoteException;

    /**
     * Allow a User Interface to retrieve the agent states
     * @return HashMap of agent states
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAgentStates() throws ImsException, RemoteException;

    /**
     * Return HashMap of solutions
     * @return HashMap - keys are ids
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getSolutions() throws ImsException, RemoteException;
    
    /**
     * Return HashMap of solutions for given user
     * @param userId
     * @return HashMap - keys are ids
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getSolutionsForUser(String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to get a Solution configuration data
     * @param solutionId
     * @return SolutionParams
     * @throws ImsException
     * @throws RemoteException
     */
    public SolutionParams retrieveSolutionConfigData(String solutionId) throws ImsException, RemoteException;

     /**
     * Allow a User Interface to update the solution config data
     * @param solutionId
     * @param solutionParams
     * @param userId
     * @return SolutionParams
     * @throws ImsException
     * @throws RemoteException
     */
    public SolutionParams updateSolutionConfigData(String solutionId, SolutionParams solutionParams, String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to get a list of solutions for an agentId
     * @param agentId
     * @return Vector of solution ids
     * @throws ImsException
     * @throws RemoteException
     */
    public Vector getSolutionsForAgentId(String agentId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to get a list of solutions which use a specific control point
     * @param controllerId
     * @return
     * @throws ImsException
     * @throws RemoteException
     */
    public Vector getSolutionsForControllerId(String controllerId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to install an agent
     * @param agentId
     * @param overwrite
     * @param doCreateLogDevice
     * @param userId
     * @throws ImsException
     * @throws RemoteException
     */
    public void installAgent(String agentId, boolean overwrite, boolean doCreateLogDevice, String userId) throws ImsException, RemoteException;

    /**
     * Allow a User Interface to get a Controller configuration data
     * @param controllerId
     * @return ControllerParams
     * @throws ImsException
     * @throws RemoteException
     */
    public ControllerParams retrieveControllerConfigData(String controllerId) throws ImsException, RemoteException;

    /**
     * Unlike updateAgentConfigData and updateSolutionConfigData, this update also takes a reason
     * string, as updateDataSetConfigData does. The interface extends Remote, so every argument and
     * result crosses the RMI boundary. ControllerParams must therefore be serializable or itself
     * remote. Every method here must keep declaring RemoteException. Adding, removing or changing
     * a method signature changes the remote contract, so client and server have to be rebuilt
     * together.
     */
    public ControllerParams updateControllerConfigData(  String  controllerId
                                                       , ControllerParams params
                                                       , String userId
                                                       , String reason) throws ImsException, RemoteException;
    
    /**
     * Retrieve the ids and descriptions for all the agents the iReactor knows about
     * @return HashMap k=agentId, v=value
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllAgentIds() throws ImsException, RemoteException;

    /**
     * Retrieve the ids and priorities for all controllers
     * @return HashMap
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllControllerIds() throws ImsException, RemoteException;

    /**
     * Retrieve the ids and priorities for all datasets
     * @return HashMap
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllDataSetIds() throws ImsException, RemoteException;

    /**
     * Return all registered log tags
     * @return a list of log tag objects
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public Vector getLogTags() throws ImsException, RemoteException;

    /**
     * Enable the agent with the given id on behalf of userId. It returns nothing, so any failure
     * can only reach the caller as ImsException or RemoteException. The pair mirrors
     * enableController and disableController.
     */
    public void enableAgent(String agentId, String userId) throws java.rmi.RemoteException, ImsException;

    /**
     * Counterpart of enableAgent with the same arguments. As with enableAgent, failure is reported
     * only through the declared exceptions.
     */
    public void disableAgent(String agentId, String userId) throws java.rmi.RemoteException, ImsException;

    /**
     * return the result of getState calls to all agents
     * @return
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public java.util.HashMap getImsOverview() throws java.rmi.RemoteException, ImsException;

    /**
     * return the result of getState calls to all agents
     * @return
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public List getImsOverviewL() throws java.rmi.RemoteException, ImsException;

    /**
     * Allow a User Interface to retrieve the DataSet config
     * @param dataSetId
     * @return
     * @throws ImsException
     * @throws RemoteException
     */
    public DataSetParams retrieveDataSetConfigData(String dataSetId) throws ImsException, RemoteException;

    /**
     * Update the DataSet config data
     * @param dataSetId
     * @param dataSetParams
     * @param userId
     * @param reason
     * @return
     * @throws ImsException
     * @throws RemoteException
     */
    public DataSetParams updateDataSetConfigData(String dataSetId,
                                                 DataSetParams dataSetParams,
                                                 String userId, String reason) throws ImsException, RemoteException;

    /**
     * Only RemoteException is declared, so an implementation cannot throw the checked ImsException
     * from here. Any other failure has to become an unchecked exception or an empty or partial
     * result. javax.management.Notification is serializable, so the array can be returned over
     * RMI.
     */
    public Notification[] getAlarmList() throws java.rmi.RemoteException;

    /**
     * Like getAlarmList, this declares no ImsException. The list is raw, so callers cast its
     * elements. Each element must be serializable for the reply to cross RMI.
     */
    public List getStats() throws java.rmi.RemoteException;

    /**
     * Controller counterpart of auditAgent. It takes the controller id and the id of the user who
     * asked for the audit, and returns nothing, so failures arrive only as the declared
     * exceptions.
     */
    public void auditController(String controllerId, String userId) throws java.rmi.RemoteException, ImsException;

    /**
     * Enable a controller in a running iReactor
     * @param controllerId
     * @param userId
     * @throws ImsException
     * @throws RemoteException
     */
    public void enableController(String controllerId, String userId) throws java.rmi.RemoteException, ImsException;

    /**
     * Disable a controller in a running iReactor
     *
     * @param controllerId
     * @param userId
     * @throws ImsException
     * @throws RemoteException
     */
    public void disableController(String controllerId, String userId) throws java.rmi.RemoteException, ImsException;

    /**
     * Synchronise a controller in a running iReactor
     * @param controllerId
     * @throws ImsException
     * @throws RemoteException
     */
    public void syncController(String controllerId) throws java.rmi.RemoteException, ImsException;

    /**
     * Returns the whole domain as one Event array in a single RMI reply. getDomainDataChunks
     * instead retrieves the data piece by piece through a session id and data token. Event must be
     * serializable for the array to be returned.
     */
    public Event[] getDomainData(String domainId) throws RemoteException, ImsException;

    /**
     * The key and value types are erased at runtime. Deserializing the map over RMI therefore does
     * not check them, and a wrong element type only shows up when the caller reads it.
     */
    public HashMap<String, NameValuePair> getLogIdMap() throws RemoteException, ImsException;

    /**
     * The log content is returned as a single String in one reply. The userId is passed along with
     * the agent id and log name.
     */
    public String getLogData(String agentId, String logName, String userId) throws RemoteException, ImsException;

    /**
     * Retrieve the ids for all Filters
     * @return HashMap
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllFilterIds() throws ImsException, RemoteException;

    /**
     * update the Filter config data
     * @param filterId
     * @param filterParams
     * @param userId
     * @return updated FilterParams
     * @throws ImsException
     * @throws RemoteException
     */
    public FilterParams updateFilterConfigData(String filterId, FilterParams filterParams, String userId)
            throws ImsException, RemoteException;

    /**
     * Retrieve the Filter config data
     * @param filterId
     * @return FilterParams
     * @throws ImsException
     * @throws RemoteException
     */
    public FilterParams retrieveFilterConfigData(String filterId)
            throws ImsException, RemoteException;

    /**
     * create the Filter config data
     * @param filterId
     * @param params
     * @param overwrite
     * @param userId
     * @return success
     * @throws ImsException
     * @throws RemoteException
     */
    public boolean createFilter(String filterId, FilterParams params, boolean overwrite, String userId)
            throws ImsException, RemoteException;

    /**
     * Delete the given Filter.
     * @param filterId the filter id
     * @param userId the user id
     * @return the status response (pass/fail) containing the comment as a name value pair
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public NameValuePair deleteFilter(String filterId, String userId)
            throws ImsException, RemoteException;

    /**
     * Assign the given Filter to the given controller and agent
     * @param filterId
     * @param controllerId
     * @param agentId
     * @param userId
     * @throws com.brivatec.invobroker.ImsException if unable to persist
     * @throws java.rmi.RemoteException
     */
    public void assignFilterToController(String filterId, String controllerId, String agentId, String userId)
            throws ImsException, RemoteException;

    /**
     * Assign the given report group to the given agentID
     * @param reportGroupId
     * @param agentId
     * @param userId
     * @throws com.brivatec.invobroker.ImsException if unable to persist
     * @throws java.rmi.RemoteException
     */
    public void assignReportGroupToAgent(String reportGroupId, String agentId, String userId)
            throws ImsException, RemoteException;

    /**
     * Retrieve data for a given dataset, and filter by controller
     * @param domainId, filterId
     * @return Event[]
     * @throws ImsException
     * @throws RemoteException
     */
    public Event[] getFilteredDomainData(String domainId, String filterId) throws RemoteException, ImsException;

    /**
     * Retrieve DomainDataStructure from DomainDataIterator
     * @param sessionId, dataToken
     * @return DomainDataStructure
     * @throws ImsException
     * @throws RemoteException
     */
    public DomainDataStructure getDomainDataChunks(String sessionId, String dataToken) throws RemoteException, ImsException;

    /**
     * Retrieve the ids for agents for use with ARNE Auditing
     * @return HashMap
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllEventAgentIds() throws ImsException, RemoteException;

    /**
     * Return formatted runtime info
     * @return
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public String getRuntimeInfo() throws java.rmi.RemoteException, ImsException;

    /**
     * Get the list of all known event fields for a given controller.
     * @param controllerId
     * @return HashMap keyed by fieldName
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap<String, NameValuePair> getEventFieldMap(String controllerId) throws RemoteException, ImsException;

    /**
     * Retrieve the ids for all Value History Rules for all ruleSets
     * @return HashMap
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap getAllVHRuleIds() throws ImsException, RemoteException;

    /**
     * Allow a User Interface to retrieve VHRule config data
     * @param networkId
     * @return HashMap K=String I=VHRulePrams
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap<String, VHRuleParams> getAllVHRuleConfigData(int networkId) throws RemoteException, ImsException;
    
    /**
     * Allow a User Interface to retrieve VHRule config data
     * @param solutionId
     * @return HashMap K=String I=VHRulePrams
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap<String, VHRuleParams> getAllVHRuleConfigData(String solutionId) throws RemoteException, ImsException;
    
    /**
     * Allow a User Interface to retrieve Agent config data
     * @return HashMap K=String I=AgentParams
     * @throws ImsException
     * @throws RemoteException
     */
    public HashMap<String, AgentParams> getAllAgentConfigData() throws RemoteException, ImsException;

    /**
     * create a new VHRule config data
     * @param ruleId
     * @param params
     * @param overwrite
     * @param userId
     * @return ruleId
     * @throws ImsException
     * @throws RemoteException
     */
    public String createVHRule(String ruleId, VHRuleParams params, boolean overwrite, String userId)
                throws RemoteException, ImsException;                     


    /**
     * Delete the given VHRule config data.
     * @param ruleId the rule id
     * @param userId the user id
     * @return the status response (pass/fail) containing the comment as a name value pair
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public NameValuePair deleteVHRule(String ruleId, String userId)
                throws RemoteException, ImsException;                     


    /**
     * Retrieve VHRule config data
     * @param ruleId
     * @return VHRuleParams
     * @throws ImsException
     * @throws RemoteException
     */
    public VHRuleParams retrieveVHRuleConfigData(String ruleId)
                throws RemoteException, ImsException;

    /**
     * Get the view of the topology given by dn
     * @param dn of node to get branch for
     * @param includeRelatives
     * @return Node
     * @throws ImsException
     * @throws RemoteException
     */
    public Node getTopologySkeleton(String dn, boolean includeRelatives) throws RemoteException, ImsException;

    /**
     * Get all the children for the given dn
     * @param dn of node
     * @param agentId - the agentId of the ims agent
     * @param attributeNames - the names of the attributes required in node (null for all)
     * @param onlyVisible - ignore invisible mos (ie Notification, C</> etc)
     * @param includeHidden
     * @return ArrayList of Nodes
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public ArrayList<Node> getChildrenForDN(String dn, String agentId, String[] attributeNames, boolean onlyVisible, boolean includeHidden)
                                throws RemoteException, ImsException;


    /**
     * Get all the data of the given node for dn
     * @param dn
     * @param agentId
     * @return Node
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public Node getNodeForDN(String dn, String agentId) throws RemoteException, ImsException;

    /**
     * Convenience method to check if dn exists in Repository
     * @param dn
     * @param agentId
     * @return boolean
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public boolean checkDNExists(String dn, String agentId) throws RemoteException, ImsException;

    /**
     * Get all the attributes for the given node for dn
     * @param dn
     * @param agentId
     * @return Attribute[]
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public Attribute[] getAttributesForDN(String dn, String agentId) throws RemoteException, ImsException;

    /**
     * Get all the attributes for the given node for dn for the given timestamp
     * @param dn
     * @param agentId
     * @param timestamp
     * @return Attribute[]
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public Attribute[] getAttributesForSpecificTime(String dn, String agentId, String timestamp) throws RemoteException, ImsException;

    /**
     * Get the value history for the list of nodes, selected attributes and selected time period
     * @param agentId
     * @param dns
     * @param startTime
     * @param endTime
     * @param attrs
     * @param numValues
     * @param orderBy
     * @param userId
     * @return ValueHistory[]
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public ValueHistory[] getValueHistory
        (String agentId, String[] dns, String startTime, String endTime, String[] attrs, int numValues, String orderBy, String userId)
         throws RemoteException, ImsException;

    /**
     * Retrieve the dn for the given agentId and moName
     * @param agentId
     * @param moName
     * @return dn as String
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public String getDNFromMOName(String agentId, String moName) throws RemoteException, ImsException;
    
    /**
     * Get the topology for the given agent below the given parent dn
     * @param agentId
     * @param parentDn
     * @return
     */
    public Node getTopologyData(String agentId, String parentDn) throws RemoteException, ImsException;
    
    /**
     * Query for changes in the nodes' configuration since the given timestamp
     * @param timeSinceChange
     * @param agentId
     * @param parentDn
     * @return
     */
    public String[] getChangeDNs(long timeSinceChange, String agentId, String parentDn) throws RemoteException, ImsException;
    
    /**
     * Get the list of contents for the given directory
     * @param directory
     * @return FileNode[]
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public FileNode[] getFileChildren(File directory) throws RemoteException, ImsException;

    /**
     * Get the text from the file
     * @param file
     * @return
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public String getFileText(File file) throws RemoteException, ImsException;
    
    /**
     * Get possible matches for text
     * @param text
     * @param agentId
     * @return ArrayList of <dn, object> pairs
     * @throws java.rmi.RemoteException
     * @throws com.brivatec.invobroker.ImsException
     */
    public ArrayList<com.brivatec.invobroker.utils.KeyValuePair<String, String>> getNodeAutoSuggestResults
                                                    (String text, String agentId) throws RemoteException, ImsException;
    
    /**
     * Get possible matches for text for use as a search field
     * @param text
     * @param agentId
     * @return ArrayList of Nodes
     * @throws RemoteException
     * @throws ImsException
     */
    public ArrayList<Node> getARNENodeAutoSuggestResults(String text, String agentId)
                        throws java.rmi.RemoteException, ImsException;

    /**
     * Get a complete list of managed object id types for a node from the network model
     * @return an array of managed object id types or null if no network model is loaded
     */
    public String[] getAllManagedObjectTypes(String agentId)
                                             throws RemoteException, ImsException;

    /**
     * Get a complete list of attribute names for the given managed object type from the network model
     * @param agentId the agent Id
     * @param managedObjectType the managed object type for which you wish to get attribute names
     * @return an array of attribute names or null if no network model is loaded
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public String[] getAllAttributeNames(String agentId, String managedObjectType)
                                        throws RemoteException, ImsException;

    /**
     * Get all historical attribute values/changes for a specific node
     * Get past values for attribute (for specified period) and all current attribute values for that date
     * @param agentId the agentId of the ims
     * @param dn the distinguished name of the managed object
     * @param fromTime
     * @param toTime
     * @return a ValueHistory array or null if not found.
     */
    public ValueHistory[] getAllValueChanges(String agentId,
                                                String dn,
                                                boolean includeRelatives,
                                                boolean keepAllVH,
                                                String[] attributeFilter,
                                                String[] relativesFilter,
                                                String fromTime,
                                                String toTime,
                                                int numChanges,
                                                String orderBy,
                                                String userId)
                                                throws RemoteException, ImsException;
        
    /**
     * Get previous value for specified attribute and time for a specific node
     * @param agentId the agentId of the ims
     * @param dn the distinguished name of the managed object
     * @param timeString time
     * @return previous value for attribute
     */
    public String getPreviousValueForDN(String agentId,
                                        String dn,
                                        String timeString)
                                        throws RemoteException, ImsException;    
    
    /**
     * Retrieve the connected nodes for the given agent
     * @param agentId
     * @return
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public Node[] getConnectedRNCNodes(String agentId) throws java.rmi.RemoteException, ImsException;

    /**
     * Retrieve the children for the given node (from connected node)
     * @param agentId
     * @param node
     * @return
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public Node getChildrenForConnectedNode(String agentId, Node node) throws java.rmi.RemoteException, ImsException;

    /**
     * Execute the report group
     * @param reportGroupId
     * @param userId
     * @param includeTitles
     * @param includeRowId
     * @return the data results
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public KeyValuePair<String[], String[][]> executeReportGroup(String reportGroupId,
                                                                 String userId,
                                                                 boolean includeTitles,
                                                                 boolean includeRowId) throws java.rmi.RemoteException, ImsException;

    /**
     * Execute a user written mysql query on a given user specified schema
     * @param schemaName
     * @param sql
     * @param editable
     * @param tableName
     * @param userId
     * @param sessionId
     * @return the data results
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public KeyValuePair<String[], String[][]> executeMySQLQuery(String schemaName,
                                                                String sql,
                                                                boolean editable,
                                                                String tableName,
                                                                String userId,
                                                                String sessionId) throws java.rmi.RemoteException, ImsException;

    /**
     * Retrieve the checksum table for the given mysql schema name
     * @param agentId
     * @return
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public KeyValuePair<String[], String[][]> getCheckSummaryTable(String agentId) throws java.rmi.RemoteException, ImsException;

    /**
     * Retrieve the checksum data for the given mysql schema and table name
     * @param agentId
     * @param tableName
     * @return
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public KeyValuePair<String[], String[][]> getCheckTableData(String agentId, String tableName) throws java.rmi.RemoteException, ImsException;


    /**
     * Get value(s) history for specified attribute, start and end dates for a specific mo
     * @param agentId the agentId of the ims to query
     * @param dn the dn of the mo
     * @param includeRelatives
     * @param moType the type of the managed object
     * @param attributeName the name of the attribute of the managed object
     * @param numValues the maximum number of val hist values to get
     * @param relativesFilter
     * @param fromTime
     * @param toTime
     * @return the data results
     */
    public KeyValuePair<String[], String[][]> getValueHistory(String agentId,
                                                String dn,
                                                boolean includeRelatives,
                                                String moType,
                                                String attributeName,
                                                int numValues,
                                                String[] relativesFilter,
                                                String fromTime,
                                                String toTime)
                                                throws java.rmi.RemoteException, ImsException;

    /**
     * Get current and historical value(s) for specified attribute and time for all child MOs for a specific parent MO
     * @param agentId the agentId of the inventory server to query
     * @param parentDn the parent node dn
     * @param moType the type of the managed objects
     * @param attributeName the name of the attribute of the managed object
     * @param numValues the maximum number of val hist values to get
     * @param relativesFilter
     * @param fromTime
     * @param toTime
     * @return a ValueHistory array or null if not found.
     * @throws java.rmi.RemoteException
     */
    public ValueHistory[] getValueHistoryChildMOsInc(String agentId,
                                                String parentDn,
                                                String moType,
                                                String attributeName,
                                                int numValues,
                                                String[] relativesFilter,
                                                String fromTime,
                                                String toTime)
                                                throws java.rmi.RemoteException, ImsException;

    /**
     * Get current and historical value(s) for specified attribute and time for all child MOs for a specific parent MO
     * @param agentId the agentId of the inventory server to query
     * @param parentDn the parent node dn
     * @param moType the type of the managed objects
     * @param attributeName the name of the attribute of the managed object
     * @param numValues the maximum number of val hist values to get
     * @param time
     * @return a ValueHistory array or null if not found.
     * @throws java.rmi.RemoteException
     */
    public ValueHistory[] getObjectHistoryChildMOsInc(String agentId,
                                                String parentDn, String moType,
                                                String attributeName,
                                                int numValues,
                                                String time)
               throws java.rmi.RemoteException, ImsException;

    /**
     * Store the given list of files in a zip archive in the given directory on the given agent Id
     * @param files
     * @param agentId
     * @param destDir
     * @param username
     * @throws ImsException
     * @throws RemoteException
     */
    public void storeOssLoadFiles(ArrayList<NameValuePair> files,
                                  String agentId,
                                  String destDir,
                                  String username) throws RemoteException, ImsException;
    
    /**
     * Transfer files from the to Ims on the agent
     * @param agentId
     * @param from
     * @param to
     * @throws RemoteException
     * @throws ImsException
     */
    public void transferFiles(String agentId, String from, String to)
                               throws RemoteException, ImsException;


    /**
     * Submit the Subscriber Update to the Subscriber Change List data
     * @param subsUpdate
     * @param agentId
     * @param magIdentity
     * @param userId
     * @param comment
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public void submitUpdateRequest(NameValuePair subsUpdate,
                                           String agentId,
                                           String magIdentity,
                                           String userId,
                                           String comment) throws java.rmi.RemoteException, ImsException;

    /**
     * Retrieve all records in Record Key, Record Details (brivatec.request_data) format
     * @return KeyValuePair<String[], String[][]>
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public KeyValuePair<String[], String[][]> getPendingUpdates() throws java.rmi.RemoteException, ImsException;

    /**
     * Clear all records currently in Subs Changes File (brivatec.pending_requests)
     * @throws com.brivatec.invobroker.ImsException
     * @throws java.rmi.RemoteException
     */
    public void clearPendingUpdates() throws java.rmi.RemoteException, ImsException;

    /**
     * Store the given list of files in a zip archive in the given directory on the given agent Id
     * @param files
     * @param agentId
     * @param destDir
     * @param username
     * @param comment
     * @throws ImsException
     * @throws RemoteException
     */
    public void storeOssLoadFiles(ArrayList<NameValuePair> files,
                                  String agentId,
                                  String destDir,
                                  String username,
                                  String comment) throws RemoteException, ImsException;

    /**
     * Transfer files from the to Ims on the agent
     * @param agentId
     * @param from
     * @param to
     * @param userId
     * @throws RemoteException
     * @throws ImsException
     */
    public void transferFiles(String agentId, String from, String to, String userId)
                               throws RemoteException, ImsException;

}
