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

    Node getTopologySkeleton(boolean full);

    ArrayList<Node> getChildrenForDN(String dn, String[] attributeNames, boolean includeAttributes, boolean recursive);

    Node getNodeForDN(String dn);

    boolean checkDNExists(String dn);

    String[] getChangeDNs(long since, Event[] events);

    Attribute[] getAttributesForDN(String dn);

    Attribute[] getAttributesForSpecificTime(String dn, String time);

    ValueHistory[] getValueHistory(String[] dns, String startDate, String endDate, String[] attributeNames, int limit, String filter);

    String getDNFromMOName(String moName);

    ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String query);

    String[] getAllManagedObjectTypes();

    String[] getAllAttributeNames(String moc);

    ValueHistory[] getAllValueChanges(String dn, boolean firstFlag, boolean secondFlag, String[] mocs, String[] attributeNames, String startDate, String endDate, int limit, String filter);

    String getPreviousValueForDN(String dn, String attributeName);

    Node[] getConnectedRNCNodes();

    KeyValuePair<String[], String[][]> executeMySQLQuery(String query, boolean flag, String startDate, String endDate);

    KeyValuePair<String[], String[][]> executeReportGroup(String reportGroup, boolean firstFlag, boolean secondFlag);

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
     * ValueHistory objects. Here limit comes before attributeNames, unlike the array form.
     */
    KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean flag, String startDate, String endDate, int limit, String[] attributeNames, String filter);

    ValueHistory[] getValueHistoryChildMOsInc(String dn, String startDate, String endDate, int limit, String[] attributeNames, String filter);

    ValueHistory[] getObjectHistoryChildMOsInc(String dn, String startDate, String endDate, int limit);
}
