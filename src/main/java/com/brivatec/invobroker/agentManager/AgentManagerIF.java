package com.brivatec.invobroker.agentManager;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agent.Agent;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.networkConfiguration.Attribute;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.networkConfiguration.ValueHistory;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Operations on agents and the data they collect. Most methods pick an agent by domain name, while
 * getAgent, enableAgent, disableAgent and retrieveAgentState take an agent id. Several results are
 * raw HashMap or List, so their element types are set by the implementation and callers must cast.
 * Methods returning KeyValuePair<String[], String[][]> carry the column headers as the key and the
 * rows as the value. The two getValueHistory methods differ in parameters and return type, so each
 * caller must pick the right one.
 */
public interface AgentManagerIF {

    /**
     * Start agents.
     */
    void startAgents(boolean purge);

    /**
     * Ping all agents.
     */
    void pingAgents() throws ImsException;

    /**
     * Start specific agent.
     *
     * @param domain the domain name
     */
    void startAgent(String domain) throws ImsException;
 
    /**
     * Stop specific agent.
     *
     * @param domain the domain name
     */
    void stopAgent(String domain) throws ImsException;

    /**
     * Shutdown specific agent.
     *
     * @param domain the domain name
     */
    void shutdownAgent(String domain) throws ImsException;

    /**
     * Audit a specific agent.
     *
     * @param domain the domain name
     */
    void auditAgent(String domain) throws ImsException;

    /**
     * Stop all agents.
     */
    void stopAgents() throws ImsException;

    /**
     * Shutdown all agents.
     */
    void shutdownAgents();

    /**
     * Refresh the agent.
     *
     * @param domain the domain name
     */
    void refreshAgent(String domain) throws ImsException;

    /**
     * Refresh the agent with the given agent params.
     *
     * @param domain the domain name
     * @param agc the agent params
     */
    void refreshAgent(String domain, AgentParams agc) throws ImsException;

    /**
     * Audit all agents.
     */
    void auditAgents() throws ImsException;

    /**
     * Refresh all agents.
     */
    void refreshAgents() throws ImsException;

    /**
     * Get an agent.
     *
     * @param agentId the agent id
     * @return the agent
     */
    Agent getAgent(String agentId);

    /**
     * Get agent states
     */
    HashMap getAgentStates();

    /**
     * Enable agent.
     *
     * @param id the agent id
     */
    void enableAgent(String id) throws ImsException;

    /**
     * Disable agent.
     *
     * @param id the agent id
     */
    void disableAgent(String id) throws ImsException;

    /**
     * Get agent state.
     *
     * @param id the agent id
     */
    String retrieveAgentState(String id) throws ImsException;

    /**
     * Get an agent aggregate status.
     *
     * @param domain the domain name
     */
    HashMap retrieveAgentAggregState(String domain) throws ImsException;

    /**
     * Get the status summary of agents.
     *
     * @param domain the domain name
     */
    HashMap getAgentOverview(String domain) throws ImsException;

    /**
     * Get the status summary of a specific agent as a list.
     *
     * @param domain the domain name
     */
    List getAgentOverviewL(String domain) throws ImsException;

    /**
     * Get agent stats.
     *
     * @param domain the domain name
     */
    List getAgentStats(String domain);

    /**
     * Get domain data for a domain.
     *
     * @param domain the domain name
     * @return array of domain data
     */
    Event[] getAgentDomainData(String domain);

    /**
     * Get agent log data.
     *
     * @param domain the domain name
     * @param logname the log name
     * @param lines number of lines
     */
    String getAgentLogData(String domain, String logname, String lines);

    /**
     * Check agents and controllers are healthy.
     */
    void checkAgents() throws Exception;

    /**
     * Filter cached events.
     *
     * @param controllerId the controller id
     * @param filterName name of data to filter
     */
    void filterCachedEvents(String controllerId, String filterName);

    /**
     * Get the cached filtered data.
     */
    Event[] getFilteredDomainData(String controllerId, String filterName);

    /**
     * Get event field names map.
     *
     * @param domain agent domain name
     */
    HashMap<String, NameValuePair> getEventFieldMap(String domain);

    /**
     * Get topology skeleton.
     *
     * @param dn the dn
     * @param withEdges include edges
     */
    Node getTopologySkeleton(String dn, boolean withEdges);

    /**
     * Get children of a node.
     *
     * @param domain agent domain name
     * @param dn node dn
     * @param mos mo strings
     * @param includeChildStackedMos include child stacked mos
     * @param includeNoMe include no me entries
     */
    ArrayList<Node> getChildrenForDN(String domain, String dn, String[] mos, boolean includeChildStackedMos, boolean includeNoMe);

    /**
     * Get node.
     *
     * @param domain agent domain name
     * @param dn node dn
     */
    Node getNodeForDN(String domain, String dn);

    /**
     * Check dn exists.
     *
     * @param domain agent domain name
     * @param dn node dn
     */
    boolean checkDNExists(String domain, String dn);

    /**
     * Get attributes.
     *
     * @param domain agent domain name
     * @param dn node dn
     * @return array of attributes
     */
    Attribute[] getAttributesForDN(String domain, String dn);

    /**
     * Get attributes for specified dn for a specific time.
     *
     * @param domain agent domain name
     * @param dn node dn
     * @param timeStamp the time stamp
     * @return array of attributes
     */
    Attribute[] getAttributesForSpecificTime(String domain, String dn, String timeStamp);

    /**
     * Get DN string for MO Name.
     *
     * @param domain agent domain name
     * @param moName the mo name
     * @return dn string
     */
    String getDNFromMOName(String domain, String moName);

    /**
     * Get topology data for the domain.
     */
    Node getTopologyData(String domain);

    /**
     * Get value history.
     *
     * @param domain agent domain name
     * @param filters filters
     * @param startTime start time
     * @param endTime end time
     * @param attributeNames attribute names
     * @param limit of records to return
     * @param sort sort order
     */
    ValueHistory[] getValueHistory(String domain, String[] filters, String startTime, String endTime, String[] attributeNames, int limit, String sort);

    /**
     * Get node auto suggest results.
     */
    ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String domain, String searchText);

    /**
     * Get nodes from node names.
     */
    ArrayList<Node> getARNENodeAutoSuggestResults(String domain, String searchText);

    /**
     * Get dn's of nodes that have changed.
     *
     * @param timestamp the timestamp
     * @param controllerId controller id
     * @param searchText search text
     */
    String[] getChangeDNs(long timestamp, String controllerId, String searchText);

    /**
     * Get all managed object types.
     */
    String[] getAllManagedObjectTypes(String controllerId);

    /**
     * Get all attribute names.
     */
    String[] getAllAttributeNames(String controllerId, String searchMo);

    /**
     * Get all value changes for the node specified by dn.
     */
    ValueHistory[] getAllValueChanges(String controllerId, String oid, boolean getChildren, boolean getChangeTypes, String[] searchTexts, String[] sortBy, String from, String till, int limit, String searchDirection);

    /**
     * Get previous value for the attribute of node specified by dn.
     */
    String getPreviousValueForDN(String controllerId, String oid, String attribute);

    /**
     * Get connected nodes.
     */
    Node[] getConnectedRNCNodes(String controllerId);

    /**
     * Get children for connected node.
     */
    Node getChildrenForConnectedNode(String controllerId, Node cOSsoRnc);

    /**
     * Execute query.
     *
     * @return KeyValuePair containing headers and rows
     */
    KeyValuePair<String[], String[][]> executeMySQLQuery(String domain, String sql, boolean checkReadable, String loggedInUser, String loggedInType);

    /**
     * Execute report group.
     *
     * @return KeyValuePair containing headers and rows
     */
    KeyValuePair<String[], String[][]> executeReportGroup(String controllerId, String link, boolean getUnsent, boolean loggedIn);

    /**
     * Get check summary table.
     *
     * @return KeyValuePair containing headers and rows
     */
    KeyValuePair<String[], String[][]> getCheckSummaryTable();

    /**
     * Get check table data.
     *
     * @return KeyValuePair containing headers and rows
     */
    KeyValuePair<String[], String[][]> getCheckTableData(String targetId);

    /**
     * Get value history.
     *
     * @return KeyValuePair containing headers and rows
     */
    KeyValuePair<String[], String[][]> getValueHistory(String controller, String tcid, boolean showChildren, String startTime, String endTime, int limit, String[] criteria, String sequence);

    /**
     * Get value history including child mos.
     */
    ValueHistory[] getValueHistoryChildMOsInc(String controller, String tcid, String startTime, String endTime, int limit, String[] criteria, String sequence);

    /**
     * Get object history including child mos.
     */
    ValueHistory[] getObjectHistoryChildMOsInc(String controller, String tcid, String startTime, String endTime, int limit);

    /**
     * Create new agents.
     */
    void createNewAgents();

    /**
     * Store OSS load files.
     *
     * @param files file names and contents
     * @param domain the domain
     * @param user the user
     * @param password the password
     */
    void storeOssLoadFiles(ArrayList<NameValuePair> files, String domain, String user, String password) throws Exception;

    /**
     * Transfer files.
     *
     * @param sourceDir source directory
     * @param targetDir target directory
     */
    void transferFiles(String sourceDir, String targetDir) throws Exception;

    /**
     * The value, the dn and the update time are all passed as strings; the time is not parsed by
     * this interface.
     */
    void submitUpdateRequest(NameValuePair value, String agent, String dn, String type, String updatingTime) throws Exception;
    /**
     * Same as the four-argument storeOssLoadFiles, with a trailing user_domain argument added; the
     * two overloads differ only by that argument.
     */
    void storeOssLoadFiles(ArrayList<NameValuePair> files, String domain, String user, String password, String user_domain) throws Exception;
    /**
     * Same as the two-argument transferFiles, with a trailing user_domain argument added.
     */
    void transferFiles(String sourceDir, String targetDir, String user_domain) throws Exception;
}
