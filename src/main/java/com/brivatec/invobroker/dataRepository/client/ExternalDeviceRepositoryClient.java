package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * ExternalDeviceRepositoryClient is the helper class that accesses the central repository
 * to map the configuration parameters for the external devices.
 *  
 */
public class ExternalDeviceRepositoryClient extends BaseRepositoryClient {
  
  public ExternalDeviceRepositoryClient() { super(); }

  /**
   * Get all external device parameters from the repository and map them to a map, 
   *  keyed by device id.
   * The actual parameters read from the store are to be stored in an
   * ExtDevParams object, which is then put into the map.
   * 
   * @param aLogName The logger to log against
   * @return A map of ExtDevParams objects keyed by device id, all the device parameters known to the repository
   */
  public HashMap getParamsMap( String aLogName ) {
    
    // Stays null unless at least one entry is read, so an empty search result gives null rather
    // than an empty map.
    HashMap eParamsMap = null;
    
    // Use search for child details to do this
    Vector es = searchForChildDetails( ClientNameGenerator.generateExternalDeviceLocation(),
                                       ClientNameGenerator.getExternalDeviceSearchPattern(),
                                       aLogName );
    
    Logger log = InvobrokerLogger.getExistingLogger(aLogName);
    
    if( null != es && !es.isEmpty() ) {
      Vector nvs = null;
      ExtDevParams eParams = null;
                  
      for( int i=0; i<es.size(); i++ ) {
        // Each element holds the name/value pairs of one external device.
        nvs = (Vector)es.get( i );
        // There is no per-entry catch, so an exception from this constructor stops the load and no
        // map is returned.
        eParams = new ExtDevParams( nvs );
        if ( null == eParamsMap ) eParamsMap = new HashMap();
        // A repeated device id replaces the earlier entry.
        eParamsMap.put( eParams.getExternalDeviceID(), eParams );
        log.info( "Added Ext Dev Info to hash map for ext device:"+eParams.getExternalDeviceID() );
      }
    } else {
      log.warn("No external device configuration data was found in the external repository. There maybe none yet set.");
    }
    return eParamsMap;
  }
  
  /**
   * Check to see if there's an entry for the supplied external device id
   * in the repository.
   * 
   * @param anId The id of the external device
   * @param aLogName The logger to log against
   * @return true if the external device exists in the repository, false if not
   */
  public boolean existsEntry(String anId, String aLogName ) {
    // Every method maps the id through generateExternalDeviceName, keeping lookups, writes and
    // deletes on the same entry.
    String fullName = ClientNameGenerator.generateExternalDeviceName( anId );
    return super.existsEntry(fullName, aLogName);
  }
      
  /**
   * Add/Change the external device parameters in the repository.
   * 
   * @param anId The id of the external device
   * @param aParams The parameter values.
   * @param isCreate Whether the configuration parameters must not already exist
   * @param aLogName The logger to log against
   * @return true if the update is successful, false if not.
   * @throws RepositoryUpdateException, RepositoryCreateException if a problem writing to the repository.
   */
  public boolean updateEntry(String anId, ExtDevParams aParams, boolean isCreate, String aLogName)
      throws RepositoryUpdateException, RepositoryCreateException  {
    // Uses the same nameValues(false) form as createEntry, so both paths write matching
    // attributes.
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateExternalDeviceName( anId );
    // isCreate is passed through unchanged; the base class decides whether an existing entry is an
    // error.
    return super.updateEntry(
        fullEntryName, nvps, isCreate, aLogName);
  }
  
  /**
   * Delete the supplied external device parameters from the repository.
   * 
   * @param anId The device id.
   * @param aLogName The logger to log against.
   * @throws RepositoryDeleteException if a problem deleting from the repository.
   */
  public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException  {
    String fullEntryName = ClientNameGenerator.generateExternalDeviceName( anId );
    super.deleteEntry(fullEntryName, true, false, aLogName);
  }
    
  /**
   * Add an entry for the external device parameters.
   * 
   * @param anId The id of the external device
   * @param aParams The parameter values
   * @param isOverwrite true if overwriting existing entries is allowed, false otherwise
   * @param aLogName The logger to log against
   * @return true if successful, false otherwise
   * @throws RepositoryCreateException, RepositoryUpdateException if a problem writing to the repository.
   */
  public boolean createEntry(String anId, ExtDevParams aParams, boolean isOverwrite, String aLogName) 
      throws RepositoryCreateException, RepositoryUpdateException {
    
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateExternalDeviceName( anId );
    return super.createEntry(
        fullEntryName, nvps, isOverwrite, aLogName);
  }
  
  /**
   * Get the external device parameters for the supplied external device id
   * 
   * @param anId The external device id.
   * @param aLogName The logger to log against.
   * @return An ExtDevParams object containing the external device parameters from the repository
   * @throws RepositoryLocateException if the external device specified didn't exist
   */
  public ExtDevParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException  {
    String fullEntryName = ClientNameGenerator.generateExternalDeviceName( anId );
    // A null result from getDetails gives a null return rather than a RepositoryLocateException.
    Vector nvps = super.getDetails(fullEntryName, aLogName);
    ExtDevParams eParams = null;
    if( null != nvps ) {
      eParams = new ExtDevParams( nvps );
    }
    return eParams;
  }
}
