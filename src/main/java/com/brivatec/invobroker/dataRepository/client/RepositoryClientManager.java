package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is the class employed to get an instance of each of the respective clients used to get access to the configuration data.
 * From these clients, the configuration data can be manipulated.
 * 
 * Each client is created lazily on first request and the same instance is returned afterwards.
 * Topology and topology export clients are kept per external device id.
 * 
 * @see com.brivatec.invobroker.dataRepository.client.AgentRepositoryClient
 * @see com.brivatec.invobroker.dataRepository.client.ControllerRepositoryClient
 * @see com.brivatec.invobroker.dataRepository.client.DataSetRepositoryClient
 * @see com.brivatec.invobroker.dataRepository.client.ExternalDeviceRepositoryClient
 * @see com.brivatec.invobroker.dataRepository.client.InvobrokerGatewayManagerRepositoryClient
 * @see com.brivatec.invobroker.dataRepository.client.SolutionRepositoryClient
 * 
 * 
 */
public class RepositoryClientManager 
{
	/**
	 * Each client is held in a static field. It is built on first request by the matching set
	 * method and reused for every later call. Nothing in this class clears these fields.
	 */
	private static AgentRepositoryClient agentRepositoryClient=null;
	private static ControllerRepositoryClient controllerRepositoryClient=null;
	private static DataSetRepositoryClient  dataSetRepositoryClient=null;
	private static FilterRepositoryClient filterRepositoryClient=null;
	private static VHRuleRepositoryClient vhRuleRepositoryClient= null;
	private static GatewayRepositoryClient gatewayRepositoryClient = null;
	private static GatewayTypeRepositoryClient gatewayTypeRepositoryClient = null;
	private static ExternalDeviceRepositoryClient externalDeviceRepositoryClient=null;
	private static SolutionRepositoryClient solutionRepositoryClient=null;
	private static InvobrokerGatewayManagerRepositoryClient invobrokerGatewayManagerRepositoryClient=null;
	private static InvobrokerGatewayLibraryRepositoryClient invobrokerGatewayLibraryRepositoryClient=null;
	private static InstallerRepositoryClient installerRepositoryClient=null;
	/**
	 * Both topology maps are keyed by external device id. A device whose configuration cannot be
	 * resolved gets no entry, so every later request for it repeats the configuration lookup and
	 * returns null again.
	 */
	private static HashMap topologyRepositoryClientMap = null;
	private static HashMap topologyRepositoryExportClientMap = null;
	private static UserRoleRepositoryClient userRoleRepositoryClient=null;

	
	/**
	 * Returns the unique instance of the GatewayRepositoryClient
	 * 
	 * @return GatewayRepositoryClient
	 */
	public static GatewayRepositoryClient getGatewayRepositoryClient()
	{
		if(null==gatewayRepositoryClient)
			setGatewayRepositoryClient();
		return gatewayRepositoryClient;
	}

	/**
	 * This follows the same lazy pattern as the other getters: the first call creates the client
	 * and later calls return that instance.
	 */
	public static GatewayTypeRepositoryClient getGatewayTypeRepositoryClient()
	{
		if(null==gatewayTypeRepositoryClient)
			setGatewayTypeRepositoryClient();
		return gatewayTypeRepositoryClient;
	}

	
	/**
	 * Returns the unique instance of the AgentRepositoryClient
	 * 
	 * @return AgentRepositoryClient
	 */
	public static AgentRepositoryClient getAgentRepositoryClient()
	{
		if(null==agentRepositoryClient)
			setAgentRepositoryClient();
		return agentRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the ControllerRepositoryClient
	 * 
	 * @return ControllerRepositoryClient
	 */
	public static ControllerRepositoryClient getControllerRepositoryClient()
	{
		if(null==controllerRepositoryClient)
			setControllerRepositoryClient();
		return controllerRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the DataSetRepositoryClient
	 * 
	 * @return DataSetRepositoryClient
	 */
	public static DataSetRepositoryClient getDataSetRepositoryClient()
	{
		if(null==dataSetRepositoryClient)
			setDataSetRepositoryClient();
		return dataSetRepositoryClient;
	}

	
	/**
	 * Returns the unique instance of the ExternalDeviceRepositoryClient
	 * 
	 * @return ExternalDeviceRepositoryClient
	 */
	public static ExternalDeviceRepositoryClient getExternalDeviceRepositoryClient()
	{
		if(null==externalDeviceRepositoryClient)
			setExternalDeviceRepositoryClient();
		return externalDeviceRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the SolutionRepositoryClient
	 * 
	 * @return SolutionRepositoryClient
	 */
	public static SolutionRepositoryClient getSolutionRepositoryClient()
	{
		if(null==solutionRepositoryClient)
			setSolutionRepositoryClient();
		return solutionRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the InvobrokerGatewayLibraryRepositoryClient
	 * 
	 * @return InvobrokerGatewayLibraryRepositoryClient
	 */
	public static InvobrokerGatewayLibraryRepositoryClient getInvobrokerGatewayLibraryRepositoryClient()
	{
		if(null==invobrokerGatewayLibraryRepositoryClient)
			setInvobrokerGatewayLibraryRepositoryClient();
		return invobrokerGatewayLibraryRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the InvobrokerGatewayManagerRepositoryClient
	 * 
	 * @return InvobrokerGatewayManagerRepositoryClient
	 */
	public static InvobrokerGatewayManagerRepositoryClient getInvobrokerGatewayManagerRepositoryClient()
	{
		if(null==invobrokerGatewayManagerRepositoryClient)
			setInvobrokerGatewayManagerRepositoryClient();
		return invobrokerGatewayManagerRepositoryClient;
	}
	
	
	/**
	 * Returns the unique instance of the InstallerRepositoryClient
	 * 
	 * @return InstallerRepositoryClient
	 */
	public static InstallerRepositoryClient getInstallerRepositoryClient()
	{
		if(null==installerRepositoryClient)
			setInstallerRepositoryClient();
		return installerRepositoryClient;
	}	
	
	
	/**
	 * Returns the TopologyRepositoryClient for the given external device id
	 * 
	 * @return TopologyRepositoryClient
	 */
	public static TopologyRepositoryClient getTopologyRepositoryClient(String anId, String aLogName)
	{
		// The map is created once. A client is added per device only after that device's
		// configuration has been read successfully.
		if(null==topologyRepositoryClientMap)
			setTopologyRepositoryClientMap();
			
		TopologyRepositoryClient trc = null;
		if(null!=topologyRepositoryClientMap)
		{
			// Creation is triggered only by a missing key. An existing client for the id is
			// returned as it is, even if the device configuration has changed since the client was
			// built.
			if(false==topologyRepositoryClientMap.containsKey(anId))
				setTopologyRepositoryClient(anId,aLogName);
				
			// This is null when setTopologyRepositoryClient logged a failure and added nothing for
			// this id.
			trc= (TopologyRepositoryClient)topologyRepositoryClientMap.get(anId);	
		}
		else
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.getTopologyRepositoryClient: No TopologyClients were found including one for device:"+anId);
		}	
		// Note, if trc is still null after attempting to create a new client this means that the EDParams are missing or incomplete 
		// and so the network entity location could not be determined.  
		return trc;
	}
	
	
	/**
	 * Returns the TopologyRepositoryExportClient for the given external device id
	 * 
	 * @return TopologyRepositoryExportClient
	 */
	public static TopologyRepositoryExportClient getTopologyRepositoryExportClient(String anId, String aLogName)
	{
		if(null==topologyRepositoryExportClientMap)
			setTopologyRepositoryExportClientMap();
		
		TopologyRepositoryExportClient trec = null;
		if(null!=topologyRepositoryExportClientMap)
		{
			// An existing export client is reused. Creation, and the configuration read, happen
			// only for an id not yet in the map.
			if(false==topologyRepositoryExportClientMap.containsKey(anId))
				setTopologyRepositoryExportClient(anId,aLogName);
				
			// This is null when setTopologyRepositoryExportClient logged a failure for this id.
			trec= (TopologyRepositoryExportClient)topologyRepositoryExportClientMap.get(anId);	
		}
		else
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.getTopologyRepositoryExportClient: No TopologyExportClients were found including one for device:"+anId);
		}
		// Note, if trec is still null after attempting to create a new client this means that the EDParams are missing or incomplete 
		// and so the locations to be monitored could not be determined.  
		return trec;
	}
	
	
	/**
	 * Returns the unique instance of the UserRoleRepositoryClient
	 * 
	 * @return UserRoleRepositoryClient
	 */
	public static UserRoleRepositoryClient getUserRoleRepositoryClient()
	{
		if(null==userRoleRepositoryClient)
			setUserRoleRepositoryClient();
		return userRoleRepositoryClient;
	}	
	
	
	/* Instantiations of the different clients if needed */
	
	private static void setGatewayRepositoryClient()
	{  
		gatewayRepositoryClient = new GatewayRepositoryClient(); 		
	}

	private static void setGatewayTypeRepositoryClient()
	{  
		gatewayTypeRepositoryClient = new GatewayTypeRepositoryClient(); 		
	}
	
	private static void setDataSetRepositoryClient()
	{  
		dataSetRepositoryClient = new DataSetRepositoryClient(); 		
	}
	
	private static void setAgentRepositoryClient()
	{
		agentRepositoryClient = new AgentRepositoryClient();	
	}
	
	private static void setControllerRepositoryClient()
	{
		controllerRepositoryClient =  new ControllerRepositoryClient();		
	}
	
	private static void setExternalDeviceRepositoryClient()
	{	
		externalDeviceRepositoryClient = new ExternalDeviceRepositoryClient();		
	}
	
	private static void setSolutionRepositoryClient()
	{
		solutionRepositoryClient = new SolutionRepositoryClient();	
	}

	private static void setInvobrokerGatewayLibraryRepositoryClient()
	{
		invobrokerGatewayLibraryRepositoryClient = new InvobrokerGatewayLibraryRepositoryClient();	
	}

	private static void setInvobrokerGatewayManagerRepositoryClient()
	{
		invobrokerGatewayManagerRepositoryClient = new InvobrokerGatewayManagerRepositoryClient();	
	}

	private static void setInstallerRepositoryClient()
	{
		installerRepositoryClient = new InstallerRepositoryClient();	
	}

	private static void setTopologyRepositoryClientMap()
	{
		topologyRepositoryClientMap = new HashMap();	
	}

	/**
	 * This method creates a new TopologyRepositoryClient.
	 * 
	 * If no external device data is found then it will return with logging explaining why no client is created
	 * 
	 * @param anId
	 * @param aLogName
	 */
	private static void setTopologyRepositoryClient(String anId, String aLogName)
	{
		// The external device configuration supplies the network entity location. Without it no
		// client can be built.
		ExtDevParams eds = null;
		try
		{
			eds=ConfigurationManager.getExternalDeviceConfigData(anId,aLogName);
		}
		catch(RepositoryLocateException rlex)
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.setTopologyRepositoryClient: No external device configuration be found for device:"+anId
					 +". Without external device data the Topology Client cannot be created/determined.");
			// Returning without a map entry leaves the id to be tried again on the next request.
			return;
		}
		
		// Get the location of Network Entities, which is required in the TopologyRepositoryClient constructor.
		String neLocation = eds.getObjectsLocation();
		// A null location is rejected here, so every TopologyRepositoryClient in the map has a
		// location to search under.
		if(null==neLocation)
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.setTopologyRepositoryClient: The network entity configuration setting could not be found for device:"+anId
					 +". Without this, the Topology Client cannot be created/determined.");
			return;			
		}
				
		TopologyRepositoryClient trc = new TopologyRepositoryClient(anId,neLocation);
		// This is reached only when the configuration is complete, so the map never holds a null
		// value.
		topologyRepositoryClientMap.put(anId,trc);			
	}

	
	private static void setTopologyRepositoryExportClientMap()
	{
		topologyRepositoryExportClientMap = new HashMap();	
	}


	/**
	 * This method creates a new TopologyRepositoryExportClient.
	 * 
	 * If no external device data is found then it will return with logging explaining why no client is created
	 * 
	 * @param anId
	 * @param aLogName
	 */
	private static void setTopologyRepositoryExportClient(String anId, String aLogName)
	{
		ExtDevParams eds = null;
		try
		{
			// The monitored locations come from the same external device configuration as the
			// topology client's location.
			eds=ConfigurationManager.getExternalDeviceConfigData(anId,aLogName);
		}
		catch(RepositoryLocateException rlex)
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.setTopologyRepositoryExportClient: No external device configuration be found for device:"+anId
					 +". Without external device data the Topology Export Client cannot be created/determined.");
			return;
		}
		
		// Get the monitored locations, which are required in the TopologyRepositoryExportClient constructor.
		Vector monitoredLocations = eds.getMonitoredLocations();
		// An empty list is treated the same as a missing one, because the export client needs at
		// least one monitored location.
		if((null==monitoredLocations)||(monitoredLocations.size()<1))
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("RepositoryClientManager.setTopologyRepositoryExportClient: The network entity configuration setting could not be found for device:"+anId
					 +". Without this, the Topology Export Client cannot be created/determined.");
			return;					
		}
				
		TopologyRepositoryExportClient trec = new TopologyRepositoryExportClient(anId,monitoredLocations);
		// This is reached only with a non-empty location list, so the map never holds a null
		// value.
		topologyRepositoryExportClientMap.put(anId,trec);			
	}

	
	private static void setUserRoleRepositoryClient()
	{
		userRoleRepositoryClient = new UserRoleRepositoryClient();	
	}
	
	
	/**
	 * Returns the unique instance of the FilterRepositoryClient
	 * 
	 * @return FilterRepositoryClient
	 */
	public static FilterRepositoryClient getFilterRepositoryClient() {
		if(null==filterRepositoryClient)
			setFilterRepositoryClient();
		return filterRepositoryClient;
	}
	
	/**
	 * 
	 * Instantiations of the FilterRepositoryClient if needed
	 */
	
	private static void setFilterRepositoryClient() {
		filterRepositoryClient = new FilterRepositoryClient();		
	}
	
	
	/**
	 * Returns the unique instance of the VHRuleRepositoryClient
	 * 
	 * @return VHRuleRepositoryClient
	 */
	public static VHRuleRepositoryClient getVHRuleRepositoryClient() {
		if(null==vhRuleRepositoryClient)
			setVHRuleRepositoryClient();
		return vhRuleRepositoryClient;

	}
	
	private static void setVHRuleRepositoryClient() {
		vhRuleRepositoryClient = new VHRuleRepositoryClient();	

	}
	
	
	
}
