package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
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
 * AgentRepositoryClient is the helper class that accesses the central repository
 * to map the configuration parameters for the agents.
 *  
 */
public class AgentRepositoryClient extends BaseRepositoryClient {
  
  public AgentRepositoryClient() { super(); }

  /**
   * Get all agent parameters from the repository and map them to a map, 
   *  keyed by agent id.
   * The actual parameters read from the store are to be stored in an
   * AgentParams object, which is then put into the map.
   * 
   * @param aLogName The logger to log against
   * @return A map of AgentParams objects keyed by agent id, all the agent parameters known to the repository
   */
  public HashMap getParamsMap( String aLogName ) {
    
    // Stays null unless at least one entry is parsed, so callers get null rather than an empty map
    // when nothing is found or every entry is rejected.
    HashMap aParamsMap = null;
    
    // Use search for child details to do this
    Vector as = searchForChildDetails( ClientNameGenerator.generateAgentLocation(),
                                       ClientNameGenerator.getAgentSearchPattern(),
                                       aLogName );
    
    Logger log = InvobrokerLogger.getExistingLogger(aLogName);
    
    if( null != as && !as.isEmpty() ) {
	      Vector nvs = null;
	      NameValuePair nv = null;
	      String name = null;
	      NamingEnumeration values = null;
	      AgentParams agentParams = null;
	      	      
	      for( int i=0; i<as.size(); i++ ) {
	        // Each element of the search result is the Vector of name/value pairs for one agent.
	        nvs = (Vector)as.get( i );
	        try { 
	          agentParams = new AgentParams( nvs );
	          if ( null == aParamsMap ) aParamsMap = new HashMap();
	          // A repeated agent id replaces the earlier entry, so the last one found wins.
	          aParamsMap.put( agentParams.getAgentID(), agentParams );
	          log.info( "Added Agent Info to hash map for agent:"+agentParams.getAgentID() );
	        } catch( BadParameterException bpex ) {
	          log.error( "AgentRepositoryClient.getParamsMap: There was an error getting the config parameters of a agent: "+bpex.getMessage() );
	        }
	      }
    } else {
      log.warn("No agent configuration data was found in the external repository. There maybe none yet set.");
    }
    return aParamsMap;
  }
  
  /**
   * Check to see if there's an entry for the supplied agent id
   * in the repository.
   * 
   * @param anId The id of the agent
   * @param aLogName The logger to log against
   * @return true if the agent exists in the repository, false if not
   */
  public boolean existsEntry(String anId, String aLogName ) {
    // Every method here derives the entry name through generateAgentName, so an entry written by
    // one method is found by the others.
    String fullName = ClientNameGenerator.generateAgentName( anId );
    return super.existsEntry(fullName, aLogName);
  }
      
  /**
   * Add/Change the agent parameters in the repository.
   * 
   * @param anId The id of the agent
   * @param aParams The parameter values.
   * @param isCreate Whether the configuration parameters must not already exist
   * @param aLogName The logger to log against
   * @return true if the update is successful, false if not.
   * @throws RepositoryUpdateException, RepositoryCreateException if a problem writing to the repository.
   */
  public boolean updateEntry(String anId, AgentParams aParams, boolean isCreate, String aLogName)
      throws RepositoryUpdateException, RepositoryCreateException {
    // Uses the same nameValues(false) form as createEntry, so update and create write matching
    // attributes.
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateAgentName( anId );
    // isCreate is passed through unchanged; the base class decides what happens when the entry
    // already exists.
    return super.updateEntry(
        fullEntryName, nvps, isCreate, aLogName);
  }
  
  /**
   * Delete the supplied agent parameters from the repository.
   * 
   * @param anId The agent id.
   * @param aLogName The logger to log against.
   * @throws RepositoryDeleteException if a problem deleting from the repository.
   */
  public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException {
    String fullEntryName = ClientNameGenerator.generateAgentName( anId );
    super.deleteEntry(fullEntryName, true, false, aLogName);
  }
  
  /**
   * Add an entry for the agent parameters.
   * 
   * @param anId The id of the agent
   * @param aParams The parameter values
   * @param isOverwrite true if overwriting existing entries is allowed, false otherwise
   * @param aLogName The logger to log against
   * @return true if successful, false otherwise
   * @throws RepositoryCreateException, RepositoryUpdateException if a problem writing to the repository.
   */
  public boolean createEntry(String anId, AgentParams aParams, boolean isOverwrite, String aLogName) 
      throws RepositoryCreateException, RepositoryUpdateException {
    
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateAgentName( anId );
    return super.createEntry(
        fullEntryName, nvps, isOverwrite, aLogName);
  }
  
  /**
   * Get the agent parameters for the supplied agent id
   * 
   * @param anId The agent id.
   * @param aLogName The logger to log against.
   * @return An AgentParams object containing the agent parameters from the repository
   * @throws RepositoryLocateException if the agent specified didn't exist
   */
  public AgentParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException  {
    String fullEntryName = ClientNameGenerator.generateAgentName( anId );
    // If getDetails returns null, this method returns null rather than throwing.
    Vector nvps = super.getDetails(fullEntryName, aLogName);
    AgentParams aParams = null;
    if( null != nvps ) {
      try {
        aParams = new AgentParams( nvps );
      } catch( BadParameterException bpex ) {
        // Only the message is carried over; the original exception is not attached as a cause.
        throw new RepositoryLocateException( bpex.getMessage() );
      }
    }
    return aParams;
  }
}
