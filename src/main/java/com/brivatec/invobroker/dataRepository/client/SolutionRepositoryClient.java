package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import javax.naming.NamingEnumeration;

import org.apache.log4j.Logger;

/**
 * Repository client for solution entries. Every public method takes a bare id and turns it into a
 * full entry name with ClientNameGenerator before calling BaseRepositoryClient. The constructor is
 * package-private, so instances come from RepositoryClientManager.
 */
public class SolutionRepositoryClient extends BaseRepositoryClient {
	
	/**
	 * Constructor
	 * 
	 */
	SolutionRepositoryClient()
	{
	}
	
	
	/**
	 * This method returns a Hash Map that uses the Solution ID as the key and returns
	 * the SolutionParams object that contains the configuration information 
	 * for the Solution.
	 * 
	 * If any config is invalid only the valid config is stored in the map
	 * 
	 * 	@param aLogName, the name of the logger to use
	 * 	@return HashMap, null if no valid solution config was found
	 */
	public HashMap getParamsMap(String aLogName) 
	{
		// This stays null until the first entry parses, so callers get null rather than an empty
		// map when no valid solution config is found.
		HashMap solutionParamsMap = null;
		Vector solutions=searchForChildDetails(ClientNameGenerator.generateSolutionLocation()
											  ,ClientNameGenerator.getSolutionSearchPattern()
											  ,aLogName);
		
		Logger log = InvobrokerLogger.getExistingLogger(aLogName);
		
		if(null!=solutions && false==solutions.isEmpty())
		{
			Vector nvs=null;
			NameValuePair nv = null;
			String name=null;
			NamingEnumeration values=null;
			SolutionParams solParams=null;
			
			// For each NVS create a SolutionParams from it and add it to the map
			for (int i=0;i<solutions.size();i++)
			{
				// Each search result is itself a Vector of name/value pairs describing one
				// solution.
				nvs = (Vector)solutions.get(i);
				try
				{
					solParams=new SolutionParams(nvs);
					if(null==solutionParamsMap)
						solutionParamsMap = new HashMap();
					
					// The key is the id parsed from the entry. If two entries share an id, the
					// later one replaces the earlier.
					solutionParamsMap.put(solParams.getID(),solParams);
					log.info("Added Solution Info to hash map for solution:"+solParams.getID());
				}
				catch (BadParameterException bpex)
				{
					// A malformed entry is logged and skipped so that the remaining solutions
					// still load.
					log.error("SolutionRepositoryClient.getParamsMap: There was an error getting the config parameters of an solution element: "+bpex.getMessage());
				}
			}
		}
		else
			log.warn("No solution configuration data was found in the external repository. There maybe none yet set.");
		return solutionParamsMap;
	}
	
	
	/**
	 * This method updates a Solution entry.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @param	aParams			an Object contaning the Solution config parameters
	 * @param	isCreate		a boolean indicating whether the entry should be created if it does not exist already
	 * 
	 * @return boolean 			whether the updating of the Solution config was successful
	 * @throws RepositoryUpdateException, RepositoryCreateException
	 */
	public boolean updateEntry(String anId, SolutionParams aParams, boolean isCreate, String aLogName) throws RepositoryUpdateException, RepositoryCreateException
	{
		// The same conversion is used by createEntry, so both paths write identical attribute
		// sets.
		Vector nvps=aParams.nameValues(false);
		String fullEntryName = ClientNameGenerator.generateSolutionName(anId);
		return super.updateEntry(fullEntryName,nvps,isCreate,aLogName);
	}
	
	
	/**
	 * This method deletes a solution that has a matching id.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @throws RepositoryDeleteException
	 */
	public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException
	{
		String fullEntryName = ClientNameGenerator.generateSolutionName(anId);
		// The true flag removes child entries as well. The false flag marks the name as not
		// relative, as the annotated call in TopologyRepositoryClient shows.
		super.deleteEntry(fullEntryName,true,false,aLogName);
	}
	
	
	/**
	 * This method creates a new Solution entry. 
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @param	aParams			an Object contaning the Solution config parameters
	 * @param	isOverwrite		a boolean indicating whether an entry should be overwritten if it exists already
	 * 
	 * @return boolean 			whether the creation of the Solution config was successful
	 * @throws RepositoryCreateException, RepositoryUpdateException
	 */
	public boolean createEntry(String anId, SolutionParams aParams, boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException
	{
		Vector nvps=aParams.nameValues(false);
		String fullEntryName = ClientNameGenerator.generateSolutionName(anId);
		return super.createEntry(fullEntryName,nvps,isOverwrite,aLogName);
	}
	
	
	/**
	 * This method retrieves a Solution entry.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @return SolutionParams, null if no details were found
	 * @throws RepositoryLocateException
	 */
	public SolutionParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException
	{	
		
		String fullEntryName = ClientNameGenerator.generateSolutionName(anId);
		Vector nvps = super.getDetails(fullEntryName,aLogName);
		
		SolutionParams solParams = null;
		
		// A null result means no entry was found, and the method then returns null without
		// throwing.
		if(null!=nvps)
		{
			try
			{
				solParams = new SolutionParams(nvps);
			}
			catch(BadParameterException bpex)
			{
				// A stored entry that cannot be parsed is reported as a locate failure. Only the
				// message of the original exception is kept.
				throw new RepositoryLocateException(bpex.getMessage());
			}
		}
		return solParams;
	}
	
	/**
	 * This method checks whether a Solution entry exists in the repository with a matching id.
	 * 
	 * Public exposure of the lower level existsEntry in the BaseRepositoryClient
	 *  
	 * @param   anId       		the element's ID
	 * @return boolean 			
	 */
	@Override
	public boolean existsEntry(String anId, String aLogName)
	{
		// Callers pass the bare id, and the full entry name is built here before the base check.
		String fullName = ClientNameGenerator.generateSolutionName(anId);
		return super.existsEntry(fullName,aLogName);
	}	
}
