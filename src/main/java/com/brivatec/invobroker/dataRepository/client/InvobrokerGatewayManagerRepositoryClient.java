package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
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
 * Repository client for invobroker gateway manager entries. Every public method takes a bare id
 * and turns it into a full entry name with ClientNameGenerator before calling
 * BaseRepositoryClient. The constructor is package-private, so instances come from
 * RepositoryClientManager.
 */
public class InvobrokerGatewayManagerRepositoryClient extends BaseRepositoryClient {
	
	/**
	 * Constructor
	 * 
	 */
	InvobrokerGatewayManagerRepositoryClient()
	{
	}
	
	
	/**
	 * This method returns a Hash Map that uses the InvobrokerGatewayManager ID as the key and returns
	 * the IGMParams object that contains the configuration information 
	 * for the igm.
	 * 
	 * If any config is invalid only the valid config is stored in the map
	 * 
	 * 	@param aLogName, the name of the logger to use
	 * 	@return HashMap, null if no valid igm config was found
	 */
	public HashMap getParamsMap(String aLogName) 
	{
		// This stays null until the first entry parses, so callers get null rather than an empty
		// map when no valid config is found.
		HashMap igmParamsMap = null;
		Vector igms=searchForChildDetails(ClientNameGenerator.generateIGMLocation()
										,ClientNameGenerator.getIGMSearchPattern()
										,aLogName);		
		
		Logger log = InvobrokerLogger.getExistingLogger(aLogName);
		
		if(null!=igms && false==igms.isEmpty())
		{
			Vector nvs=null;
			NameValuePair nv = null;
			String name=null;
			NamingEnumeration values=null;
			IGMParams igmParams=null;
			
			// For each NVS create a IGMParams from it and add it to the map
			for (int i=0;i<igms.size();i++)
			{
				// Each search result is itself a Vector of name/value pairs describing one igm.
				nvs = (Vector)igms.get(i);
				try
				{
					igmParams=new IGMParams(nvs);
					if(null==igmParamsMap)
						igmParamsMap = new HashMap();
					
					// The key is the id parsed from the entry. If two entries share an id, the
					// later one replaces the earlier.
					igmParamsMap.put(igmParams.getID(),igmParams);
					log.info("Added IGM Info to hash map for igm element:"+igmParams.getID());
				}
				catch (BadParameterException bpex)
				{
					// A malformed entry is logged and skipped so that the remaining igms still
					// load.
					log.error("InvobrokerGatewayManagerRepositoryClient.getParamsMap: There was an error getting the config parameters of an igm element: "+bpex.getMessage());
				}
			}
		}
		else
			log.warn("No invobroker gateway manager configuration data was found in the external repository. There maybe none yet set.");
		return igmParamsMap;
	}
	
	
	/**
	 * This method updates an IGM entry.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @param	aParams			an Object contaning the IGM config parameters
	 * @param	isCreate		a boolean indicating whether the entry should be created if it does not exist already
	 * 
	 * @return boolean 			whether the updating of the IGM config was successful
	 * @throws RepositoryUpdateException, RepositoryCreateException
	 */
	public boolean updateEntry(String anId, IGMParams aParams, boolean isCreate, String aLogName) throws RepositoryUpdateException, RepositoryCreateException
	{
		// The same conversion is used by createEntry, so both paths write identical attribute
		// sets.
		Vector nvps=aParams.nameValues(false);
		String fullEntryName = ClientNameGenerator.generateIGMName(anId);
		return super.updateEntry(fullEntryName,nvps,isCreate,aLogName);
	}
	
	
	/**
	 * This method deletes an igm that has a matching id.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @throws RepositoryDeleteException
	 */
	public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException
	{
		String fullEntryName = ClientNameGenerator.generateIGMName(anId);
		// The true flag removes child entries as well. The false flag marks the name as not
		// relative, as the annotated call in TopologyRepositoryClient shows.
		super.deleteEntry(fullEntryName,true,false,aLogName);
	}
	
	
	/**
	 * This method creates a new IGM entry. 
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @param	aParams			an Object contaning the IGM config parameters
	 * @param	isOverwrite		a boolean indicating whether an entry should be overwritten if it exists already
	 * 
	 * @return boolean 			whether the creation of the IGM config was successful
	 * @throws RepositoryCreateException, RepositoryUpdateException
	 */
	public boolean createEntry(String anId, IGMParams aParams, boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException
	{
		Vector nvps=aParams.nameValues(false);
		String fullEntryName = ClientNameGenerator.generateIGMName(anId);
		return super.createEntry(fullEntryName,nvps,isOverwrite,aLogName);
	}
	
	
	/**
	 * This method retrieves an IGM entry.
	 * 
	 * @param   anId       		an String containing the element's ID
	 * @return IGMParams, null if no details were found
	 * @throws RepositoryLocateException
	 */
	public IGMParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException
	{	
		
		String fullEntryName = ClientNameGenerator.generateIGMName(anId);
		Vector nvps = super.getDetails(fullEntryName,aLogName);
		
		IGMParams igmParams = null;
		
		// A null result means no entry was found, and the method then returns null without
		// throwing.
		if(null!=nvps)
		{
			try
			{
				igmParams = new IGMParams(nvps);
			}
			catch(BadParameterException bpex)
			{
				// A stored entry that cannot be parsed is reported as a locate failure. Only the
				// message of the original exception is kept.
				throw new RepositoryLocateException(bpex.getMessage());
			}
		}
		return igmParams;
	}
	
	/**
	 * This method checks whether an IGM entry exists in the repository with a matching id.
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
		String fullName = ClientNameGenerator.generateIGMName(anId);
		return super.existsEntry(fullName,aLogName);
	}	
}
