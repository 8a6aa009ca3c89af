package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Client to manage the VHRuleParams specific entries. As virtualisation host rules are stored within exactly one branch of the 
 * IMS structure then we do not have to worry about the complexity of resolving entry names specifically for sub branches of the
 * IMS repository structure. 
 */
public class VHRuleRepositoryClient extends BaseRepositoryClient{
	
	/**
	 * Method that creates a hashmap of rule params for all known virtualisation host rules within the IMS repository entries. 
	 * 
	 * @param aLogName
	 * @return HashMap
	 */
	public HashMap getParamsMap(String aLogName){
		// Returns null rather than an empty map when no rules exist, so callers must check for
		// null.
		HashMap rParamsMap=null;
		Vector r=searchForChildDetails(ClientNameGenerator.generateVHRuleLocation(),ClientNameGenerator.getVHRuleSearchPattern(),aLogName);
		Logger log=InvobrokerLogger.getExistingLogger(aLogName);
		if(null!=r && !r.isEmpty()){
			Vector nvs=null;
			VHRuleParams rParams=null;
			for(int i=0; i<r.size(); i++){
				nvs=(Vector)r.get(i);
				rParams=new VHRuleParams(nvs);
				if(null==rParamsMap){
					rParamsMap=new HashMap();
				}
				// Entries are keyed by rule id. If two entries share an id, the later one in the
				// search result wins.
				rParamsMap.put(rParams.getVHRuleID(), rParams);
				log.info("Added Rule Info to hash map for rule:"+rParams.getVHRuleID());
			}
		}else{
			log.warn("No rule configuration data was found in the external repository. There maybe none yet set.");
		}
		return rParamsMap;
	}
	
	
	/**
	 * Method to check whether an entry exists.
	 * @param anId
	 * @param aLogName
	 * @return - boolean: true where exists, false otherwise
	 */
	@Override
	public boolean existsEntry(String anId, String aLogName){
		// This overrides the base method, so callers pass a bare rule id and the full entry name
		// is built here.
		String fullName=ClientNameGenerator.generateVHRuleName(anId);
		return super.existsEntry(fullName,aLogName);
	}
	
	
	/**
	 * Method which will update an entry in the repository based on the VHRuleParams provided.
	 * 
	 * @param anId - String: the id for the entry to be updated
	 * @param aParams - VHRuleParams the properties of the entry to be added
	 * @param isCreate - boolean: true if can be created else false
	 * @param aLogName - String: name of the log for the client
	 * @return - boolean
	 * @throws RepositoryUpdateException
	 * @throws RepositoryCreateException
	 */
	public boolean updateEntry(String anId, VHRuleParams aParams, boolean isCreate, String aLogName) throws RepositoryUpdateException, RepositoryCreateException{
		// aParams must be non-null. The entry name comes from anId, not from the rule id inside
		// aParams.
		Vector nvps=aParams.nameValues(false);
		String fullEntryName=ClientNameGenerator.generateVHRuleName(anId);
		// isCreate is passed straight through. When it is true, a missing entry may be created
		// rather than reported as an update failure.
		return super.updateEntry(fullEntryName, nvps, isCreate, aLogName);
	}
	

	/**
	 * Method which will delete an entry in the repository based on the entry id.
	 * 
	 * @param anId - String: the id for the entry to be deleted
	 * @param aLogName - String: name of the log for the client
	 * @throws RepositoryDeleteException
	 */
	
	public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException{
		// This overload takes a bare rule id. The base deleteEntry with full name and flags stays
		// callable alongside it.
		String fullEntryName=ClientNameGenerator.generateVHRuleName(anId);
		super.deleteEntry(fullEntryName, true, false,aLogName);
	}
	
	
	/**
	 * Method which will create an entry in the repository based on the VHRuleParams provided.
	 * 
	 * @param anId - String: the id for the entry to be added
	 * @param aParams - VHRuleParams the parameters of the entry to be added
	 * @param isOverwrite - boolean: true if can be overwritten else false
	 * @param aLogName - String: name of the log for the client
	 * @return - boolean
	 * @throws RepositoryCreateException
	 * @throws RepositoryUpdateException
	 */
	public boolean createEntry(String anId, VHRuleParams aParams, boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException{
		Vector nvps=aParams.nameValues(false);
		// isOverwrite is passed straight through to decide whether an existing entry with this
		// name is replaced.
		String fullEntryName=ClientNameGenerator.generateVHRuleName(anId);
		return super.createEntry(fullEntryName, nvps, isOverwrite, aLogName);
	}
	
	
	/**
	 * Method which returns the parameters of a rule from the IMS repository.
	 * 
	 * @param anId - String
	 * @param aLogName - String: name of the log for the client
	 * @return - VHRuleParams
	 * @throws RepositoryLocateException
	 */
	public VHRuleParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException{
		String fullEntryName=ClientNameGenerator.generateVHRuleName(anId);
		Vector nvps=this.getDetails(fullEntryName, aLogName);
		VHRuleParams rParams=null;
		// Returns null when the entry has no details, rather than empty params.
		if(null!=nvps){
			rParams=new VHRuleParams(nvps);
		}
		return rParams;
	}
	
}
