package com.brivatec.invobroker.networkConfiguration.ericsson2G;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.controller.OutputController;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.networkConfiguration.Attribute;
import com.brivatec.invobroker.networkConfiguration.NetworkConfigurationDB;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.networkConfiguration.TopologyAgentIF;
import com.brivatec.invobroker.networkConfiguration.ValueHistory;
import com.brivatec.invobroker.utils.KeyValuePair;

import java.util.ArrayList;

/**
 * Concrete implementation of Agent. Used for the storing of Ericsson 2G network configuration data and the querying of changes made to this data.
 */
public class Agent extends com.brivatec.invobroker.agent.Agent implements TopologyAgentIF
{
    //private member variables
    private Ericsson2GDB db;
    /**
     * Built in initDB() on the same SQL data set as db. Until init() has run, it is null and every
     * query method below throws NullPointerException.
     */
    private NetworkConfigurationDB netConfDB;
    /**
     * Created with the agent itself, before init(), so it exists before db does.
     */
    Ericsson2GParser ericsson2GParser = new Ericsson2GParser(this);
    
    //public constructors
    public Agent(String agentId)
    {
        super(agentId);
    }
    
    //public methods
    /**
     * Create InputController class instance
     */
    @Override
    protected Controller createInputController()
    {
        // Unqualified names resolve to this package's controllers, while the output controller is
        // the generic one.
        return new InputController();
    }
    
    /**
     * Create IntegrationController class instance
     */
    @Override
    protected Controller createIntegrationController()
    {
        return new IntegrationController();
    }

    /**
     * Create OutputController class instance
     */
    @Override
    protected Controller createOutputController()
    {
        return new OutputController();
    }
    
    /**
     * Initialise the Agent implementation class
     */
    @Override
    public void init() throws ConfigurationException, ImsException
    {
        // Base initialisation comes first. initDB() then reads integrationControllerId.
        super.init();
        initDB();
    }
    
    private void initDB() throws ConfigurationException
    {
        try
        {
            // Only the first data set of the integration controller's configuration is used. An
            // empty list throws IndexOutOfBoundsException, which is not caught here.
            String sqlDatasetId = (String)ConfigurationManager.getControllerConfigData(integrationControllerId,true,"DEFAULT_IGM").getDataSets().get(0);
            db = new Ericsson2GDB(sqlDatasetId);
            netConfDB = new NetworkConfigurationDB(sqlDatasetId);
        }
        catch(RepositoryLocateException e)
        {
            // Lookup failures reach callers as ConfigurationException.
            throw new ConfigurationException(e);
        }
    }
    
    /**
     * Get the Ericsson2GParser instance from this agent
     * @return the Ericsson2GParser instance for this agent
     */
    public Ericsson2GParser getEricsson2GParser()
    {
        // The same parser instance is returned on every call.
        return ericsson2GParser;
    }
    
    /**
     * Get the Ericsson2GDB instance from this agent
     * @return the Ericsson2GDB instance for this agent
     */
    public Ericsson2GDB getEricsson2GDB()
    {
        // Null until init() has run.
        return db;
    }

    /**
     * Used to get the AdditionalInfo String from the configuration params
     */
    public String getAdditionalInfo()
    {
        return configParams.getAdditionalInfo();
    }

    /**
     * Get the topology tree for the managed objects of the last import
     */
    @Override
    public Node getTopologyData()
    {
        // This method and the query methods below pass their arguments unchanged to netConfDB. The
        // Ericsson2GDB is reached only through getEricsson2GDB() and getEricsson2GDbURI().
        return netConfDB.fetchTopology();
    }

    /**
     * Get the 'skeleton' of the topology
     * @param groupChildren true if the child nodes should be grouped into their types
     */
    @Override
    public Node getTopologySkeleton(boolean groupChildren)
    {
        return netConfDB.fetchTopologySkeleton(groupChildren);
    }

    /**
     * Get the child nodes for a specified DN
     * @param dn distinguished name to fetch child nodes for
     * @param moTypes array of MO types to fetch
     * @param getAttrs true if each child node should include the list of attributes
     * @param groupChildren true if the child nodes should be grouped into their types
     */
    @Override
    public ArrayList<Node> getChildrenForDN(String dn, String[] moTypes, boolean getAttrs, boolean groupChildren)
    {
        return netConfDB.fetchChildrenForDN(dn, moTypes, getAttrs, groupChildren);
    }

    /**
     * Get the node for the specified DN
     * @param dn distinguished name to fetch the node for
     */
    @Override
    public Node getNodeForDN(String dn)
    {
        return netConfDB.fetchNodeForDN(dn);
    }

    /**
     * Check that the specified DN exists
     * @param dn distinguished name to check
     * @return true if the specified DN exists
     */
    @Override
    public boolean checkDNExists(String dn)
    {
        return netConfDB.checkDNExists(dn);
    }

    /**
     * Get the DNs changed within the specified period
     */
    @Override
    public String[] getChangeDNs(long period, Event[] events)
    {
        return netConfDB.getChangeDNs(period, events);
    }

    /**
     * Get the attribute names and last values for the specified DN
     * @param dn distinguished name to fetch attributes for
     */
    @Override
    public Attribute[] getAttributesForDN(String dn)
    {
        return netConfDB.fetchAttributes(dn);
    }

    /**
     * Gets the attributes and values at the specified date for the specified DN
     * @param dn distinguished name to fetch attributes for
     * @param dateTime date/time in ISO format (YYYY-MM-DD) to get attribute values at
     */
    @Override
    public Attribute[] getAttributesForSpecificTime(String dn, String dateTime)
    {
        return netConfDB.fetchAttributesForSpecificTime(dn, dateTime);
    }

    /**
     * Get a twoDimensional array of values over a specified time interval for the specified DNs
     * of the specified attribute names
     * @param dns the selected DNs
     * @param startDate the start date in ISO format (YYYY-MM-DD) 
     * @param endDate the end date in ISO format (YYYY-MM-DD) 
     * @param attributeNames the selected attribute names
     * @param dayRange the number of days in the data of each return value
     * @return a twoDimensional array of values over a specified time interval for the specified DNs and attributes
     */
    @Override
    public ValueHistory[] getValueHistory(String[] dns, String startDate, String endDate, String[] attributeNames, int dayRange, String valueRequirementSuffix)
    {
        return netConfDB.fetchValueHistory(dns, startDate, endDate, attributeNames, dayRange, valueRequirementSuffix);
    }
    
    /**
     * Used to get the DN From the passed in managed Objects Name
     * @param moName managed objects
     */
    @Override
    public String getDNFromMOName(String moName)
    {
        return netConfDB.fetchDNFromMOName(moName);
    }

    /**
     * Used to get the results of an auto-suggest search by node identifier
     * @param text first characters of node identifier
     * @return String ArrayList of matches
     */
    @Override
    public ArrayList<KeyValuePair<String,String>> getNodeAutoSuggestResults(String text)
    {
        return netConfDB.getNodeAutoSuggestResults(text);
    }
    
    /**
     * Used to get a String array of all the managed object types
     * @return a String array of all the managed object types
     */
    @Override
    public String[] getAllManagedObjectTypes()
    {
        return netConfDB.fetchAllManagedObjectTypes();
    }
    
    /**
     * Used to get all the attribute names the specified managed object type
     * @param moType selected managed object type
     */
    @Override
    public String[] getAllAttributeNames(String moType)
    {
        return netConfDB.fetchAllAttributeNames(moType);
    }
    
    /**
     * Used to get a ValueHistory array of all the value changes history for all children of a specified DN over a specified time interval
     * @param baseDN DN for parent managed object
     * @param includeChildMOs boolean for include child MOs in the output
     * @param includeParentMOs boolean for include parent MOs in the output
     * @param moTypes list of the selected managed object types
     * @param startDate the start date in ISO format (YYYY-MM-DD)
     * @param endDate the end date in ISO format (YYYY-MM-DD)
     * @param dayRange the number of days in the data of each return value
     * @return ValueHistory array containing list of the all value changes history for all children of a specified DN over a specified time interval
     */
    @Override
    public ValueHistory[] getAllValueChanges(String baseDN, boolean includeChildMOs, boolean includeParentMOs, String[] moTypes, String[] attributeNames, String startDate,
            String endDate, int dayRange, String valueRequirementSuffix)
    {
        return netConfDB.fetchAllValueChanges(baseDN, includeChildMOs, includeParentMOs, moTypes, attributeNames, startDate, endDate, dayRange, valueRequirementSuffix);
    }

    /**
     * Get the previous value for a specified DN and attribute name
     * @param dn distinguished name to fetch records (MOs) for
     * @param attributeName the selected attribute name
     * @return the previous value for a specified DN and attribute name
     */
    @Override
    public String getPreviousValueForDN(String dn, String attributeName)
    {
        return netConfDB.fetchPreviousValueForDN(dn, attributeName);
    }

    /**
     * Gets an array of RNCs which are connected to atleast one 'find-able' BTS
     * @return an array of RNCs which are connected to atleast one 'find-able' BTS
     */
    @Override
    public Node[] getConnectedRNCNodes()
    {
        return netConfDB.fetchConnectedRNCNodes();
    }
    
    /**
     * Executes the 'free' MySQL report
     * @param query the MySQL query to execute
     * @return the table headings and the table rows
     */
    @Override
    public KeyValuePair<String[],String[][]> executeMySQLQuery(String query, boolean returnResultTable, String tableName, String reportGroupId)
    {
        // The query text is passed on as given.
        return netConfDB.executeMySQLQuery(query, returnResultTable, tableName, reportGroupId);
    }

    /**
     * Executes a Report Group
     * @param reportGroupId the selected report group
     * @return String array of table headers and values as sequencing elements
     */
    @Override
    public KeyValuePair<String[], String[][]> executeReportGroup(String reportGroupId, boolean writeToDB, boolean returnResultTable)
    {
        return netConfDB.executeReportGroup(reportGroupId, writeToDB, returnResultTable);
    }    
    
    /**
     * Executes all Report Groups
     * @return boolean error state (false means errors occurred)
     */
    @Override
    public KeyValuePair<Boolean,String> executeAgentReportGroups()
    {
        // Report groups run under this agent's id.
        return netConfDB.executeAgentReportGroups(getId());
    }    
    
    /**
     * Used to get the summary status of a check 
     * @return String array of checkId, timestamp, success, errorCount, errorSummary
     */
    @Override    
    public KeyValuePair<String[],String[][]> getCheckSummaryTable()
    {
        return netConfDB.fetchCheckSummaryTable();
    }
    
    /**
     * Used to get check data for a specified check
     * @param checkName the check name
     * @return String array of MOAdn detailErrorCode errorDetail
     */
    @Override    
    public KeyValuePair<String[],String[][]> getCheckTableData(String checkName)
    {
        return netConfDB.fetchCheckTableData(checkName);
    }
    
    /**
     * Builds the network topology, creating links between the MOs
     */
    @Override
    public void buildTopology()
    {
        netConfDB.buildTopology(); 
    }
    
    /**
     * Create the typed tables
     */
    @Override
    public void createTypedTables()
    {
        netConfDB.createTypedTables();
    }
    
    /**
     * Used to get the date of the last data load in ISO format
     * @return the date of the last data load in ISO format
     */
    @Override
    public String getLastDataLoadDate()
    {
        return netConfDB.fetchLastDataLoadDate();
    }

    /**
     * Clear this Agent of all its data
     */
    @Override
    public synchronized void clear()
    {
        // Synchronized on the agent. Only netConfDB is cleared; the Ericsson2GDB tables are not
        // touched here.
        netConfDB.deleteAll();
    }

    /**
     * Get the network configuration database URI for persistance
     * @return String representation of URI
     */
    @Override
    public String getNetworkConfigurationDbURI()
    {
        // This URI belongs to the shared configuration database, not the Ericsson2G one.
        return netConfDB.getURIString();
    }

    /**
     * Get the Ericsson2G database URI for persistance
     * @return String representation of URI
     */
    public String getEricsson2GDbURI()
    {
        // Throws NullPointerException if called before init().
        return db.getURIString();
    }

    /**
     * This overload returns a header/rows table rather than ValueHistory[]. Note that dayRange
     * comes before attributeNames here.
     */
    @Override
    public KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean includeChildMOs, String startDate, String endDate, int dayRange, String[] attributeNames,String valueRequirementSuffix)
    {
        return netConfDB.getValueHistory(dn, includeChildMOs, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
    }

    /**
     * Same query as above, with child MOs always included.
     */
    @Override
    public ValueHistory[] getValueHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix)
    {
        return netConfDB.getValueHistoryChildMOsInc(dn, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
    }

    /**
     * Object history takes no attribute names or value suffix.
     */
    @Override
    public ValueHistory[] getObjectHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange)
    {
        return netConfDB.getObjectHistoryChildMOsInc(dn, startDate, endDate, dayRange);
    }
}
