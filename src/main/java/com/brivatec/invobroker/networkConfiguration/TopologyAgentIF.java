/*
 * Declares the topology operations as one interface, so callers depend only on these signatures.
 * Most lookups take a DN string, history queries take start and end dates as strings plus an int
 * dayRange, and tabular results come back as a KeyValuePair of a String array and a String matrix.
 */
package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.utils.KeyValuePair;

import java.util.ArrayList;

/**
 * Queries over the network topology, mostly keyed by distinguished name (DN) strings.
 */
public interface TopologyAgentIF
{
    Node getTopologyData();

    Node getTopologySkeleton(boolean groupChildren);

    /**
     * Unlike most queries here, children come back as an ArrayList of Node rather than an array.
     */
    ArrayList<Node> getChildrenForDN(String dn, String[] moTypes, boolean getAttrs, boolean groupChildren);

    Node getNodeForDN(String dn);

    boolean checkDNExists(String dn);

    /**
     * The window is given as a long period, not as the date strings the history queries use.
     */
    String[] getChangeDNs(long period, Event[] events);

    Attribute[] getAttributesForDN(String dn);

    Attribute[] getAttributesForSpecificTime(String dn, String time);

    ValueHistory[] getValueHistory(String[] dns, String startDate, String endDate, String[] attributeNames, int dayRange, String valueRequirementSuffix);

    String getDNFromMOName(String moName);

    ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String query);

    String[] getAllManagedObjectTypes();

    String[] getAllAttributeNames(String moc);

    /**
     * Shares the date, dayRange and suffix arguments of getValueHistory, but starts from one
     * baseDN with two boolean flags and an moTypes array.
     */
    ValueHistory[] getAllValueChanges(String baseDN, boolean includeChildMOs, boolean includeParentMOs, String[] moTypes, String[] attributeNames, String startDate, String endDate, int dayRange, String valueRequirementSuffix);

    String getPreviousValueForDN(String dn, String attributeName);

    Node[] getConnectedRNCNodes();

    KeyValuePair<String[], String[][]> executeMySQLQuery(String query, boolean returnResultTable, String tableName, String reportGroupId);

    KeyValuePair<String[], String[][]> executeReportGroup(String reportGroupId, boolean writeToDB, boolean returnResultTable);

    KeyValuePair<Boolean, String> executeAgentReportGroups();

    KeyValuePair<String[], String[][]> getCheckSummaryTable();

    KeyValuePair<String[], String[][]> getCheckTableData(String checkName);

    String getLastDataLoadDate();

    void buildTopology();

    void createTypedTables();

    void clear();

    String getNetworkConfigurationDbURI();

    /**
     * Single-DN form of getValueHistory that returns a pair of string arrays instead of
     * ValueHistory objects. Here dayRange comes before attributeNames, unlike the array form.
     */
    KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean includeChildMOs, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix);

    ValueHistory[] getValueHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix);

    /**
     * Takes the same dn, dates and dayRange as the method above, without attribute names or a
     * value suffix.
     */
    ValueHistory[] getObjectHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange);
}
