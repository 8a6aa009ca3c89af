/*
 * Keeps configuration records in memory, one static HashMap per kind of record, each keyed by a
 * string id: gateways, gateway types, external devices, solutions, data sets, agents, controllers,
 * filters, VH rules, roles, users, IGM and IGL records. A map is filled in one of two ways. A
 * prepared map can be handed over whole and is stored by reference. Records can also be added one
 * at a time, which creates the map on first use. Lookups return null both when the map was never
 * created and when the id is absent. Deleting a record first calls clear on it, and
 * releaseConfigurationData empties and drops every map, after which the next per-record setter
 * starts a fresh one.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWTypeParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGLParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.RoleParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Every member is static, so the maps are shared by all callers in the package rather than held
 * per instance, and they stay null until something is stored.
 */
class RepositoryConfigurationStore
{
	/**
	 * Keyed by the IGL root id, not the id callers pass in; the set, get and delete methods for
	 * this map all run the id through ClientNameGenerator.extractIGLRoot first.
	 */
	private static HashMap invobrokerGatewayLibraryParamsMap = null;

	private static HashMap invobrokerGatewayManagerParamsMap = null;

	private static HashMap gatewayParamsMap = null;

	private static HashMap gatewayTypeParamsMap = null;

	private static HashMap externalDeviceParamsMap = null;

	private static HashMap solutionParamsMap = null;

	private static HashMap dataSetParamsMap = null;

	private static HashMap agentParamsMap = null;

	private static HashMap controllerParamsMap = null;

	/**
	 * The filter and VH rule maps are handled by the methods at the end of the class, which offer
	 * remove methods where the other kinds have delete methods.
	 */
	private static HashMap filterParamsMap = null;

	private static HashMap vhRuleParamsMap = null;
	
	private static HashMap roleParamsMap = null;

	private static HashMap userParamsMap = null;

	/**
	 * Replaces the whole gateway map with the caller's map by reference, not a copy, so later
	 * puts, deletes and clears made here act on the caller's map too; passing null returns this
	 * kind to the never-created state. The other set...Map methods behave the same way for their
	 * own maps.
	 */
	static void setGatewayMap(HashMap aParamsMap)
	{
		gatewayParamsMap = aParamsMap;
	}

	static void setGatewayTypeMap(HashMap aParamsMap)
	{
		gatewayTypeParamsMap = aParamsMap;
	}

	static void setSolutionMap(HashMap aParamsMap)
	{
		solutionParamsMap = aParamsMap;
	}

	static void setDataSetMap(HashMap aParamsMap)
	{
		dataSetParamsMap = aParamsMap;
	}

	static void setAgentMap(HashMap aParamsMap)
	{
		agentParamsMap = aParamsMap;
	}

	static void setControllerMap(HashMap aParamsMap)
	{
		controllerParamsMap = aParamsMap;
	}

	static void setInvobrokerGatewayLibraryMap(HashMap aParamsMap)
	{
		invobrokerGatewayLibraryParamsMap = aParamsMap;
	}

	static void setInvobrokerGatewayManagerMap(HashMap aParamsMap)
	{
		invobrokerGatewayManagerParamsMap = aParamsMap;
	}

	static void setExternalDeviceMap(HashMap aParamsMap)
	{
		externalDeviceParamsMap = aParamsMap;
	}

	static void setRoleMap(HashMap aParamsMap)
	{
		roleParamsMap = aParamsMap;
	}

	static void setUserMap(HashMap aParamsMap)
	{
		userParamsMap = aParamsMap;
	}

	/**
	 * Creates the map lazily on the first insert, so it works whether or not a set...Map call came
	 * first; a second call with the same id replaces the earlier record. Every set...Params method
	 * follows this pattern.
	 */
	static void setGatewayParams(String anId, GWParams aParams)
	{
		if (null == gatewayParamsMap)
			gatewayParamsMap = new HashMap();

		gatewayParamsMap.put(anId, aParams);
	}

	static void setDataSetParams(String anId, DataSetParams aParams)
	{
		if (null == dataSetParamsMap)
			dataSetParamsMap = new HashMap();

		dataSetParamsMap.put(anId, aParams);
	}

	static void setAgentParams(String anId, AgentParams aParams)
	{
		if (null == agentParamsMap)
			agentParamsMap = new HashMap();

		agentParamsMap.put(anId, aParams);
	}

	static void setControllerParams(String anId, ControllerParams aParams)
	{
		if (null == controllerParamsMap)
			controllerParamsMap = new HashMap();

		controllerParamsMap.put(anId, aParams);
	}

	static void setGatewayTypeParams(String anId, GWTypeParams aParams)
	{
		if (null == gatewayTypeParamsMap)
			gatewayTypeParamsMap = new HashMap();

		gatewayTypeParamsMap.put(anId, aParams);
	}

	static void setExternalDeviceParams(String anId, ExtDevParams aParams)
	{
		if (null == externalDeviceParamsMap)
			externalDeviceParamsMap = new HashMap();

		externalDeviceParamsMap.put(anId, aParams);
	}

	static void setSolutionParams(String anId, SolutionParams aParams)
	{
		if (null == solutionParamsMap)
			solutionParamsMap = new HashMap();

		solutionParamsMap.put(anId, aParams);
	}

	static void setInvobrokerGatewayManagerParams(String anId, IGMParams aParams)
	{
		if (null == invobrokerGatewayManagerParamsMap)
			invobrokerGatewayManagerParamsMap = new HashMap();

		invobrokerGatewayManagerParamsMap.put(anId, aParams);
	}

	/**
	 * Stores under the root, so two ids that extractIGLRoot turns into the same root share one
	 * slot, and the later call overwrites the earlier record.
	 */
	static void setInvobrokerGatewayLibraryParams(String anId, IGLParams aParams)
	{
		if (null == invobrokerGatewayLibraryParamsMap)
			invobrokerGatewayLibraryParamsMap = new HashMap();

		String rootId = ClientNameGenerator.extractIGLRoot(anId);
		invobrokerGatewayLibraryParamsMap.put(rootId, aParams);
	}

	static void setRoleParams(String anId, RoleParams aParams)
	{
		if (null == roleParamsMap)
			roleParamsMap = new HashMap();

		roleParamsMap.put(anId, aParams);
	}

	static void setUserParams(String anId, UserParams aParams)
	{
		if (null == userParamsMap)
			userParamsMap = new HashMap();

		userParamsMap.put(anId, aParams);
	}

	/**
	 * Returns null if the map was never created or the id is absent; since HashMap accepts null
	 * values, a null stored under the id also comes back as null. Each get...Params method follows
	 * this pattern.
	 */
	static GWParams getGatewayParams(String anId)
	{
		GWParams gwParams = null;

		if (null == gatewayParamsMap)
			return gwParams;

		if (gatewayParamsMap.containsKey(anId))
			gwParams = (GWParams) gatewayParamsMap.get(anId);

		return gwParams;
	}

	static DataSetParams getDataSetParams(String anId)
	{
		DataSetParams dsParams = null;

		if (null == dataSetParamsMap)
			return dsParams;

		if (dataSetParamsMap.containsKey(anId))
			dsParams = (DataSetParams) dataSetParamsMap.get(anId);

		return dsParams;
	}

	static AgentParams getAgentParams(String anId)
	{
		AgentParams agentParams = null;

		if (null == agentParamsMap)
			return agentParams;

		if (agentParamsMap.containsKey(anId))
			agentParams = (AgentParams) agentParamsMap.get(anId);

		return agentParams;
	}

	static ControllerParams getControllerParams(String anId)
	{
		ControllerParams controllerParams = null;

		if (null == controllerParamsMap)
			return controllerParams;

		if (controllerParamsMap.containsKey(anId))
			controllerParams = (ControllerParams) controllerParamsMap.get(anId);

		return controllerParams;
	}

	static GWTypeParams getGatewayTypeParams(String anId)
	{
		GWTypeParams gwTypeParams = null;

		if (null == gatewayTypeParamsMap)
			return gwTypeParams;

		if (gatewayTypeParamsMap.containsKey(anId))
			gwTypeParams = (GWTypeParams) gatewayTypeParamsMap.get(anId);

		return gwTypeParams;
	}

	static ExtDevParams getExternalDeviceParams(String anId)
	{
		ExtDevParams extDevParams = null;

		if (null == externalDeviceParamsMap)
			return extDevParams;

		if (externalDeviceParamsMap.containsKey(anId))
			extDevParams = (ExtDevParams) externalDeviceParamsMap.get(anId);

		return extDevParams;
	}

	static SolutionParams getSolutionParams(String anId)
	{
		SolutionParams solParams = null;

		if (null == solutionParamsMap)
			return solParams;

		if (solutionParamsMap.containsKey(anId))
			solParams = (SolutionParams) solutionParamsMap.get(anId);

		return solParams;
	}

	static IGLParams getInvobrokerGatewayLibraryParams(String anId)
	{
		IGLParams iglParams = null;
		// The root is computed before the null-map check, so extractIGLRoot runs even when no IGL
		// records have been stored.
		String rootId = ClientNameGenerator.extractIGLRoot(anId);

		if (null == invobrokerGatewayLibraryParamsMap)
			return iglParams;

		if (invobrokerGatewayLibraryParamsMap.containsKey(rootId))
			iglParams = (IGLParams) invobrokerGatewayLibraryParamsMap.get(rootId);

		return iglParams;
	}

	static IGMParams getInvobrokerGatewayManagerParams(String anId)
	{
		IGMParams igmParams = null;

		if (null == invobrokerGatewayManagerParamsMap)
			return igmParams;

		if (invobrokerGatewayManagerParamsMap.containsKey(anId))
			igmParams = (IGMParams) invobrokerGatewayManagerParamsMap.get(anId);

		return igmParams;
	}

	static RoleParams getRoleParams(String anId)
	{
		RoleParams roleParams = null;

		if (null == roleParamsMap)
			return roleParams;

		if (roleParamsMap.containsKey(anId))
			roleParams = (RoleParams) roleParamsMap.get(anId);

		return roleParams;
	}

	static UserParams getUserParams(String anId)
	{
		UserParams userParams = null;

		if (null == userParamsMap)
			return userParams;

		if (userParamsMap.containsKey(anId))
			userParams = (UserParams) userParamsMap.get(anId);

		return userParams;
	}

	/**
	 * Merges the users of several roles into one map from user id to UserParams, listing each user
	 * once even if several roles name it. Role ids missing from the role map are skipped. Returns
	 * null when the list is null or empty, or when none of the listed roles exists or has users. A
	 * user id with no stored UserParams still gets an entry, with a null value.
	 */
	static HashMap getUsersForRoles(Vector aRoles)
	{
		HashMap users = null;
		if (null == aRoles || aRoles.isEmpty())
			return users;

		String rId = null;
		RoleParams roleParams = null;
		Vector uIds = null;
		String uId = null;
		UserParams userParams = null;
		// Holds the ids already merged; they are Strings, so TreeSet's natural ordering applies.
		// Example: role A lists u1 and u2, role B lists u2 and u3, giving a map of u1, u2 and u3
		// with u2 looked up only once.
		Set userPool = new TreeSet();
		for (int i = 0; i < aRoles.size(); i++)
		{
			rId = (String) aRoles.elementAt(i);

			// The role map is checked on every pass, so if it was never created each role is
			// skipped and the result stays null.
			if (null == roleParamsMap || !roleParamsMap.containsKey(rId))
				continue;

			roleParams = (RoleParams) roleParamsMap.get(rId);
			// The role's user list is a Vector whose elements are cast to String one by one below.
			uIds = roleParams.getUserIds();

			if (null == uIds || uIds.isEmpty())
				continue;

			for (int j = 0; j < uIds.size(); j++)
			{
				uId = (String) uIds.elementAt(j);
				// Skips ids merged from an earlier role, so each user is looked up and stored only
				// once.
				if (userPool.contains(uId))
					continue;

				userParams = getUserParams(uId);
				// The result map is created only when the first user is found, so callers must
				// read null as no users.
				if (null == users)
					users = new HashMap();

				users.put(uId, userParams);
				userPool.add(uId);
			}
		}

		if (null != userPool)
		{
			userPool.clear();
			userPool = null;
		}

		return users;
	}

	/**
	 * Does the same lookup for a single role without the TreeSet: a user id listed twice in the
	 * role overwrites its own entry, so the result is unchanged. Returns null when the role is
	 * unknown or its user list is null or empty.
	 */
	static HashMap getUsersForRole(String aRole)
	{
		HashMap users = null;

		if (null == roleParamsMap || !roleParamsMap.containsKey(aRole))
			return users;

		RoleParams roleParams = (RoleParams) roleParamsMap.get(aRole);
		Vector uIds = roleParams.getUserIds();

		if (null == uIds || uIds.isEmpty())
			return users;

		String uId = null;
		UserParams userParams = null;
		for (int i = 0; i < uIds.size(); i++)
		{
			uId = (String) uIds.elementAt(i);
			userParams = getUserParams(uId);
			if (null == users)
				users = new HashMap();

			users.put(uId, userParams);
		}

		return users;
	}

	/**
	 * Calls clear on the stored GWParams before removing the entry, so any other holder of that
	 * object sees it emptied as well; an unknown id or a never-created map leaves everything as it
	 * was. Each delete...Params method does the same for its own map.
	 */
	static void deleteGatewayParams(String anId)
	{
		GWParams params = null;

		if (null == gatewayParamsMap)
			return;

		if (gatewayParamsMap.containsKey(anId))
		{
			params = (GWParams) gatewayParamsMap.get(anId);
			params.clear();
			params = null;
			gatewayParamsMap.remove(anId);
		}
	}

	static void deleteDataSetParams(String anId)
	{
		DataSetParams params = null;

		if (null == dataSetParamsMap)
			return;

		if (dataSetParamsMap.containsKey(anId))
		{
			params = (DataSetParams) dataSetParamsMap.get(anId);
			params.clear();
			params = null;
			dataSetParamsMap.remove(anId);
		}
	}

	static void deleteAgentParams(String anId)
	{
		AgentParams params = null;

		if (null == agentParamsMap)
			return;

		if (agentParamsMap.containsKey(anId))
		{
			params = (AgentParams) agentParamsMap.get(anId);
			params.clear();
			params = null;
			agentParamsMap.remove(anId);
		}
	}

	static void deleteControllerParams(String anId)
	{
		ControllerParams params = null;

		if (null == controllerParamsMap)
			return;

		if (controllerParamsMap.containsKey(anId))
		{
			params = (ControllerParams) controllerParamsMap.get(anId);
			params.clear();
			params = null;
			controllerParamsMap.remove(anId);
		}
	}

	static void deleteGatewayTypeParams(String anId)
	{
		GWTypeParams params = null;

		if (null == gatewayTypeParamsMap)
			return;

		if (gatewayTypeParamsMap.containsKey(anId))
		{
			params = (GWTypeParams) gatewayTypeParamsMap.get(anId);
			params.clear();
			// This delete also writes the release, with the current time, to standard output.
			Date now = new Date(System.currentTimeMillis());
			System.out.println("Released params for gateway type:" + anId
					+ " from the in-memory store at " + now.toString());
			params = null;
			gatewayTypeParamsMap.remove(anId);
		}
	}

	static void deleteExternalDeviceParams(String anId)
	{
		ExtDevParams params = null;

		if (null == externalDeviceParamsMap)
			return;

		if (externalDeviceParamsMap.containsKey(anId))
		{
			params = (ExtDevParams) externalDeviceParamsMap.get(anId);
			params.clear();
			params = null;
			externalDeviceParamsMap.remove(anId);
		}
	}

	static void deleteSolutionParams(String anId)
	{
		SolutionParams params = null;

		if (null == solutionParamsMap)
			return;

		if (solutionParamsMap.containsKey(anId))
		{
			params = (SolutionParams) solutionParamsMap.get(anId);
			params.clear();
			params = null;
			solutionParamsMap.remove(anId);
		}
	}

	static void deleteInvobrokerGatewayManagerParams(String anId)
	{
		IGMParams params = null;

		if (null == invobrokerGatewayManagerParamsMap)
			return;

		if (invobrokerGatewayManagerParamsMap.containsKey(anId))
		{
			params = (IGMParams) invobrokerGatewayManagerParamsMap.get(anId);
			params.clear();
			params = null;
			invobrokerGatewayManagerParamsMap.remove(anId);
		}
	}

	static void deleteInvobrokerGatewayLibraryParams(String anId)
	{
		IGLParams params = null;

		if (null == invobrokerGatewayLibraryParamsMap)
			return;

		// Looks up by root, so the delete matches the record however its id was spelled when
		// stored, as long as both ids share a root.
		String rootId = ClientNameGenerator.extractIGLRoot(anId);
		if (invobrokerGatewayLibraryParamsMap.containsKey(rootId))
		{
			params = (IGLParams) invobrokerGatewayLibraryParamsMap.get(rootId);
			params.clear();
			params = null;
			invobrokerGatewayLibraryParamsMap.remove(rootId);
		}
	}

	static void deleteRoleParams(String anId)
	{
		RoleParams params = null;

		if (null == roleParamsMap)
			return;

		if (roleParamsMap.containsKey(anId))
		{
			params = (RoleParams) roleParamsMap.get(anId);
			params.clear();
			params = null;
			roleParamsMap.remove(anId);
		}
	}

	static void deleteUserParams(String anId)
	{
		UserParams params = null;

		if (null == userParamsMap)
			return;

		if (userParamsMap.containsKey(anId))
		{
			params = (UserParams) userParamsMap.get(anId);
			params.clear();
			params = null;
			userParamsMap.remove(anId);
		}
	}

	/**
	 * Hands out the live map, not a copy, or null if it has not been created, so changes made
	 * through it act on the store directly. Every get...Map method works this way.
	 */
	static HashMap getGatewayParamsMap()
	{
		return gatewayParamsMap;
	}

	static HashMap getDataSetParamsMap()
	{
		return dataSetParamsMap;
	}

	static HashMap getAgentParamsMap()
	{
		return agentParamsMap;
	}

	static HashMap getControllerParamsMap()
	{
		return controllerParamsMap;
	}

	static HashMap getGatewayTypeParamsMap()
	{
		return gatewayTypeParamsMap;
	}

	static HashMap getExternalDeviceParamsMap()
	{
		return externalDeviceParamsMap;
	}

	static HashMap getSolutionParamsMap()
	{
		return solutionParamsMap;
	}

	static HashMap getInvobrokerGatewayManagerParamsMap()
	{
		return invobrokerGatewayManagerParamsMap;
	}

	static HashMap getInvobrokerGatewayLibraryParamsMap()
	{
		return invobrokerGatewayLibraryParamsMap;
	}

	static HashMap getRoleParamsMap()
	{
		return roleParamsMap;
	}

	static HashMap getUserParamsMap()
	{
		return userParamsMap;
	}

	/**
	 * Empties the map before dropping the reference, so a map supplied through setGatewayMap is
	 * emptied for its supplier too. The records inside are not cleared here, unlike in the
	 * per-record delete methods.
	 */
	private static void deleteGatewayParamsMap()
	{
		if (null != gatewayParamsMap)
		{
			gatewayParamsMap.clear();
			gatewayParamsMap = null;
		}
	}

	private static void deleteDataSetParamsMap()
	{
		if (null != dataSetParamsMap)
		{
			dataSetParamsMap.clear();
			dataSetParamsMap = null;
		}
	}

	private static void deleteAgentParamsMap()
	{
		if (null != agentParamsMap)
		{
			agentParamsMap.clear();
			agentParamsMap = null;
		}
	}

	private static void deleteControllerParamsMap()
	{
		if (null != controllerParamsMap)
		{
			controllerParamsMap.clear();
			controllerParamsMap = null;
		}
	}

	private static void deleteGatewayTypeParamsMap()
	{
		if (null != gatewayTypeParamsMap)
		{
			gatewayTypeParamsMap.clear();
			gatewayTypeParamsMap = null;
		}
	}

	private static void deleteExternalDeviceParamsMap()
	{
		if (null != externalDeviceParamsMap)
		{
			externalDeviceParamsMap.clear();
			externalDeviceParamsMap = null;
		}
	}

	private static void deleteSolutionParamsMap()
	{
		if (null != solutionParamsMap)
		{
			solutionParamsMap.clear();
			solutionParamsMap = null;
		}
	}

	private static void deleteInvobrokerGatewayManagerParamsMap()
	{
		if (null != invobrokerGatewayManagerParamsMap)
		{
			invobrokerGatewayManagerParamsMap.clear();
			invobrokerGatewayManagerParamsMap = null;
		}
	}

	private static void deleteInvobrokerGatewayLibraryParamsMap()
	{
		if (null != invobrokerGatewayLibraryParamsMap)
		{
			invobrokerGatewayLibraryParamsMap.clear();
			invobrokerGatewayLibraryParamsMap = null;
		}
	}

	private static void deleteRoleParamsMap()
	{
		if (null != roleParamsMap)
		{
			roleParamsMap.clear();
			roleParamsMap = null;
		}
	}

	private static void deleteUserParamsMap()
	{
		if (null != userParamsMap)
		{
			userParamsMap.clear();
			userParamsMap = null;
		}
	}

	private static void deleteFilterParamsMap()
	{
		if (null != filterParamsMap)
		{
			filterParamsMap.clear();
			filterParamsMap = null;
		}
	}

	private static void deleteVHRuleParamsMap()
	{
		if (null != vhRuleParamsMap)
		{
			vhRuleParamsMap.clear();
			vhRuleParamsMap = null;
		}
	}

	/**
	 * Drops all thirteen maps. Each helper checks for null first, so calling this twice, or before
	 * anything was loaded, just leaves every map null. Afterwards every getter returns null until
	 * a setter runs again.
	 */
	static void releaseConfigurationData()
	{
		deleteAgentParamsMap();
		deleteControllerParamsMap();
		deleteDataSetParamsMap();
		deleteFilterParamsMap();
		deleteVHRuleParamsMap();
		deleteGatewayParamsMap();
		deleteGatewayTypeParamsMap();
		deleteExternalDeviceParamsMap();
		deleteSolutionParamsMap();
		deleteInvobrokerGatewayManagerParamsMap();
		deleteInvobrokerGatewayLibraryParamsMap();
		deleteRoleParamsMap();
		deleteUserParamsMap();
	}

	/**
	 * Uses the same null-returning lookup as the other getters, here for filter records.
	 */
	static FilterParams getFilterParams(String anId)
	{
		FilterParams fParams = null;
		if (null == filterParamsMap)
			return fParams;
		
		if(filterParamsMap.containsKey(anId)) {
			fParams = (FilterParams) filterParamsMap.get(anId);
		}
		
		return fParams;
	}
	
	static void setFilterParams(String anId, FilterParams aParams) {
		
		if(null == filterParamsMap) {
			filterParamsMap = new HashMap();
		}
		filterParamsMap.put(anId, aParams);
	}
	
	static HashMap getFilterParamsMap() {
		return filterParamsMap;
	}
	
	/**
	 * Stores the caller's map by reference, replacing any filter records held so far.
	 */
	static void setFilterMap(HashMap aParamsMap) {
		filterParamsMap = aParamsMap;
	}

	/**
	 * Removes the entry without calling clear on the stored FilterParams, so the record object
	 * itself is left intact.
	 */
	static void removeFilterParams(String anId) {
		filterParamsMap.remove(anId);
	}

	static VHRuleParams getVHRuleParams(String anId)
	{
		VHRuleParams vhrParams = null;
		if (null == vhRuleParamsMap)
			return vhrParams;
		
		if(vhRuleParamsMap.containsKey(anId)) {
			vhrParams = (VHRuleParams) vhRuleParamsMap.get(anId);
		}
		
		return vhrParams;
	}
	
	static void setVHRuleParams(String anId, VHRuleParams vhrParams) {
		
		if(null == vhRuleParamsMap) {
			vhRuleParamsMap = new HashMap();
		}
		vhRuleParamsMap.put(anId, vhrParams);
	}
	
	static HashMap getVHRuleParamsMap() {
		return vhRuleParamsMap;
	}
	
	/**
	 * Stores the caller's map by reference, replacing any VH rule records held so far.
	 */
	static void setVHRuleMap(HashMap vhrParamsMap) {
		vhRuleParamsMap = vhrParamsMap;
	}

	/**
	 * Removes the entry without calling clear on the stored VHRuleParams, so the record object
	 * itself is left intact.
	 */
	static void removeVHRuleParams(String anId) {
		vhRuleParamsMap.remove(anId);
	}
}
