package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;

import java.util.Vector;

/**
 * Client for the network elements of one external device. Searches are limited to the topology
 * location given at construction. Single-entry operations build the full name from the element
 * name alone, through ClientNameGenerator.
 */
public class TopologyRepositoryClient extends BaseRepositoryClient 
{
	private Object readWriteLock;
	private String topologyLocation, id = null;
	private static final String JOIN ="_";
	private static final String NETWORK_ENTITY_PREFIX = "friendlyname=";
	
	/**
	 * Constructor
	 * 
	 * @param anId, the associated external device id 
	 * @param aTopologyLocation, the path in the external repository where the network element config data is stored
	 */
	public TopologyRepositoryClient(String anId, String aTopologyLocation)
	{
		// The id and location are fixed for the life of the instance, because both setters are
		// private. RepositoryClientManager only constructs this with a non-null location.
		setId(anId);
		setTopologyLocation(aTopologyLocation);
	}
	
	/**
	 * This method returns a set of strings whose values are the names of associated network element instances found.
	 * 
	 *	@return Vector, a vector containing the names of the network elements/configuration set;
	 *			it may be null or empty if none are found
	 */
	public Vector searchForAllElementNames(String aLogName) 
	{
		// The result may be null or empty, so callers need to check for both before iterating.
		return super.searchForAllNamesAbsolute(topologyLocation,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
	}
	
	/**
	 * This method returns a set of vectors whose entries are name/value pairs of the associated network element instances found. 
	 * 
	 *	@return Vector of vectors, a vector containing the details of the network entity elements associated with this device 
	 */
	public Vector searchForAllElementDetails(String aLogName) 
	{
		return super.searchForAllDetails(topologyLocation,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
	}

	
	/**
	 * This method returns a set of vectors whose entries are name/value pairs of the config data found hierarchically 
	 * under the topology location.                    
	 * 
	 *	@return Vector of vectors, a vector containing the details of the config data set
	 */
	public Vector hierarchalSearchForAllDetails(String aLogName) 
	{
		// This differs from searchForAllElementDetails in that the search goes hierarchically
		// below the topology location rather than over the elements directly under it.
		return super.hierarchalSearchForAllDetails(topologyLocation,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
	}
	
	/**
	 * This method deletes a network element that has a matching name.
	 * 
	 * @param   aName       		the exact name of the instance that is to be deleted
	 * @throws RepositoryDeleteException
	 */
	public void deleteExactElement(String aName, String aLogName) throws RepositoryDeleteException
	{
		String fullName = ClientNameGenerator.generateNetworkEntityName(aName);
		super.deleteEntry(fullName,true/*deleting children*/,false/*delete relative*/,aLogName);
	}
	
	/**
	 * This method checks whether an entry exists in the repository with a matching name.
	 * 
	 * Public exposure of the lower level existsEntry in the BaseRepositoryClient
	 *  
	 * @param   aName       		the element name
	 * @return boolean 			
	 */
	@Override
	public boolean existsEntry(String aName, String aLogName)
	{
		// Callers pass the element name, and the full network entity name is built before the base
		// check.
		String fullName = ClientNameGenerator.generateNetworkEntityName(aName);
		return super.existsEntry(fullName,aLogName);
	}	 
	
	/**
	 * This method updates a single network element entry stored in the repository, creating it if it is missing. 
	 * The full entry name is generated from the given name.    
	 * 
	 * @param   aName       		an String containing the element's name
	 * @param	anUpdatedAttributes	a vector containing the attributes, and their new values, that are to be updated.
	 *
	 * @return boolean 			whether the updating of the entry was successful
	 * @throws RepositoryUpdateException, RepositoryCreateException
	 */
	public boolean updateEntry(String aName,Vector anUpdatedAttributes, String aLogName) throws RepositoryUpdateException, RepositoryCreateException
	{
		String fullName = ClientNameGenerator.generateNetworkEntityName(aName);
		// The entry is always created when it is missing, because there is no update-only path in
		// this class.
		return super.updateEntry(fullName,anUpdatedAttributes,true/*createIfMissing*/,aLogName);
	}	

	/**
	 * Returns the location where the network elements, for which this client manages their configuration, is maintained
	 *  
	 * @return String, the full path to location on external repository
	 */	
	public String getTopologyLocation() 
	{
		return topologyLocation;
	}

	
	/**
	 * Set the Id of the ext device this instance is managing   
	 *  
	 * @param anId, a string for the unique external device instance ID
	 */
	private void setId(String anId) 
	{
		this.id = anId;
	}
	
	/**
	 * This modifier is used to store the path of the location in the external repository that this client will constrain its queries to for finding the network objects
	 * that are managed by the external device 
	 * 
	 * @param aLocation, the path at which searches, updates, deletes etc. will be made; it is stored as given
	 */
	private void setTopologyLocation(String aLocation) 
	{
		topologyLocation = aLocation;
	}
	

}
