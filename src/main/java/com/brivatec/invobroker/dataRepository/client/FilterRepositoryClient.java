package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * FilterRepositoryClient is the helper class that accesses the central repository
 * to map the configuration parameters for the filters.
 *  
 */
public class FilterRepositoryClient extends BaseRepositoryClient {
  
  public FilterRepositoryClient() { super(); }

  /**
   * Get all filter parameters from the repository and map them to a map, keyed by filter id.
   * The actual parameters read from the store are to be stored in an
   * FilterParams object, which is then put into the map.
   * 
   * @param aLogName The logger to log against
   * @return A map of filterParams objects keyed by filter id, all the filter parameters known to the repository
   */
  public HashMap getParamsMap( String aLogName ) {
    
    // Stays null unless at least one entry is read, so callers must handle null when no filters
    // are configured.
    HashMap fParamsMap = null;
    
    // Use search for child details to do this
    Vector f = searchForChildDetails( ClientNameGenerator.generateFilterLocation(),
                                       ClientNameGenerator.getFilterSearchPattern(),
                                       aLogName );
    
    Logger log = InvobrokerLogger.getExistingLogger(aLogName);
    
    if( null != f && !f.isEmpty() ) {
      Vector nvs = null;
      FilterParams fParams = null;
                  
      for( int i=0; i<f.size(); i++ ) {
        // Each element holds the name/value pairs of one filter.
        nvs = (Vector)f.get( i );
        // There is no per-entry catch, so an exception from this constructor abandons the whole
        // load.
        fParams = new FilterParams( nvs );
        if ( null == fParamsMap ) fParamsMap = new HashMap();
        // A repeated filter id replaces the earlier entry, so the last one found wins.
        fParamsMap.put( fParams.getFilterID(), fParams );
        log.info( "Added Filter Info to hash map for filter:"+fParams.getFilterID() );
      }
    } else {
      log.warn("No filter configuration data was found in the external repository. There maybe none yet set.");
    }
    return fParamsMap;
  }
  
  /**
   * Check to see if there's an entry for the supplied filter id
   * in the repository.
   * 
   * @param anId The id of the filter
   * @param aLogName The logger to log against
   * @return true if the filter exists in the repository, false if not
   */
  public boolean existsEntry(String anId, String aLogName ) {
    // All methods build the entry name with generateFilterName, so an id written by one method is
    // found by the others.
    String fullName = ClientNameGenerator.generateFilterName( anId );
    return super.existsEntry(fullName, aLogName);
  }
      
  /**
   * Add/Change the filter parameters in the repository.
   * 
   * @param anId The id of the filter
   * @param aParams The parameter values.
   * @param isCreate Whether the configuration parameters must not already exist
   * @param aLogName The logger to log against
   * @return true if the update is successful, false if not.
   * @throws RepositoryUpdateException, RepositoryCreateException if a problem writing to the repository.
   */
  public boolean updateEntry(String anId, FilterParams aParams, boolean isCreate, String aLogName)
      throws RepositoryUpdateException, RepositoryCreateException  {
    // Uses the same nameValues(false) form as createEntry, so update and create store matching
    // attributes.
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateFilterName( anId );
    // isCreate is handed on unchanged; the base class applies the rule about existing entries.
    return super.updateEntry(
        fullEntryName, nvps, isCreate, aLogName);
  }
  
  /**
   * Delete the supplied filter parameters from the repository.
   * 
   * @param anId The filter id.
   * @param aLogName The logger to log against.
   * @throws RepositoryDeleteException if a problem deleting from the repository.
   */
  public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException  {
    String fullEntryName = ClientNameGenerator.generateFilterName( anId );
    super.deleteEntry(fullEntryName, true, false, aLogName);
  }
    
  /**
   * Add an entry for the filter parameters.
   * 
   * @param anId The id of the filter
   * @param aParams The parameter values
   * @param isOverwrite true if overwriting existing entries is allowed, false otherwise
   * @param aLogName The logger to log against
   * @return true if successful, false otherwise
   * @throws RepositoryCreateException, RepositoryUpdateException if a problem writing to the repository.
   */
  public boolean createEntry(String anId, FilterParams aParams, boolean isOverwrite, String aLogName) 
      throws RepositoryCreateException, RepositoryUpdateException {
    
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateFilterName( anId );
    return super.createEntry(
        fullEntryName, nvps, isOverwrite, aLogName);
  }
  
  /**
   * Get the filter parameters for the supplied filter id
   * 
   * @param anId The filter id.
   * @param aLogName The logger to log against.
   * @return A FilterParams object containing the filter parameters from the repository
   * @throws RepositoryLocateException if the filter specified didn't exist
   */
  public FilterParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException  {
    String fullEntryName = ClientNameGenerator.generateFilterName( anId );
    // If getDetails returns null, so does this method; no exception is thrown for that case.
    Vector nvps = super.getDetails(fullEntryName, aLogName);
    FilterParams fParams = null;
    if( null != nvps ) {
      fParams = new FilterParams( nvps );
    }
    return fParams;
  }
}
