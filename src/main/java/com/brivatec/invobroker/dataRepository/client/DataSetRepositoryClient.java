package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * DataSetRepositoryClient is the helper class that accesses the central repository
 * to map the configuration parameters for the data sets (target location information).
 *  
 */
public class DataSetRepositoryClient extends BaseRepositoryClient {
  
  public DataSetRepositoryClient() { super(); }

  /**
   * Get all data sets from the repository and map them to a map, keyed by data set id.
   * The actual parameters read from the store are to be stored in a
   * DataSetParams object, which is then put into the map.
   * 
   * @param aLogName The logger to log against
   * @return A map of DataSetParams objects keyed by data set id, all the data set parameters known to the repository
   */
  public HashMap getParamsMap( String aLogName ) {
    
    // Stays null unless at least one entry is read, so callers must handle null when no data sets
    // are configured.
    HashMap dsParamsMap = null;
    
    // Use search for child details to do this
    Vector ds = searchForChildDetails( ClientNameGenerator.generateDataSetLocation(),
                                       ClientNameGenerator.getDataSetSearchPattern(),
                                       aLogName );
    
    Logger log = InvobrokerLogger.getExistingLogger(aLogName);
    
    if( null != ds && !ds.isEmpty() ) {
      Vector nvs = null;
      DataSetParams dsParams = null;
                  
      for( int i=0; i<ds.size(); i++ ) {
        // Each element holds the name/value pairs of one data set.
        nvs = (Vector)ds.get( i );
        // There is no per-entry catch, so an exception from this constructor abandons the whole
        // load.
        dsParams = new DataSetParams( nvs );
        if ( null == dsParamsMap ) dsParamsMap = new HashMap();
        // A repeated data set id replaces the earlier entry, so the last one found wins.
        dsParamsMap.put( dsParams.getDataSetID(), dsParams );
        log.info( "Added Data Set Info to hash map for data set:"+dsParams.getDataSetID() );
      }
    } else {
      log.warn("No data set configuration data was found in the external repository. There maybe none yet set.");
    }
    return dsParamsMap;
  }
  
  /**
   * Check to see if there's an entry for the supplied data set
   * in the repository.
   * 
   * @param anId The id of the data set
   * @param aLogName The logger to log against
   * @return true if the data set exists in the repository, false if not
   */
  public boolean existsEntry(String anId, String aLogName ) {
    // All methods build the entry name with generateDataSetName, so an id written by one method is
    // found by the others.
    String fullName = ClientNameGenerator.generateDataSetName( anId );
    return super.existsEntry(fullName, aLogName);
  }
      
  /**
   * Add/Change the data set parameters in the repository.
   * 
   * @param anId The id of the data set
   * @param aParams The parameter values.
   * @param isCreate Whether the configuration parameters must not already exist
   * @param aLogName The logger to log against
   * @return true if the update is successful, false if not.
   * @throws RepositoryUpdateException, RepositoryCreateException if a problem writing to the repository.
   */
  public boolean updateEntry(String anId, DataSetParams aParams, boolean isCreate, String aLogName)
    throws RepositoryUpdateException, RepositoryCreateException {
    // Uses the same nameValues(false) form as createEntry, so update and create store matching
    // attributes.
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateDataSetName( anId );
    // isCreate is handed on unchanged; the base class applies the rule about existing entries.
    return super.updateEntry(
        fullEntryName, nvps, isCreate, aLogName);
  }
  
  /**
   * Delete the supplied data set parameters from the repository.
   * 
   * @param anId The data set id.
   * @param aLogName The logger to log against.
   * @throws RepositoryDeleteException if a problem deleting from the repository.
   */
  public void deleteEntry(String anId, String aLogName) throws RepositoryDeleteException {
    String fullEntryName = ClientNameGenerator.generateDataSetName( anId );
    super.deleteEntry(fullEntryName, true, false, aLogName);
  }
  
  /**
   * Add an entry for the data set parameters.
   * 
   * @param anId The id of the data set
   * @param aParams The parameter values
   * @param isOverwrite true if overwriting existing entries is allowed, false otherwise
   * @param aLogName The logger to log against
   * @return true if successful, false otherwise
   * @throws RepositoryCreateException, RepositoryUpdateException if a problem writing to the repository.
   */
  public boolean createEntry(String anId, DataSetParams aParams, boolean isOverwrite, String aLogName) 
      throws RepositoryCreateException, RepositoryUpdateException {
    
    Vector nvps = aParams.nameValues(false);
    String fullEntryName = ClientNameGenerator.generateDataSetName( anId );
    return super.createEntry(
        fullEntryName, nvps, isOverwrite, aLogName);
  }
  
  /**
   * Get the data set parameters for the supplied data set id
   * 
   * @param anId The data set id.
   * @param aLogName The logger to log against.
   * @return A DataSetParams object containing the data set parameters from the repository
   * @throws RepositoryLocateException if the data set specified didn't exist
   */
  public DataSetParams getParamsForId(String anId, String aLogName) throws RepositoryLocateException  {
    String fullEntryName = ClientNameGenerator.generateDataSetName( anId );
    // If getDetails returns null, so does this method; no RepositoryLocateException is thrown for
    // that case.
    Vector nvps = super.getDetails(fullEntryName, aLogName);
    DataSetParams dsParams = null;
    if( null != nvps ) {
      dsParams = new DataSetParams( nvps );
    }
    return dsParams;
  }
}
