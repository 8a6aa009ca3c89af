/*
 * Caches configuration read from a config file and from a set of repository clients in static
 * stores, and hands it out to callers. retrieveAllConfigData loads the file through
 * FileConfigurationStore and then bulk-loads each repository category into
 * RepositoryConfigurationStore. Plain getters read only from those caches, while the refresh
 * variants fetch one entry from the matching RepositoryClientManager client and write it back into
 * the cache. Update methods write through the client first, then re-read with refresh so the cache
 * holds the repository's copy. Two static flags record whether file and repository data are
 * loaded; releaseAllConfigData clears both, and later file getters or refreshRepositoryConfigData
 * reload on demand.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement;

import com.brivatec.invobroker.dataRepository.client.AgentRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.ControllerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.DataSetRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.ExternalDeviceRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.FilterRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.GatewayRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.GatewayTypeRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InvobrokerGatewayLibraryRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InvobrokerGatewayManagerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.SolutionRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.UserRoleRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.VHRuleRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.client.utils.RepositoryDataConverter;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWTypeParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGLParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationSetupException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides static APIs to retrieve configuration data while caching data, to
 * avoid having to retrieve from source too often. Calls other RepositoryClient
 * objects and ConfigurationStore objects to generate and store actual
 * configuration data, the ConfigurationStore objects then store and retrieve
 * the values read from file/repository into Params objects.
 */
public class ConfigurationManager
{
    /**
     * Set true only as the last step of retrieveRepositoryConfigData, so a bulk load that throws
     * partway leaves it false and refreshRepositoryConfigData will attempt the whole load again;
     * cleared only by releaseAllConfigData.
     */
    private static boolean CONFIG_DATA_SET      = false;
    /**
     * Set true only after FileConfigurationStore has loaded without throwing; while it is false
     * and a file name is known, each file getter triggers a reload through refreshConfigFileData.
     */
    private static boolean FILE_CONFIG_DATA_SET = false;
    
    /**
     * Recorded after a successful file load and never cleared by releaseAllConfigData, so after a
     * release the file getters can reload the same file without the caller passing its name again.
     */
    private static String configFileName = null;
    
    /**
     * Loads the file before the repository; if the file load throws ConfigurationSetupException
     * the repository step never runs and both flags keep their previous values. aLogName is passed
     * to every repository client call made during the bulk load.
     */
    public static void retrieveAllConfigData(String aConfigFile,
                                             String aLogName)
       throws ConfigurationSetupException, RepositoryLocateException
    {
        retrieveFileConfigData(aConfigFile);
        retrieveRepositoryConfigData(aLogName);
    }
    
    /**
     * Empties both stores and resets both flags, but keeps configFileName, which is what lets the
     * file getters lazily reload the same file afterwards.
     */
    public static void releaseAllConfigData()
    {
        RepositoryConfigurationStore.releaseConfigurationData();
        FileConfigurationStore.releaseConfigurationData();
        CONFIG_DATA_SET      = false;
        FILE_CONFIG_DATA_SET = false;
    }
    
    /**
     * Each of the three file getters calls refreshConfigFileData first, so a lookup made after a
     * release re-reads the remembered file before answering; if no file was ever loaded the store
     * is read as it stands.
     */
    public static Vector getConfigFileMultiValue(String aParamName)
    {
        refreshConfigFileData();
        return FileConfigurationStore.getParamMultiValue(aParamName);
    }
    
    public static String getConfigFileValue(String aParamName)
    {
        refreshConfigFileData();
        return FileConfigurationStore.getParamValue(aParamName);
    }
    
    /**
     * The int form goes through the same lazy reload as the string getters and then lets
     * FileConfigurationStore produce the number.
     */
    public static int getConfigFileIntValue(String aParamName)
       throws NumberFormatException
    {
        refreshConfigFileData();
        return FileConfigurationStore.getParamIntValue(aParamName);
    }
    
    /***** GATEWAY AND ASSOCIATED DATA *****/
    
    public static void retrieveAllGatewayConfigData(String anId)
       throws RepositoryLocateException
    {
        // anId is used both as the gateway id and as the log name for every repository call in
        // this cascade; the refresh fetches the gateway and replaces its cache entry.
        GWParams gwParams = getGatewayConfigData(anId, true, anId);
        // The gateway params hold the type as an absolute name, so it is converted to a relative
        // name before it is used as the id for the type and library lookups.
        String gwTypeFull = gwParams.getGatewayType();
        String gwTypeId = RepositoryDataConverter.getRelativeNameFromAbsolute(gwTypeFull);
        getGatewayTypeConfigData(gwTypeId, true, anId);
        
        // Each managed external device is refreshed and cached in turn; a gateway with no device
        // list skips this step.
        Vector managedDeviceIds = gwParams.getManagedDeviceIds();
        if (null != managedDeviceIds)
        {
            for (int i = 0; i < managedDeviceIds.size(); i++)
            {
                getExternalDeviceConfigData((String)managedDeviceIds.get(i),
                                            true, anId);
            }
        }
        
        // The gateway library is fetched by the relative gateway type id, so its cache entry is
        // keyed by that type id rather than by the gateway id.
        getInvobrokerGatewayLibraryConfigData(gwTypeId, true, anId);
    }
    
    /**
     * Reads the cached gateway params before deleting them, because the type name and managed
     * device ids they hold are needed afterwards to delete the dependent cache entries.
     */
    private static void releaseAllGatewayConfigData(String anId)
    {
        GWParams gwParams = RepositoryConfigurationStore.getGatewayParams(anId);
        String gwTypeFull = gwParams.getGatewayType();
        Vector managedDeviceIds = gwParams.getManagedDeviceIds();
        
        gwParams = null;
        RepositoryConfigurationStore.deleteGatewayParams(anId);
        // The type entry is removed under the absolute type name exactly as stored in the gateway
        // params.
        RepositoryConfigurationStore.deleteGatewayTypeParams(gwTypeFull);
        
        if (null != managedDeviceIds)
        {
            for (int i = 0; i < managedDeviceIds.size(); i++)
            {
                RepositoryConfigurationStore.deleteExternalDeviceParams(((String)managedDeviceIds.elementAt(i)));
            }
            // Empties the device vector taken from the gateway params once every listed device
            // entry has been deleted from the store.
            managedDeviceIds.clear();
        }
        
        managedDeviceIds = null;
    }
    
    /**
     * Returns whatever map the store holds, without copying or building an id-to-name map as the
     * id getters do.
     */
    public static HashMap getAllGatewayConfigData()
    {
        return RepositoryConfigurationStore.getGatewayParamsMap();
    }
    
    /**
     * The fixed strings "ImportGateway" and "ExportGateway" are the only type values
     * getAllGatewayIds acts on.
     */
    public static HashMap getAllImportGatewayIds()
    {
        return getAllGatewayIds("ImportGateway");
    }
    
    public static HashMap getAllExportGatewayIds()
    {
        return getAllGatewayIds("ExportGateway");
    }
    
    /**
     * Cache-only lookup: an id that was never loaded is not fetched from the repository here.
     */
    public static GWParams getGatewayConfigData(String anId,
                                                String aLogName)
       throws RepositoryLocateException
    {
        return getGatewayConfigData(anId, false, aLogName);
    }
    
    /**
     * With refresh true, the one entry is read through the gateway client and written into the
     * cache under anId, replacing any earlier value, and that fresh object is returned. With
     * refresh false, only the cache is consulted. The same two-way pattern is repeated by the
     * other get...ConfigData(id, refresh, log) methods below.
     */
    public static GWParams getGatewayConfigData(String anId,
                                                boolean refresh,
                                                String aLogName)
       throws RepositoryLocateException
    {
        GWParams params = null;
        
        if (refresh)
        {
            GatewayRepositoryClient gwc = RepositoryClientManager.getGatewayRepositoryClient();
            params = gwc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setGatewayParams(anId, params);
            gwc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getGatewayParams(anId);
        }
        return params;
    }
    
    public static GWParams updateGatewayConfigData(String aGatewayId,
                                                   GWParams aGWParams,
                                                   String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        // Writes first and then re-reads with refresh, so both the returned object and the cache
        // hold the repository's copy rather than aGWParams. A failed update throws before the cache
        // is touched.
        GatewayRepositoryClient gwc = RepositoryClientManager.getGatewayRepositoryClient();
        gwc.updateEntry(aGatewayId, aGWParams, false, aLogName);
        GWParams newParams = getGatewayConfigData(aGatewayId, true, aLogName);
        gwc = null;
        return newParams;
    }
    
    /***** IMPORT/EXPORT GATEWAY TYPE AND ASSOCIATED DATA *****/
    
    public static GWTypeParams getGatewayTypeConfigData(String anId,
                                                        String aLogName)
       throws RepositoryLocateException
    {
        return getGatewayTypeConfigData(anId, false, aLogName);
    }
    
    /***** EXTERNAL DEVICE DATA *****/
    
    public static HashMap getAllExternalDeviceIds()
    {
        HashMap extDevMap = RepositoryConfigurationStore.getExternalDeviceParamsMap();
        HashMap extDevIds = null;
        if (null != extDevMap)
        {
            extDevIds = new HashMap();
            
            String      id         = null;
            
            Iterator extDevIdIt = extDevMap.keySet().iterator();
            
            while (extDevIdIt.hasNext())
            {
                id = (String)extDevIdIt.next();
                extDevIds.put(id,
                              ClientNameGenerator.generateExternalDeviceName(id));
            }
            
            extDevIdIt = null;
        }
        extDevMap = null;
        
        return extDevIds == null ? new HashMap() : extDevIds;
    }
    
    /**
     * Cache-only lookup; the refreshing form is private and used by the gateway cascade and the
     * device update.
     */
    public static ExtDevParams getExternalDeviceConfigData(String anId,
                                                           String aLogName)
       throws RepositoryLocateException
    {
        return getExternalDeviceConfigData(anId, false, aLogName);
    }
    
    /***** IGM DATA *****/
    
    public static IGMParams getInvobrokerGatewayManagerConfigData(String anId)
    {
        return RepositoryConfigurationStore.getInvobrokerGatewayManagerParams(anId);
    }
    
    /***** IGL DATA *****/
    
    public static IGLParams getInvobrokerGatewayLibraryConfigData(String anId,
                                                                  String aLogName)
       throws RepositoryLocateException
    {
        return getInvobrokerGatewayLibraryConfigData(anId, false, aLogName);
    }
    
    private static void deleteConfigDataForGatewayId(String anId)
    {
        // blank for now
    }
    
    /**
     * Same write-then-reread order as the public update methods: a failed updateEntry throws
     * before the cache is touched, and on success the cache and the result hold the repository's
     * copy of the gateway type.
     */
    private static GWTypeParams updateGatewayTypeConfigData(String aGatewayTypeId,
                                                            GWTypeParams aGWTypeParams,
                                                            String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        GatewayTypeRepositoryClient gwtc = RepositoryClientManager.getGatewayTypeRepositoryClient();
        gwtc.updateEntry(aGatewayTypeId, aGWTypeParams, false, aLogName);
        GWTypeParams newParams = getGatewayTypeConfigData(aGatewayTypeId, true,
                                                      aLogName);
        gwtc = null;
        return newParams;
    }
    
    private static GWTypeParams getGatewayTypeConfigData(String anId,
                                                         boolean refresh,
                                                         String aLogName)
       throws RepositoryLocateException
    {
        GWTypeParams params = null;
        if (refresh)
        {
            GatewayTypeRepositoryClient gwtc = RepositoryClientManager.getGatewayTypeRepositoryClient();
            params = gwtc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setGatewayTypeParams(anId, params);
            gwtc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getGatewayTypeParams(anId);
        }
        return params;
    }
    
    /**
     * The update is written through the device client, then the device is re-read with refresh so
     * that both the cache and the returned object come from the repository rather than
     * anExtDevParams.
     */
    public static ExtDevParams updateExternalDeviceConfigData(String anExtDevId,
                                                              ExtDevParams anExtDevParams,
                                                              String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        ExternalDeviceRepositoryClient edc = RepositoryClientManager.getExternalDeviceRepositoryClient();
        edc.updateEntry(anExtDevId, anExtDevParams, false, aLogName);
        ExtDevParams newParams = getExternalDeviceConfigData(anExtDevId, true,
                                                         aLogName);
        edc = null;
        return newParams;
    }
    
    /**
     * Private refresh form used by the gateway cascade and by updateExternalDeviceConfigData; with
     * refresh true it replaces the cached device entry.
     */
    private static ExtDevParams getExternalDeviceConfigData(String anId,
                                                            boolean refresh,
                                                            String aLogName)
       throws RepositoryLocateException
    {
        ExtDevParams params = null;
        
        if (refresh)
        {
            ExternalDeviceRepositoryClient edc = RepositoryClientManager.getExternalDeviceRepositoryClient();
            params = edc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setExternalDeviceParams(anId, params);
            edc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getExternalDeviceParams(anId);
        }
        return params;
    }
    
    /**
     * Private refresh form used only by retrieveAllGatewayConfigData; anId is expected to be a
     * relative gateway type id.
     */
    private static IGLParams getInvobrokerGatewayLibraryConfigData(String anId,
                                                                   boolean refresh,
                                                                   String aLogName)
       throws RepositoryLocateException
    {
        IGLParams params = null;
        
        if (refresh)
        {
            InvobrokerGatewayLibraryRepositoryClient iglc = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();
            params = iglc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setInvobrokerGatewayLibraryParams(anId,
                                                                           params);
            iglc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getInvobrokerGatewayLibraryParams(anId);
        }
        return params;
    }
    
    /**
     * Replaces the whole solution map with one bulk read from the client, unlike the per-id
     * refresh, so solutions deleted in the repository also disappear from the cache.
     */
    public static void refreshSolutionConfigData(String aLogName)
       throws RepositoryLocateException
    {
        SolutionRepositoryClient solc = RepositoryClientManager.getSolutionRepositoryClient();
        RepositoryConfigurationStore.setSolutionMap(solc.getParamsMap(aLogName));
    }
    
    /**
     * Returns the store's map itself rather than a copy or an id-to-name map.
     */
    public static HashMap getAllSolutionConfigData()
    {
        return RepositoryConfigurationStore.getSolutionParamsMap();
    }
    
    public static SolutionParams getSolutionConfigData(String anId,
                                                       String aLogName)
       throws RepositoryLocateException
    {
        return getSolutionConfigData(anId, false, aLogName);
    }
    
    /**
     * Private refresh form, reached only through updateSolutionConfigData.
     */
    private static SolutionParams getSolutionConfigData(String anId,
                                                        boolean refresh,
                                                        String aLogName)
       throws RepositoryLocateException
    {
        SolutionParams params = null;
        if (refresh)
        {
            SolutionRepositoryClient solc = RepositoryClientManager.getSolutionRepositoryClient();
            params = solc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setSolutionParams(anId, params);
            solc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getSolutionParams(anId);
        }
        return params;
    }
    
    /**
     * Writes first, then re-reads with refresh; an exception from updateEntry leaves the cached
     * solution unchanged.
     */
    public static SolutionParams updateSolutionConfigData(String anId,
                                                          SolutionParams aParams,
                                                          String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        SolutionRepositoryClient solc = RepositoryClientManager.getSolutionRepositoryClient();
        solc.updateEntry(anId, aParams, false, aLogName);
        SolutionParams newParams = getSolutionConfigData(anId, true, aLogName);
        solc = null;
        return newParams;
    }
    
    /***** AGENT/CONTROLLER/DATASET DATA *****/
    
    public static void retrieveAllAgentConfigData(String anId)
       throws RepositoryLocateException
    {
        Vector<String> controllerIds = getAgentConfigData(anId, true, anId).getControllerIds();
        if (null != controllerIds)
        {
            for (String controllerId : controllerIds)
            {
                getControllerConfigData(controllerId, true, anId);
            }
        }
    }
    
    /**
     * Hands back the store's agent map as it stands, without copying.
     */
    public static HashMap getAllAgentConfigData()
    {
        return RepositoryConfigurationStore.getAgentParamsMap();
    }
    
    /**
     * Maps each cached agent id to its generated agent name; an absent store map gives an empty
     * map, never null.
     */
    public static HashMap getAllAgentIds()
    {
        HashMap agentMap = RepositoryConfigurationStore.getAgentParamsMap();
        HashMap agentIdMap = null;
        if (null != agentMap)
        {
            agentIdMap = new HashMap();
            Set<String> agentIds = agentMap.keySet();
            for (String agentId : agentIds)
            {
                agentIdMap.put(agentId, ClientNameGenerator.generateAgentName(agentId));
            }
            agentIds = null;
        }
        
        agentMap = null;
        
        return agentIdMap == null ? new HashMap() : agentIdMap;
    }
    
    public static AgentParams getAgentConfigData(String anId,
                                                 String aLogName)
       throws RepositoryLocateException
    {
        return getAgentConfigData(anId, false, aLogName);
    }
    
    /**
     * Public refresh form; retrieveAllAgentConfigData and updateAgentConfigData rely on it to
     * replace the cached agent entry.
     */
    public static AgentParams getAgentConfigData(String anId,
                                                 boolean refresh,
                                                 String aLogName)
       throws RepositoryLocateException
    {
        AgentParams params = null;
        if (refresh)
        {
            AgentRepositoryClient ac = RepositoryClientManager.getAgentRepositoryClient();
            params = ac.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setAgentParams(anId, params);
            ac = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getAgentParams(anId);
        }
        return params;
    }
    
    /**
     * Writes through the agent client and re-reads with refresh, so the returned params are the
     * repository's copy and the cache matches them.
     */
    public static AgentParams updateAgentConfigData(String anId,
                                                    AgentParams aParams,
                                                    String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        AgentRepositoryClient ac = RepositoryClientManager.getAgentRepositoryClient();
        ac.updateEntry(anId, aParams, false, aLogName);
        AgentParams newParams = getAgentConfigData(anId, true, aLogName);
        ac = null;
        return newParams;
    }
    
    /**
     * Maps each cached dataset id to a name from ClientNameGenerator.generateControllerName; an
     * absent store map gives an empty map.
     */
    public static HashMap getAllDataSetIds()
    {
        HashMap datasetMap = RepositoryConfigurationStore.getDataSetParamsMap();
        HashMap datasetIdMap = null;
        if (null != datasetMap)
        {
            datasetIdMap = new HashMap();
            Set<String> datasetIds = datasetMap.keySet();
            for (String datasetId : datasetIds)
            {
                datasetIdMap.put(datasetId,
                                 ClientNameGenerator.generateControllerName(datasetId));
            }
            datasetIds = null;
        }
        
        datasetMap = null;
        
        return datasetIdMap == null ? new HashMap() : datasetIdMap;
    }
    
    /**
     * Maps each cached controller id to its generated controller name; deleteFilter uses these
     * keys to find which controllers still reference a filter.
     */
    public static HashMap getAllControllerIds()
    {
        HashMap controllerMap = RepositoryConfigurationStore.getControllerParamsMap();
        HashMap controllerIdMap = null;
        if (null != controllerMap)
        {
            controllerIdMap = new HashMap();
            Set<String> controllerIds = controllerMap.keySet();
            for (String controllerId : controllerIds)
            {
                controllerIdMap.put(controllerId,
                                    ClientNameGenerator.generateControllerName(controllerId));
            }
            controllerIds = null;
        }
        
        controllerMap = null;
        
        return controllerIdMap == null ? new HashMap() : controllerIdMap;
    }
    
    public static ControllerParams getControllerConfigData(String anId,
                                                           String aLogName)
       throws RepositoryLocateException
    {
        return getControllerConfigData(anId, false, aLogName);
    }
    
    /**
     * With refresh true this does more than the other refresh forms: after caching the controller
     * it refreshes every dataset the controller lists, with the same log name, so one call reloads
     * the controller and its datasets. With refresh false only the cached controller is returned
     * and its datasets are left untouched.
     */
    public static ControllerParams getControllerConfigData(String anId,
                                                           boolean refresh,
                                                           String aLogName)
       throws RepositoryLocateException
    {
        ControllerParams params = null;
        
        if (refresh)
        {
            ControllerRepositoryClient cc = RepositoryClientManager.getControllerRepositoryClient();
            params = cc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setControllerParams(anId, params);
            cc = null;
            
            // The dataset ids come from the freshly fetched controller, so datasets added in the
            // repository since the last load are also pulled into the cache.
            Vector<String> dataSetIds = params.getDataSets();
            for (String dataSetId : dataSetIds)
            {
                getDataSetConfigData(dataSetId, true, aLogName);
            }
            dataSetIds = null;
            
        }
        else
        {
            params = RepositoryConfigurationStore.getControllerParams(anId);
        }
        
        return params;
    }
    
    /**
     * Because the re-read uses refresh, updating a controller also reloads each of its datasets
     * into the cache.
     */
    public static ControllerParams updateControllerConfigData(String anId,
                                                              ControllerParams aParams,
                                                              String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        ControllerRepositoryClient cc = RepositoryClientManager.getControllerRepositoryClient();
        cc.updateEntry(anId, aParams, false, aLogName);
        ControllerParams newParams = getControllerConfigData(anId, true, aLogName);
        cc = null;
        
        return newParams;
    }
    
    public static DataSetParams getDataSetConfigData(String anId,
                                                     String aLogName)
       throws RepositoryLocateException
    {
        return getDataSetConfigData(anId, false, aLogName);
    }
    
    /**
     * Public refresh form; called once per dataset by the controller refresh cascade.
     */
    public static DataSetParams getDataSetConfigData(String anId,
                                                     boolean refresh,
                                                     String aLogName)
       throws RepositoryLocateException
    {
        DataSetParams params = null;
        
        if (refresh)
        {
            DataSetRepositoryClient dsc = RepositoryClientManager.getDataSetRepositoryClient();
            params = dsc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setDataSetParams(anId, params);
            dsc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getDataSetParams(anId);
        }
        
        return params;
    }
    
    /**
     * Writes the dataset through its client, then re-reads it with refresh; a failed write throws
     * before the cache changes.
     */
    public static DataSetParams updateDataSetConfigData(String anId,
                                                        DataSetParams aParams,
                                                        String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        DataSetRepositoryClient dsc = RepositoryClientManager.getDataSetRepositoryClient();
        dsc.updateEntry(anId, aParams, false, aLogName);
        DataSetParams newParams = getDataSetConfigData(anId, true, aLogName);
        dsc = null;
        
        return newParams;
    }
    
    /**
     * The user and role maps queried by these four methods are filled only by
     * retrieveUserRoleConfigData, so they reflect the last user/role load.
     */
    public static HashMap getAllUserData()
    {
        return RepositoryConfigurationStore.getUserParamsMap();
    }
    
    public static HashMap getAllRoleData()
    {
        return RepositoryConfigurationStore.getRoleParamsMap();
    }
    
    public static HashMap getUsersForRoles(Vector aRoles)
    {
        return RepositoryConfigurationStore.getUsersForRoles(aRoles);
    }
    
    public static HashMap getUsersForRole(String aRole)
    {
        return RepositoryConfigurationStore.getUsersForRole(aRole);
    }
    
    public static UserParams getUserData(String anId,
                                         String aLogName)
       throws RepositoryLocateException
    {
        return getUserData(anId, false, aLogName);
    }
    
    /**
     * Uses the user-specific getUserParamsForId rather than getParamsForId; the refresh form is
     * private and has no caller in this class.
     */
    private static UserParams getUserData(String anId,
                                          boolean refresh,
                                          String aLogName)
       throws RepositoryLocateException
    {
        UserParams params = null;
        
        if (refresh)
        {
            UserRoleRepositoryClient urc = RepositoryClientManager.getUserRoleRepositoryClient();
            params = urc.getUserParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setUserParams(anId, params);
            urc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getUserParams(anId);
        }
        
        return params;
    }
    
    @SuppressWarnings("unused")
	private static void updateInvobrokerGatewayManagerConfigData(String anIGMElementId,
                                                                 IGMParams anIGMParams)
    {
        // blank for now
    }
    
    @SuppressWarnings("unused")
	private static void deleteConfigDataForGatewayTypeId(String anId)
    {
        // blank for now
    }
    
    @SuppressWarnings("unused")
	private static void deleteConfigDataForExternalDeviceId(String anId)
    {
        // blank for now
    }
    
    @SuppressWarnings("unused")
	private static void deleteConfigDataForInvobrokerGatewayManagerId(String anId)
    {
        // blank for now
    }
    
    /**
     * Each category's whole map is replaced from one bulk client read, in a fixed order ending
     * with users and roles. If any client throws RepositoryLocateException the remaining
     * categories keep their old maps and CONFIG_DATA_SET stays false, so
     * refreshRepositoryConfigData will retry the full load.
     */
    public static void retrieveRepositoryConfigData(String aLogName)
       throws RepositoryLocateException
    {
        // Agent data
        AgentRepositoryClient ac = RepositoryClientManager.getAgentRepositoryClient();
        RepositoryConfigurationStore.setAgentMap(ac.getParamsMap(aLogName));
        
        // Controller data
        ControllerRepositoryClient cc = RepositoryClientManager.getControllerRepositoryClient();
        RepositoryConfigurationStore.setControllerMap(cc.getParamsMap(aLogName));
        
        // DataSet data
        DataSetRepositoryClient dsc = RepositoryClientManager.getDataSetRepositoryClient();
        RepositoryConfigurationStore.setDataSetMap(dsc.getParamsMap(aLogName));
        
        // Filter data
        FilterRepositoryClient fc = RepositoryClientManager.getFilterRepositoryClient();
        RepositoryConfigurationStore.setFilterMap(fc.getParamsMap(aLogName));
        
        // VHRule data
        VHRuleRepositoryClient vhrc = RepositoryClientManager.getVHRuleRepositoryClient();
        RepositoryConfigurationStore.setVHRuleMap(vhrc.getParamsMap(aLogName));
        
        // Solution data
        SolutionRepositoryClient solc = RepositoryClientManager.getSolutionRepositoryClient();
        RepositoryConfigurationStore.setSolutionMap(solc.getParamsMap(aLogName));
        
        // IGM Element data
        InvobrokerGatewayManagerRepositoryClient igmc = RepositoryClientManager.getInvobrokerGatewayManagerRepositoryClient();
        RepositoryConfigurationStore.setInvobrokerGatewayManagerMap(igmc.getParamsMap(aLogName));
        
        // Gateway, gateway type, external device and gateway library data
        GatewayRepositoryClient gwc = RepositoryClientManager.getGatewayRepositoryClient();
        // Gateways, gateway types, external devices and gateway libraries are loaded as whole maps
        // here, while retrieveAllGatewayConfigData refreshes them entry by entry.
        RepositoryConfigurationStore.setGatewayMap(gwc.getParamsMap(aLogName));
        GatewayTypeRepositoryClient gwtc = RepositoryClientManager.getGatewayTypeRepositoryClient();
        RepositoryConfigurationStore.setGatewayTypeMap(gwtc.getParamsMap(aLogName));
        ExternalDeviceRepositoryClient edc = RepositoryClientManager.getExternalDeviceRepositoryClient();
        RepositoryConfigurationStore.setExternalDeviceMap(edc.getParamsMap(aLogName));
        InvobrokerGatewayLibraryRepositoryClient iglc = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();
        RepositoryConfigurationStore.setInvobrokerGatewayLibraryMap(iglc.getParamsMap(aLogName));
        
        // User/role loading declares no checked exception, so it cannot interrupt the bulk load
        // the way the other clients can.
        retrieveUserRoleConfigData(aLogName);
        
        // Flag Configuration data has been set
        CONFIG_DATA_SET = true;
    }
    
    /**
     * Reads the user/role data again, e.g. after a user's group membership changed.
     */
    public static void retrieveUserRoleConfigData(String aLogName)
    {
        // User/Role data
        UserRoleRepositoryClient userc = RepositoryClientManager.getUserRoleRepositoryClient();
        // The combined result carries the role map under "ROLES" and the user map under "USERS"; a
        // null result leaves the previously cached user and role maps in place.
        HashMap rum = userc.getUserRoleParamsMap(aLogName);
        if (null != rum)
        {
            RepositoryConfigurationStore.setRoleMap((HashMap) rum.get("ROLES"));
            RepositoryConfigurationStore.setUserMap((HashMap) rum.get("USERS"));
        }
    }
    
    /**
     * configFileName and the flag are set only after the store load returns, so a file that fails
     * to load leaves the earlier name and flag unchanged.
     */
    private static void retrieveFileConfigData(String aConfigFile)
       throws ConfigurationSetupException
    {
        FileConfigurationStore.retrieveConfigurationData(aConfigFile);
        configFileName = aConfigFile;
        FILE_CONFIG_DATA_SET = true;
    }
    
    /**
     * Reads the repository data again when a release (a shutdown) has cleared it, before a new
     * start.
     */
    public static void refreshRepositoryConfigData(String aLogName)
       throws RepositoryLocateException
    {
        // Skips the reload while data is still loaded; after releaseAllConfigData or a failed
        // earlier bulk load it performs the full retrieveRepositoryConfigData.
        if (!CONFIG_DATA_SET)
        {
            retrieveRepositoryConfigData(aLogName);
        }
    }
    
    /**
     * Reloads only when the file data has been released or never marked loaded and a file name is
     * known. A ConfigurationSetupException is swallowed, which leaves the flag false, so the next
     * file getter tries the load again.
     */
    private static void refreshConfigFileData()
    {
        if (!FILE_CONFIG_DATA_SET && (null != configFileName))
        {
            try { retrieveFileConfigData(configFileName); }
            catch (ConfigurationSetupException e) {}
        }
    }
    
    /**
     * Picks cached gateways by the flag matching type: "ImportGateway" keeps those with
     * isImportGateway, "ExportGateway" those with isExportGateway, and any other type keeps none.
     * Example: gateways A (import only), B (export only) and C (both) give {A, C} for
     * "ImportGateway" and {B, C} for "ExportGateway". The result maps id to generated gateway name
     * and is an empty map when nothing matches.
     */
    private static HashMap getAllGatewayIds(String type)
    {
        HashMap gatewayMap = RepositoryConfigurationStore.getGatewayParamsMap();
        HashMap gatewayIds = null;
        if (null != gatewayMap)
        {
            
            Set         allIds = gatewayMap.keySet();
            Iterator    allIdsIt = allIds.iterator();
            String      id = null;
            String      fullName = null;
            GWParams    params = null;
            
            while (allIdsIt.hasNext())
            {
                id = (String)allIdsIt.next();
                params = (GWParams)gatewayMap.get(id);
                // The gateway name is generated for every id, including ids that are not added to
                // the result.
                fullName = ClientNameGenerator.generateGatewayName(id);
                boolean addIt = false;
                
                if ("ImportGateway".equals(type))
                {
                    if (params.isImportGateway())
                    {
                        addIt = true;
                    }
                }
                else if ("ExportGateway".equals(type))
                {
                    if (params.isExportGateway())
                    {
                        addIt = true;
                    }
                }
                
                if (addIt)
                {
                    // The result map is created only when the first match is found; the final
                    // return turns a still-null map into an empty one.
                    if (null == gatewayIds)
                    {
                        gatewayIds = new HashMap();
                    }
                    gatewayIds.put(id, fullName);
                }
            }
            
            allIds = null;
            allIdsIt = null;
        }
        gatewayMap = null;
        
        return gatewayIds == null ? new HashMap() : gatewayIds;
    }
    
    /**
     * Public refresh form; deleteFilter calls it with refresh false and updateFilterConfigData
     * with refresh true.
     */
    public static FilterParams getFilterConfigData(String anId,
                                                   boolean refresh,
                                                   String aLogName)
       throws RepositoryLocateException
    {
        FilterParams params = null;
        
        if (refresh)
        {
            FilterRepositoryClient fc = RepositoryClientManager.getFilterRepositoryClient();
            params = fc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setFilterParams(anId, params);
            fc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getFilterParams(anId);
        }
        return params;
    }
    
    /**
     * Maps each cached filter id to its generated filter name; an absent store map gives an empty
     * map.
     */
    public static HashMap getAllFilterIds()
    {
        HashMap filterMap = RepositoryConfigurationStore.getFilterParamsMap();
        HashMap filterIdMap = null;
        if (filterMap != null)
        {
            filterIdMap = new HashMap();
            Set<String> filterIds = filterMap.keySet();
            for (String filterId : filterIds)
            {
                filterIdMap.put(filterId, ClientNameGenerator.generateFilterName(filterId));
            }
        }
        return filterIdMap == null ? new HashMap() : filterIdMap;
    }
    
    /**
     * Creates the filter through the client using the fixed "ConcertSystemManager" log name.
     * Update and create exceptions are turned into a false result rather than thrown.
     */
    public static boolean createFilter(String anId, FilterParams aParams,
                                       boolean overwrite)
    {
        FilterRepositoryClient fc = RepositoryClientManager.getFilterRepositoryClient();
        boolean createOk = false;
        try
        {
            createOk = fc.createEntry(anId, aParams, overwrite,
                                      "ConcertSystemManager");
        }
        catch (RepositoryUpdateException rue)
        {
            createOk = false;
        }
        catch (RepositoryCreateException rce)
        {
            createOk = false;
        }
        if (createOk)
        {
            // On success the cache stores the caller's aParams object itself, not a copy re-read
            // from the repository as the update methods do.
            RepositoryConfigurationStore.setFilterParams(anId, aParams);
        }
        return createOk;
    }
    
    /**
     * Refuses deletion while the filter is still referenced. The result name is "ASSIGN" with the
     * ids of controllers whose filter id equals anId, or "COMBINE" with the ids of filters that
     * list anId as a sub-filter; assignment is checked first, so a filter that is both assigned
     * and combined reports only "ASSIGN". A successful deletion returns name "" with a null value.
     * Example: controllers c1 and c2 both use filter f, so deleteFilter("f") returns ("ASSIGN",
     * [c1, c2]) and nothing is deleted.
     */
    public static NameValuePair deleteFilter(String anId)
       throws RepositoryLocateException, RepositoryDeleteException
    {
        FilterRepositoryClient fc = RepositoryClientManager.getFilterRepositoryClient();
        
        // cannot delete this filter if it is assigned to any controller
        Vector<String> assignedControllers = new Vector<String>();
        // cannot delete this filter if it is combined in any filter
        Vector<String> combinedFilters = new Vector<String>();
        
        // Controller ids are taken from the cached controller map, and each controller is read
        // from the cache only, so references added in the repository since the last load are not
        // seen.
        String[] controllerIds = (String[]) getAllControllerIds().keySet().toArray(new String[0]);
        for (String controllerId : controllerIds)
        {
            String filterId = null;
            ControllerParams cparams = getControllerConfigData(controllerId,
                                                               "ConcertSystemManager");
            filterId = cparams == null ? null : cparams.getFilterID();
            // The empty-string check leaves controllers with a blank filter id out of the match
            // even if anId is itself empty.
            if ((filterId != null) && !filterId.isEmpty() && filterId.equals(anId))
            {
                assignedControllers.addElement(controllerId);
            }
        }
        
        // The filter scan covers every cached filter, anId included, so a filter whose sub-filter
        // list holds its own id blocks its own deletion with "COMBINE".
        String[] filterIds = (String[]) getAllFilterIds().keySet().toArray(new String[0]);
        for (String filterId : filterIds)
        {
            Vector<String> subFilters = null;
            FilterParams fparams = getFilterConfigData(filterId, false,
                                                       "ConcertSystemManager");
            subFilters = fparams == null ? null : fparams.getSubFilters();
            if ((subFilters != null) && !subFilters.isEmpty())
            {
                if (subFilters.contains(anId))
                {
                    combinedFilters.addElement(filterId);
                }
            }
        }
        
        if (!assignedControllers.isEmpty())
        {
            // this filter is still assigned to some controllers, cannot be deleted
            return new NameValuePair("ASSIGN",
                                     assignedControllers.toArray(new String[0]));
        }
        if (!combinedFilters.isEmpty())
        {
            // this filter is still combined in some other filters, cannot be deleted
            return new NameValuePair("COMBINE",
                                     combinedFilters.toArray(new String[0]));
        }
        
        // The repository entry is deleted only if it exists, but the cache entry is removed either
        // way, so a filter already gone from the repository is still dropped from the cache.
        if (fc.existsEntry(anId, "ConcertSystemManager"))
        {
            fc.deleteEntry(anId, "ConcertSystemManager");
        }
        RepositoryConfigurationStore.removeFilterParams(anId);
        
        return new NameValuePair("", null);
    }
    
    /**
     * Writes the filter, then returns the repository's copy re-read with refresh, which also
     * replaces the cached entry.
     */
    public static FilterParams updateFilterConfigData(String anId,
                                                      FilterParams aParams,
                                                      String aLogName)
       throws RepositoryLocateException, RepositoryUpdateException,
              RepositoryCreateException
    {
        FilterRepositoryClient frc = RepositoryClientManager.getFilterRepositoryClient();
        frc.updateEntry(anId, aParams, false, aLogName);
        return getFilterConfigData(anId, true, aLogName);
    }
    
    /**
     * Fetches the rule from the cache or, with refresh true, from the repository, then rewrites
     * the owner when the system property "Version" parses to a number above 3.0. The owner is
     * reduced to the value of its leading uid= part, the reverse of the conversion createVHRule
     * applies before storing.
     */
    public static VHRuleParams getVHRuleConfigData(String anId,
                                                   boolean refresh,
                                                   String aLogName)
       throws RepositoryLocateException
    {
        VHRuleParams params = null;
        
        if (refresh)
        {
            VHRuleRepositoryClient rc = RepositoryClientManager.getVHRuleRepositoryClient();
            params = rc.getParamsForId(anId, aLogName);
            RepositoryConfigurationStore.setVHRuleParams(anId, params);
            rc = null;
        }
        else
        {
            params = RepositoryConfigurationStore.getVHRuleParams(anId);
        }
        
// versions above 3.0 store the owner as a DN
        String version = System.getProperty("Version");
        // Example values: "3.1" parses above 3.0 and converts; "3.0" and "3" do not; a missing
        // property skips the conversion. A property that is not a number makes parseFloat throw
        // NumberFormatException out of this method.
        if ((params != null) && (version != null) && (Float.parseFloat(version) > 3.0))
        {
            Logger log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
            String owner = params.getOwner();
log.info("Concert " + version + " detected, converting owner " + owner + " from DN before sending to GUI");
            // Owners that do not start with "uid=" are left as they are and set back unchanged.
            if (owner.startsWith("uid="))
            {
                // The value ends at the first comma, or at the end of the string when there is
                // none. Example: "uid=abc,ou=people" gives "abc"; "uid= abc " gives "abc" after
                // trim.
                int end = owner.indexOf(',');
                owner = owner.substring(4, end < 0 ? owner.length() : end).trim();
            }
            // setOwner changes the params object returned by the lookup, which in the refresh case
            // is the same object just placed in the cache.
            params.setOwner(owner);
        }
        
        return params;
    }
    
    /**
     * Maps each cached VH rule id to its generated rule name; an absent store map gives an empty
     * map, never null.
     */
    public static HashMap getAllVHRuleIds()
    {
        HashMap vhRuleMap = RepositoryConfigurationStore.getVHRuleParamsMap();
        HashMap vhRuleIdMap = null;
        if (null != vhRuleMap)
        {
            vhRuleIdMap = new HashMap();
            Set<String> vhRuleIds = vhRuleMap.keySet();
            for (String vhRuleId : vhRuleIds)
            {
                vhRuleIdMap.put(vhRuleId, ClientNameGenerator.generateVHRuleName(vhRuleId));
            }
            vhRuleIds = null;
        }
        
        vhRuleMap = null;
        
        return vhRuleIdMap == null ? new HashMap() : vhRuleIdMap;
    }
    
    /**
     * Returns null on success, otherwise an error text. Above version 3.0 the owner in aParams is
     * replaced by a DN built from it before the create call, so the caller's object is changed
     * even if creation then fails.
     */
    public static String createVHRule(String anId, VHRuleParams aParams,
                                      boolean overwrite)
    {
        VHRuleRepositoryClient vhrc = RepositoryClientManager.getVHRuleRepositoryClient();
        boolean createOk = false;
        String error = null;
        
        try
        {
// versions above 3.0 store the owner as a DN
            String version = System.getProperty("Version");
            Logger log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
            System.out.println("Version=" + version);
            // The same version test as getVHRuleConfigData, so a value stored here as a DN is
            // turned back into the bare owner when read through that method with the same Version
            // setting.
            if ((version != null) && (Float.parseFloat(version) > 3.0))
            {
                String owner = aParams.getOwner();
System.out.println("Concert " + version + " detected, converting owner " + owner + " to DN before storing");
log.info("Concert " + version + " detected, converting owner " + owner + " to DN before storing");
                aParams.setOwner("uid=" + owner + ",ou=people,dc=company,dc=example");
            }
            else
            {
System.out.println("Concert " + version + " detected, NOT converting owner to DN before storing");
log.info("Concert " + version + " detected, NOT converting owner to DN before storing");
            }
            
            // Update and create exceptions are caught below and their toString text becomes the
            // returned error.
            createOk = vhrc.createEntry(anId, aParams, overwrite, "ConcertSystemManager");
        }
        catch (RepositoryUpdateException rue)
        {
            error = rue.toString();
            createOk = false;
        }
        catch (RepositoryCreateException rce)
        {
            error = rce.toString();
            createOk = false;
        }
        if (createOk)
        {
            // On success the cache stores aParams as converted above, DN owner included.
            RepositoryConfigurationStore.setVHRuleParams(anId, aParams);
        }
        
        vhrc = null;
        
        // Three outcomes: success gives null; failure with a caught exception gives that
        // exception's text; a false result with no exception gives the fixed "Unkown Error" text.
        return createOk ? null : error == null ? "Unkown Error" : error;
    }
    
    /**
     * Unlike deleteFilter this runs no reference checks, and it returns name "" with a null value
     * whenever no exception is thrown. The repository entry is deleted only if present, while the
     * cache entry is removed either way.
     */
    public static NameValuePair deleteVHRule(String anId)
       throws RepositoryLocateException, RepositoryDeleteException
    {
        VHRuleRepositoryClient vhrc = RepositoryClientManager.getVHRuleRepositoryClient();
        if (vhrc.existsEntry(anId, "ConcertSystemManager"))
        {
            vhrc.deleteEntry(anId, "ConcertSystemManager");
        }
        RepositoryConfigurationStore.removeVHRuleParams(anId);
        
        return new NameValuePair("", null);
    }
    
    /**
     * Creates the user in the repository only; the cached user map is not updated here and changes
     * only on the next retrieveUserRoleConfigData. Update and create exceptions become a false
     * result.
     */
    public static boolean createUser(String anId, UserParams aParams, boolean overwrite)
    {
        UserRoleRepositoryClient uc = RepositoryClientManager.getUserRoleRepositoryClient();
        Boolean createOk = null;
        try
        {
            createOk = uc.createUser(anId, aParams, overwrite, "ConcertSystemManager");
        }
        catch (RepositoryUpdateException rue)
        {
            createOk = false;
        }
        catch (RepositoryCreateException rce)
        {
            createOk = false;
        }
        uc = null;
        
        return createOk;
    }
    
    /**
     * Keeps cached agents whose type, lowercased and trimmed, starts with "event". Example: a type
     * of " EventLog" becomes "eventlog" and is included, while "LogEvent" is not. Each agent is
     * read from the cache only; a RepositoryLocateException is logged and that agent is skipped
     * rather than ending the scan.
     */
    public static HashMap getAllEventAgentIds()
    {
        Logger log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
        HashMap agentMap = RepositoryConfigurationStore.getAgentParamsMap();
        HashMap agentIdMap = null;
        if (null != agentMap)
        {
            agentIdMap = new HashMap();
            Set<String> agentIds = agentMap.keySet();
            for (String agentId : agentIds)
            {
                try
                {
                    // The type test runs on the params read back for the same id that is being
                    // iterated, so every tested agent is one the cached map holds.
                    if (getAgentConfigData(agentId,
                                "ConcertSystemManager").getType().toLowerCase().trim().startsWith("event"))
                    {
                        agentIdMap.put(agentId, ClientNameGenerator.generateAgentName(agentId));
                    }
                }
                catch (RepositoryLocateException rle)
                {
                    log.error("ConfigurationManager.getAllEventAgentIds: Failed to retrieve Agent config data for Agent '" +
                               agentId + "'.", rle);
                }
            }
        }
        
        return agentIdMap == null ? new HashMap() : agentIdMap;
    }
}
