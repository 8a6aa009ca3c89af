/*
 * Wires a network configuration agent to its three controllers and to a NetworkConfigurationDB,
 * and exposes that database to callers. The create methods supply the input, integration and
 * output controllers from this package. init runs the base setup, then opens the database on the
 * first dataset configured for the integration controller. Nearly every public method is a
 * one-line delegation to db, so init must complete before they are called. shutdown closes the
 * database after the base shutdown and clears the field.
 */
package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.utils.KeyValuePair;

import java.util.ArrayList;

public class Agent extends com.brivatec.invobroker.agent.Agent implements TopologyAgentIF {

    /**
     * Set by initDB and cleared by closeDB. The delegating methods dereference it without a check,
     * so calling them before init or after shutdown throws NullPointerException.
     */
    private NetworkConfigurationDB db;

    public Agent(String agentId) {
        super(agentId);
    }

    protected Controller createInputController() {
        return new InputController();
    }

    protected Controller createIntegrationController() {
        return new IntegrationController();
    }

    protected Controller createOutputController() {
        return new OutputController();
    }

    public void init() throws ConfigurationException, ImsException {
        super.init();
        // Runs after super.init(), so a failure in the base setup propagates before any database
        // is opened and db stays unset.
        initDB();
    }

    private void initDB() throws ConfigurationException {

        try {
            // Only the first dataset id listed for the integration controller's DEFAULT_IGM
            // configuration is used. An empty dataset list throws IndexOutOfBoundsException, and a
            // non-String entry throws ClassCastException.
            String sqlDatasetId = (String) ConfigurationManager.getControllerConfigData(integrationControllerId, true, "DEFAULT_IGM").getDataSets().get(0);
            this.db = new NetworkConfigurationDB(sqlDatasetId);

        } catch (RepositoryLocateException e) {
            // The locate failure is rewrapped so init surfaces only ConfigurationException and
            // ImsException to its callers.
            throw new ConfigurationException(e);
        }

    }

    /**
     * Unlike the other accessors, this reads the inherited configParams rather than the database.
     * InputController uses the result as the leading segment of its connector FDN.
     */
    public String getAdditionalInfo() {
        return configParams.getAdditionalInfo();
    }

    /**
     * First of the steps IntegrationController runs after each load, and again in audit.
     */
    public void createAttributeTypeTable() {
        db.createAttributeTypeTable();
    }

    public Node getTopologyData() {
        return db.fetchTopology();
    }

    public Node getTopologySkeleton(final boolean groupChildren) {
        return db.fetchTopologySkeleton(groupChildren);
    }

    public ArrayList<Node> getChildrenForDN(final String dn, final String[] moTypes, final boolean getAttrs, final boolean groupChildren) {
        return db.fetchChildrenForDN(dn, moTypes, getAttrs, groupChildren);
    }

    public Node getNodeForDN(String dn) {
        return db.fetchNodeForDN(dn);
    }

    public boolean checkDNExists(String dn) {
        return db.checkDNExists(dn);
    }

    public String[] getChangeDNs(long period, Event[] events) {
        return db.getChangeDNs(period, events);
    }

    public Attribute[] getAttributesForDN(String dn) {
        return db.fetchAttributes(dn);
    }

    public Attribute[] getAttributesForSpecificTime(final String dn, final String dateTime) {
        return db.fetchAttributesForSpecificTime(dn, dateTime);
    }

    public ValueHistory[] getValueHistory(final String[] dns, final String startDate, final String endDate, final String[] attributeNames, int dayRange, final String valueRequirementSuffix) {
        return db.fetchValueHistory(dns, startDate, endDate, attributeNames, dayRange, valueRequirementSuffix);
    }

    public String getDNFromMOName(final String moName) {
        return db.fetchDNFromMOName(moName);
    }

    public ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(final String text) {
        return db.getNodeAutoSuggestResults(text);
    }

    public String[] getAllManagedObjectTypes() {
        return db.fetchAllManagedObjectTypes();
    }

    public String[] getAllAttributeNames(final String moType) {
        return db.fetchAllAttributeNames(moType);
    }

    public ValueHistory[] getAllValueChanges(final String baseDN, final boolean includeChildMOs, final boolean includeParentMOs, final String[] moTypes, final String[] attributeNames, final String startDate, final String endDate, final int dayRange, final String valueRequirementSuffix) {
        return db.fetchAllValueChanges(baseDN, includeChildMOs, includeParentMOs, moTypes, attributeNames, startDate, endDate, dayRange, valueRequirementSuffix);
    }

    public String getPreviousValueForDN(final String dn, final String attributeName) {
        return db.fetchPreviousValueForDN(dn, attributeName);
    }

    public Node[] getConnectedRNCNodes() {
        return db.fetchConnectedRNCNodes();
    }

    public KeyValuePair<String[], String[][]> executeMySQLQuery(final String query, final boolean returnResultTable, final String tableName, final String reportGroupId) {
        return db.executeMySQLQuery(query, returnResultTable, tableName, reportGroupId);
    }

    public KeyValuePair<String[], String[][]> executeReportGroup(final String reportGroupId, final boolean writeToDB, final boolean returnResultTable) {
        return db.executeReportGroup(reportGroupId, writeToDB, returnResultTable);
    }

    /**
     * Passes this agent's getId() as the key for the report groups to run. The result pairs a
     * Boolean with a String.
     */
    public KeyValuePair<Boolean, String> executeAgentReportGroups() {
        return db.executeAgentReportGroups(getId());
    }

    public KeyValuePair<String[], String[][]> getCheckSummaryTable() {
        return db.fetchCheckSummaryTable();
    }

    public KeyValuePair<String[], String[][]> getCheckTableData(String checkName) {
        return db.fetchCheckTableData(checkName);
    }

    /**
     * Runs between createAttributeTypeTable and createTypedTables in IntegrationController's
     * post-load sequence; audit skips it.
     */
    public void buildTopology() {
        db.buildTopology();
    }

    public String getLastDataLoadDate() {
        return db.fetchLastDataLoadDate();
    }

    public void createTypedTables() {
        db.createTypedTables();
    }

    /**
     * Removes all stored data; InputController.sync() calls this.
     */
    public void clear() {
        db.deleteAll();
    }

    /**
     * IntegrationController passes this URI to NetConfigLoader as the database to load into.
     */
    public String getNetworkConfigurationDbURI() {
        return db.getURIString();
    }

    public void sql2csv(final String queryId, final String fileName) {
        db.sql2csv(queryId, fileName);
    }

    /**
     * Shares its name with the two-argument form but routes to storedSql2csv, adding header,
     * quoting and free-form flags.
     */
    public void sql2csv(final String queryId, final String fileName, final boolean includeHeader, final boolean quotedValues, final boolean freeForm) {
        db.storedSql2csv(queryId, fileName, includeHeader, quotedValues, freeForm);
    }

    /**
     * Overload of getValueHistory that takes a single DN and returns a String array paired with a
     * String matrix instead of ValueHistory objects.
     */
    public KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean includeChildMOs, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix) {
        return db.getValueHistory(dn, includeChildMOs, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
    }

    public ValueHistory[] getValueHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix) {
        return db.getValueHistoryChildMOsInc(dn, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
    }

    public ValueHistory[] getObjectHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange) {
        return db.getObjectHistoryChildMOsInc(dn, startDate, endDate, dayRange);
    }

    public void shutdown() {
        log.info("networkConfiguration Agent.shutdown() invoked");
        // The base shutdown runs before the database is closed.
        super.shutdown();

        closeDB();
    }

    private void closeDB() {
        // Returns early when db was never opened or is already closed, so shutdown can run more
        // than once. Nulling the field makes later delegations fail fast.
        if (db == null) return;
        db.closeConnection();
        db = null;
    }
}
