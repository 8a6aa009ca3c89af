package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.RoleParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * Client that is specifically provides access to the user and role information stored 
 * within the repository. This information is stored in a separate location so needs 
 * to be accessed by a specialised client. 
 * 
 * The client provides functionality which will construct a list of role information 
 * and then for each role add in the users that are assigned to that role. 
 */
public class UserRoleRepositoryClient extends BaseRepositoryClient{
	
	/**
	 * Keys of the map returned by getUserRoleParamsMap. ROLES maps role id to RoleParams, and
	 * USERS maps user id to UserParams.
	 */
	public static final String ROLES_KEY="ROLES";
	public static final String USERS_KEY="USERS";
	
	
	/**
	 * Method which returns the complete set of roles parameters defined within the external
	 * repository. It identifies if the specific roles relate to a known IMS solution/platform
	 * role and then creates the RoleParams for this role.
	 * 
	 * Once the role has been identified it also extracts the names of the users and then loads into the 
	 * list of UserParams only those users found as having an assigned IMS role. 
	 * 
	 * @return - HashMap comprising of the keys ROLES and USERS, or null when no IMS roles were found
	 * @param aLogName
	 */
	public HashMap getUserRoleParamsMap(String aLogName){
		HashMap urMap=null;
		HashMap rParamsMap=null;
		HashMap uParamsMap=null;
		Logger log=InvobrokerLogger.getExistingLogger(aLogName);
		
		// Each element of rs is itself a Vector holding the name-value pairs of one role entry.
		Vector rs=searchForChildDetails(ClientNameGenerator.generateRoleLocation(),ClientNameGenerator.getRoleSearchPattern(), aLogName);
		if(null!=rs && !rs.isEmpty()){
			Vector nvs=null;
			RoleParams rParams=null;
			String rId=null;
			Vector roleUserIds=null;
			UserParams uParams=null;
			String uId=null;
			for(int i=0; i<rs.size(); i++){
				nvs=(Vector)rs.get(i);
				rParams=new RoleParams(nvs);
				rId=rParams.getRoleId();
		        // Only these four role ids, matched ignoring case, are kept. Any other role is
		        // skipped together with all of its users.
		        if(rId.equalsIgnoreCase("solutionViewer") ||  
		                rId.equalsIgnoreCase("solutionAdministrator") ||
		                rId.equalsIgnoreCase("solutionManager") ||
		                rId.equalsIgnoreCase("platformManager")){

		        	if(null==rParamsMap){
		        		rParamsMap=new HashMap();
		        	}
		        	// A second entry with the same role id replaces the first one.
		        	rParamsMap.put(rId, rParams);
		        	
		        	//get the user ids for this role and add the role to each user's params
		        	roleUserIds=rParams.getUserIds();
		        	if(null!=roleUserIds && !roleUserIds.isEmpty()){
		        		for(int j=0; j<roleUserIds.size(); j++){
		        			uId=(String)roleUserIds.elementAt(j);
		        			// A user id listed on a role but without its own user entry is
		        			// skipped.
		        			if(this.existsUserEntry(uId,aLogName)){
		        				if(null==uParamsMap){
		        					uParamsMap=new HashMap();
		        				}
		        				// A user listed on several IMS roles reuses the same UserParams
		        				// object, so setRoles is called on it once per role.
		        				if(uParamsMap.containsKey(uId)){
		        					uParams=(UserParams)uParamsMap.get(uId);
		        				}else{
		        					try {
										uParams=this.getUserParamsForId(uId, aLogName);
									} catch (RepositoryLocateException rlEx) {
										log.error("UserRoleRepositoryClient: error locating user params for id:"+uId+" Error:"+rlEx.getMessage());
										continue;
									}
		        				}
		        				if(null==uParams){
		        					continue;
		        				}
		        				uParams.setRoles(rId);
			        			uParamsMap.put(uId, uParams);	
		        			}
		        		}
		        	}	
		        }
			}
			
			if(null==rParamsMap){
				log.warn("No IMS role configuration data was found in the external repository. May not have been set yet.");
			}else{
				// urMap is created only when at least one IMS role was found, so the method
				// returns null otherwise.
				urMap=new HashMap();
				urMap.put(ROLES_KEY, rParamsMap);
			}
			// uParamsMap is only filled inside the IMS-role branch. If it is non-null, then
			// rParamsMap and urMap exist as well.
			if(null==uParamsMap){
				log.warn("No user configuration data (for IMS roles) was found in the external repository. May not have been set yet.");
			}else{
				urMap.put(USERS_KEY, uParamsMap);
			}
		}else{
			log.error("No roles configuration data was found in the external repository.");
		}
		return urMap;
	}
	
	
	/** 
	 * Method which returns UserParams for the entry identified by the Id. The id is resolved to the name of the
	 * repository entry and the attributes of the entry are loaded into a UserParams object.
	 * The user role repository is then searched to find the roles (names) of the role entries which reference the user entry. This list is then
	 * added to the UserParams object.
	 * 
	 * @param anId - String
	 * @return - UserParams
	 * @throws RepositoryLocateException
	 */
	public UserParams getUserParamsForId(String anId, String aLogName) throws RepositoryLocateException{
		// The bare id is turned into the full repository entry name before the lookup.
		String fullEntryName=ClientNameGenerator.generateUserName(anId);
		Vector nvps=this.getDetails(fullEntryName, aLogName);
	
		UserParams uParams=null;
		// Returns null when the entry has no details, without searching for roles.
		if(null!=nvps){
			uParams=new UserParams(nvps);
			// The name is rebuilt from the user id stored in the entry, not from anId. Role
			// entries that reference this full name are then collected as relative names.
			String fullUserName=ClientNameGenerator.generateUserName(uParams.getUserId());
			Vector roles=searchForChildNamesRelative(ClientNameGenerator.generateRoleLocation(),ClientNameGenerator.getRoleUserSearchPattern(fullUserName),aLogName);
			uParams.setRoles(roles);
		}
		return uParams;
	}
	
	
	/**
	 * Method which makes a request of the repository for a role entry to be found for which the id has be specified. 
	 * The id is translated to the entry name and then an attempt is made to search for the details applicable
	 * for this role.
	 * 
	 * @param anId - String
	 * @return - RoleParams
	 * @throws RepositoryLocateException
	 */
	private RoleParams getRoleParamsForId(String anId, String aLogName) throws RepositoryLocateException{
		String fullEntryName=ClientNameGenerator.generateRoleName(anId);
		Vector nvps=this.getDetails(fullEntryName,aLogName);
		RoleParams rParams=null;
		if(null!=nvps){
			rParams=new RoleParams(nvps);
		}
		return rParams;
	}
	
	
	/**
	 * Method which takes as input the name of the user that needs to be removed from the
	 * external repository.
	 * 
	 * @param aName - String: the name of the entry to delete
	 * @param aLogName - String: name of the log to be used by the method
	 * @throws RepositoryDeleteException
	 */
	public void deleteExactUser(String aName, String aLogName) throws RepositoryDeleteException{
		String fullName=ClientNameGenerator.generateUserName(aName);
		super.deleteEntry(fullName, true, false,aLogName);
	}
	
	
	/**
	 * Method which takes as input the name of the role that needs to be removed from the
	 * external repository.
	 * 
	 * @param aName - String: the name of the entry to delete
	 * @param aLogName - String: name of the log to be used by the method
	 * @throws RepositoryDeleteException
	 */
	public void deleteExactRole(String aName, String aLogName) throws RepositoryDeleteException{
		String fullName=ClientNameGenerator.generateRoleName(aName);
		super.deleteEntry(fullName, true, false,aLogName);
	}
	
	
	/**
	 * Method which enables the parent class function of the same name to be called for the required
	 * entry within the external repository
	 * 
	 * @param aName - String
	 * @return - boolean: true where exists, false otherwise
	 */
	public boolean existsUserEntry(String aName, String aLogName){
		String fullName=ClientNameGenerator.generateUserName(aName);
		return super.existsEntry(fullName,aLogName);
	}
	
	
	/**
	 * Method which enables the parent class function of the same name to be called for the required
	 * entry within the external repository
	 * 
	 * @param aName - String
	 * @return - boolean: true where exists, false otherwise
	 */
	public boolean existsRoleEntry(String aName, String aLogName){
		String fullName=ClientNameGenerator.generateRoleName(aName);
		return super.existsEntry(fullName,aLogName);
	}
	
	
	/**
	 * Method that resolves the name to the actual name of the entry and then updates
	 * the specified entry with the attribute Vector provided.
	 * 
	 * @param aName - String
	 * @param anUpdatedAttributes - Vector of NameValuePair's
	 * @param aLogName - String 
	 * @return - boolean: true if the update is successful
	 * @throws RepositoryUpdateException
	 * @throws RepositoryCreateException
	 */
	public boolean updateUserEntry(String aName, Vector anUpdatedAttributes, String aLogName) throws RepositoryUpdateException, RepositoryCreateException{
		String fullName=ClientNameGenerator.generateUserName(aName);
		// Passes true for the create flag, matching the isCreate position in
		// VHRuleRepositoryClient.updateEntry. A missing user entry may therefore be created, which
		// is why RepositoryCreateException is declared.
		return super.updateEntry(fullName, anUpdatedAttributes, true,aLogName);
	}
	
	
	/**
	 * Method that resolves the name to the actual name of the entry and then updates
	 * the specified entry with the attribute Vector provided.
	 * 
	 * @param aName - String
	 * @param anUpdatedAttributes - Vector of NameValuePair's
	 * @param aLogName - String 
	 * @return - boolean: true if the update is successful
	 * @throws RepositoryUpdateException
	 * @throws RepositoryCreateException
	 */
	public boolean updateRoleEntry(String aName, Vector anUpdatedAttributes, String aLogName) throws RepositoryUpdateException, RepositoryCreateException{
		String fullName=ClientNameGenerator.generateRoleName(aName);
		return super.updateEntry(fullName, anUpdatedAttributes, true,aLogName);
	}
	
	
	/**
	 * Method which allows the creation of a user entry using a UserParams object.
	 * 
	 * @param anId - String: the id by which the entry can be identified
	 * @param aParams - UserParams: the UserParams with the attribute values set
	 * @param isOverwrite - boolean: true if the entry should be overwritten in the repository if it already exists, false otherwise
	 * @param aLogName
	 * @return - boolean
	 * @throws RepositoryCreateException
	 * @throws RepositoryUpdateException
	 */
	public boolean createUser(String anId, UserParams aParams, boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException{
		// aParams must be non-null. anId, not the id held inside aParams, determines the entry
		// name.
		Vector nvps=aParams.nameValues(false);
		String fullEntryName=ClientNameGenerator.generateUserName(anId);
		return super.createEntry(fullEntryName, nvps, isOverwrite, aLogName);
	}
	
}
