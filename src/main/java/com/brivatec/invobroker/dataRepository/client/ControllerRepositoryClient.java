package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * ControllerRepositoryClient is the helper class that accesses the central repository
 * to map the configuration parameters for the controller.
 *  
 */
public class ControllerRepositoryClient extends BaseRepositoryClient {
  
  public ControllerRepositoryClient() { super(); }

  /**
   * Get all controller parameters from the repository and map them to a map, 
   *  keyed by controller id.
   * The actual parameters read from the store are to be stored in a
   * ControllerParams object, which is then put into the map.
   * 
   * @param aLogName The logger to log against
   * @return A map of ControllerParams objects keyed by controller id, all the controller parameters known to the repository
   */
  public HashMap getParamsMap( String aLogName ) {
    
    // Stays null unless at least one entry is read, so an empty or missing search result yields
    // null, not an empty map.
    HashMap cParamsMap = null;
    
    // Use search for child details to do this
    Vector cs = searchForChildDetails( ClientNameGenerator.generateControllerLocation(),
                                       ClientNameGenerator.getControllerSearchPattern(),
                                       aLogName );
    
    Logger log = InvobrokerLogger.getExistingLogger(aLogName);
    
    if( null != cs && !cs.isEmpty() ) {
	      Vector nvs = null;
	      ControllerParams cParams = null;
	      	      
	      for( int i=0; i<cs.size(); i++ ) {
	        // Each element holds the name/value pairs of one controller.
	        nvs = (Vector)cs.get( i );
	        // There is no per-entry catch, so an exception from this constructor ends the whole
	        // load and no map is returned.
	        cParams = new ControllerParams( nvs );
	        if ( null == cParamsMap ) cParamsMap = new HashMap();
	        // A repeated controller id replaces the earlier entry.
	        cParamsMap.put( cParams.getControllerID(), cParams );
	        log.info( "Added Controller Info to hash map for controller:"+cParams.getControllerID() );
	      }
    } else {
      log.warn("No controller configuration data was found in the external repository. There maybe none yet set.");
    }
    return cParamsMap;
  }
  
  /**
   * Check to see if there's an entry for the supplied controller id
   * in the repository.
   * 
   * @param anId The id of the controller
   * @param aLogName The logger to log against
   * @return true if the controller exists in the repository, false if not
   */
  public boolean existsEntry(String anId, String aLogName ) {
    // Every method maps the id through generateControllerName, so reads, writes and deletes all
    // address the same entry.
    String fullName = ClientNameGenerator.generateControllerName( anId );
    return super.existsEntry(fullName, aLogName);
  }
      
  /**
   * Add/Change the controller parameters in the repository.
   * 
   * @param anId The id of the controller
   * @param aParams The parameter values.
   * @param isCreate Whether the configuration parameters must not already exist
   * @param aLogName The logger to log against
   * @return true if the update is successful, false if not.
   * @throws RepositoryUpdateException, RepositoryCreateException if a problem writing to the repository.
   */
  public boolean updateEntry(String anId, ControllerParams aParams, boolean isCreate, String aLogName)
    throws RepositoryUpdateException, RepositoryCreateException {
    // Uses the same nameValues(false) form as createEntry, so both paths write matching
    // attributes.
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateControllerName( anId );
    // isCreate is passed through unchanged; the base class decides whether an existing entry is an
    // error.
    return super.updateEntry(
        fullEntryName, nvps, isCreate, aLogName);
  }
  
  /**
   * Delete the supplied controller parameters from the repository.
   * 
   * @param anId The controller id.
   * @param aLogName The logger to log against.
   * @throws RepositoryDeleteException if a problem deleting from the repository.
   */
  public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException {
    String fullEntryName = ClientNameGenerator.generateControllerName( anId );
    super.deleteEntry(fullEntryName, true, false, aLogName);
  }
  
  /**
   * Add an entry for the controller parameters.
   * 
   * @param anId The id of the controller
   * @param aParams The parameter values
   * @param isOverwrite true if overwriting existing entries is allowed, false otherwise
   * @param aLogName The logger to log against
   * @return true if successful, false otherwise
   * @throws RepositoryCreateException, RepositoryUpdateException if a problem writing to the repository.
   */
  public boolean createEntry(String anId, ControllerParams aParams, boolean isOverwrite, String aLogName) 
      throws RepositoryCreateException, RepositoryUpdateException {
    
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateControllerName( anId );
    return super.createEntry(
        fullEntryName, nvps, isOverwrite, aLogName);
  }
  
  /**
   * Get the controller parameters for the supplied controller id
   * 
   * @param anId The controller id.
   * @param aLogName The logger to log against.
   * @return A ControllerParams object containing the controller parameters from the repository
   * @throws RepositoryLocateException if the controller specified didn't exist
   */
  public ControllerParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException  {
    String fullEntryName = ClientNameGenerator.generateControllerName( anId );
    // A null result from getDetails gives a null return, not a RepositoryLocateException.
    Vector nvps = super.getDetails(fullEntryName, aLogName);
    ControllerParams cParams = null;
    if( null != nvps ) {
      cParams = new ControllerParams( nvps );
    }
    return cParams;
  }
}
