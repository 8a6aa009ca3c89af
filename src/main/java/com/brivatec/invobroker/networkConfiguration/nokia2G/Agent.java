/*
 * Acts as the Nokia 2G topology agent: it supplies the input, integration and output controllers
 * for its pipeline, opens two database handles on one SQL data set during init, and answers each
 * topology, history, query and report-group request by handing it unchanged to the
 * network-configuration database. The Nokia 2G handle and the converter are exposed to the
 * package's controllers, and the additional-info string feeds the connector names built by
 * InputController. init must finish before any query method is called, since each delegate
 * dereferences a field that stays null until then.
 */
package com.brivatec.invobroker.networkConfiguration.nokia2G;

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

public class Agent extends com.brivatec.invobroker.agent.Agent implements TopologyAgentIF {

	/**
	 * Nokia-2G-specific store, created in initDB from the same data set id as netConfDB.
	 */
	private Nokia2GDB db;
	/**
	 * Target of nearly every delegating method below; null until init runs, so a call made before
	 * then throws NullPointerException.
	 */
	private NetworkConfigurationDB netConfDB;
	private Nokia2GConverter nokia2GConverter;

	public Agent(String agentId) {
		super(agentId);
	}

	@Override
	protected Controller createInputController() {
		return new InputController();
	}

	@Override
	protected Controller createIntegrationController() {
		return new IntegrationController();
	}

	@Override
	protected Controller createOutputController() {
		return new OutputController();
	}

	@Override
	public void init() throws ConfigurationException, ImsException {
		super.init();
		initDB();
		nokia2GConverter = new Nokia2GConverter(this);
	}

	private void initDB() throws ConfigurationException {
		try {

			// Only the first data set in the integration controller's configuration is used, and
			// an empty data set list makes get(0) throw.
			String sqlDatasetId = (String) ConfigurationManager.getControllerConfigData(
					integrationControllerId, true, "DEFAULT_IGM").getDataSets().get(0);
			db = new Nokia2GDB(sqlDatasetId);
			netConfDB = new NetworkConfigurationDB(sqlDatasetId);
		} catch (RepositoryLocateException e) {
			throw new ConfigurationException(e);
		}
	}

	public Nokia2GConverter getNokia2GConverter() {
		return nokia2GConverter;
	}

	public Nokia2GDB getNokia2GDB() {
		return db;
	}

	/**
	 * InputController.setConnector prefixes each connector fdn with this value, giving
	 * additionalInfo/agentId/controllerId/dataSetId.
	 */
	public String getAdditionalInfo() {
		return configParams.getAdditionalInfo();
	}

	@Override
	public Node getTopologyData() {
		return netConfDB.fetchTopology();
	}

	@Override
	public Node getTopologySkeleton(boolean groupChildren) {
		return netConfDB.fetchTopologySkeleton(groupChildren);
	}

	public ArrayList<Node> getChildrenForDN(String dn, String[] moTypes, boolean getAttrs, boolean groupChildren) {
		return netConfDB.fetchChildrenForDN(dn, moTypes, getAttrs, groupChildren);
	}

	@Override
	public Node getNodeForDN(String dn) {
		return netConfDB.fetchNodeForDN(dn);
	}

	@Override
	public boolean checkDNExists(String dn) {
		return netConfDB.checkDNExists(dn);
	}

	@Override
	public String[] getChangeDNs(long period, Event[] events) {
		return netConfDB.getChangeDNs(period, events);
	}

	@Override
	public Attribute[] getAttributesForDN(String dn) {
		return netConfDB.fetchAttributes(dn);
	}

	@Override
	public Attribute[] getAttributesForSpecificTime(String dn, String dateTime) {
		return netConfDB.fetchAttributesForSpecificTime(dn, dateTime);
	}

	@Override
	public ValueHistory[] getValueHistory(String[] dns, String startDate,
			String endDate, String[] attributeNames, int dayRange,
			String valueRequirementSuffix) {
		return netConfDB.fetchValueHistory(dns, startDate, endDate, attributeNames, dayRange, valueRequirementSuffix);
	}

	@Override
	public String getDNFromMOName(String moName) {
		return netConfDB.fetchDNFromMOName(moName);
	}

	@Override
	public ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String text) {
		return netConfDB.getNodeAutoSuggestResults(text);
	}

	@Override
	public String[] getAllManagedObjectTypes() {
		return netConfDB.fetchAllManagedObjectTypes();
	}

	@Override
	public String[] getAllAttributeNames(String moType) {
		return netConfDB.fetchAllAttributeNames(moType);
	}

	@Override
	public ValueHistory[] getAllValueChanges(String baseDN, boolean includeChildMOs,
			boolean includeParentMOs, String[] moTypes, String[] attributeNames,
			String startDate, String endDate, int dayRange, String valueRequirementSuffix) {
		return netConfDB.
				fetchAllValueChanges(baseDN, includeChildMOs, includeParentMOs, moTypes, attributeNames, startDate, endDate, dayRange, valueRequirementSuffix);
	}

	@Override
	public String getPreviousValueForDN(String dn, String attributeName) {
		return netConfDB.fetchPreviousValueForDN(dn, attributeName);
	}

	@Override
    public Node[] getConnectedRNCNodes() {
		return netConfDB.fetchConnectedRNCNodes();
	}

	@Override
	public KeyValuePair<String[], String[][]> executeMySQLQuery(String query, boolean returnResultTable, String tableName, String reportGroupId) {
		return netConfDB.executeMySQLQuery(query, returnResultTable, tableName, reportGroupId);
	}

	@Override
	public KeyValuePair<String[], String[][]> executeReportGroup(String reportGroupId, boolean writeToDB, boolean returnResultTable) {
		return netConfDB.executeReportGroup(reportGroupId, writeToDB, returnResultTable);
	}

	@Override
	public KeyValuePair<Boolean, String> executeAgentReportGroups() {
		return netConfDB.executeAgentReportGroups(getId());
	}

	@Override
	public KeyValuePair<String[], String[][]> getCheckSummaryTable() {
		return netConfDB.fetchCheckSummaryTable();
	}

	@Override
	public KeyValuePair<String[], String[][]> getCheckTableData(String checkName) {
		return netConfDB.fetchCheckTableData(checkName);
	}

	@Override
	public String getLastDataLoadDate() {
		return netConfDB.fetchLastDataLoadDate();
	}

	@Override
	public void buildTopology() {
		netConfDB.buildTopology();
	}

	@Override
	public void createTypedTables() {
		netConfDB.createTypedTables();
	}

	@Override
	public synchronized void clear() {
		netConfDB.deleteAll();
	}

	public String getNetworkConfigurationDbURI() {
		return netConfDB.getURIString();
	}
	
	public String getNokia2GDbURI() {
		return db.getURIString();
	}

	@Override
	public KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean includeChildMOs, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix) {
		return netConfDB.getValueHistory(dn, includeChildMOs, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
	}
	
	public ValueHistory[] getValueHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix) {
		return netConfDB.getValueHistoryChildMOsInc(dn, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
	}
	
	@Override
	public ValueHistory[] getObjectHistoryChildMOsInc(String dn, String startDate, String endDate, int dayRange) {
		return netConfDB.getObjectHistoryChildMOsInc(dn, startDate, endDate, dayRange);
	}
}
