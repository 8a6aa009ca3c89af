package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWTypeParams;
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
 * Methods for getting/storing/deleting gateway type data from the external code
 * repository
 * 
 * 
 */
public class GatewayTypeRepositoryClient extends BaseRepositoryClient {

	/**
	 * Get the parameters of the gateways types from the repository
	 * 
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return the map of gateway type id to gateway type parameters, or null
	 *         if none were found
	 */
	public HashMap getParamsMap(String aLogName) {
		// The map stays null until the first entry is added, so callers get null, not an empty
		// map, when nothing is found.
		HashMap gtParamsMap = null;
		Vector gts = null;
		String gtLocation = ClientNameGenerator.generateGatewayTypeLocation();
		String gtSearch = ClientNameGenerator.getGatewayTypeSearchPattern();
		// Each element of the result is a Vector of name/value pairs for one gateway type entry.
		gts = this.searchForChildDetails(gtLocation, gtSearch, aLogName);

		Logger log = InvobrokerLogger.getExistingLogger(aLogName);

		// A null or empty search result logs a warning and yields null.
		if (null != gts && !gts.isEmpty()) {

			Vector nvs = null;
			NameValuePair nv = null;
			String name = null;
			NamingEnumeration values = null;

			GWTypeParams gtParams = null;

			for (int i = 0; i < gts.size(); i++) {
				nvs = (Vector) gts.get(i);
				// Unlike the gateway loop, there is no per-entry catch; this method declares no
				// checked exceptions, so any failure building one entry is unchecked and aborts
				// the whole map.
				gtParams = new GWTypeParams(nvs, aLogName);
				if (null == gtParamsMap) {
					gtParamsMap = new HashMap();
				}
				// Keyed by gateway type id; a duplicate id replaces the earlier entry.
				gtParamsMap.put(gtParams.getGatewayTypeID(), gtParams);

				log.info("Added GW Type Info to hash map for gw type:"
						+ gtParams.getGatewayTypeID());
			}
		} else {
			log
					.warn("No gateway type configuration data was found in the external repository. There maybe none yet set.");
		}
		return gtParamsMap;
	}

	/**
	 * Does the given gateway type exist in the repository
	 * 
	 * @param anId -
	 *            id of the gateway type of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	@Override
	public boolean existsEntry(String anId, String aLogName) {
		// The bare id is expanded to the full gateway type name before the lookup.
		String fullName = ClientNameGenerator.generateGatewayTypeName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Update the parameters of the given gateway type in the repository and if
	 * the gateway type does not exist and the isCreate flag is true then
	 * create that gateway type in the repository
	 * 
	 * @param anId -
	 *            id to set the attribute value for
	 * @param aParams -
	 *            the gw type parameters to write
	 * @param isCreate -
	 *            should the entry be created if it's not already in the
	 *            repository
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean updateEntry(String anId, GWTypeParams aParams,
			boolean isCreate, String aLogName) throws RepositoryUpdateException,
			RepositoryCreateException {

		// The parameters are turned into name/value pairs before the name is built, so a null
		// aParams fails before any repository call.
		Vector nvps = aParams.nameValues(false);

		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);
		return super.updateEntry(fullEntryName, nvps, isCreate, aLogName);
	}

	/**
	 * Delete the parameters of the given gateway type in the repository
	 * 
	 * @param anId -
	 *            id of the gateway type to delete
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @throws RepositoryDeleteException
	 *             if a problem arises with deleting the entry
	 * 
	 */
	public void deleteEntry(String anId, String aLogName)
			throws RepositoryDeleteException {

		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);
		// The same base delete call and flag values as the gateway client, applied to the gateway
		// type name.
		super.deleteEntry(fullEntryName, true, false, aLogName);

	}

	/**
	 * Create the given entry in the repository
	 * 
	 * @param anId -
	 *            id to set the attribute value for
	 * @param aParams -
	 *            the gw type parameters to write
	 * @param isOverwrite -
	 *            should any existing gateway type be overwritten
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createEntry(String anId, GWTypeParams aParams,
			boolean isOverwrite, String aLogName)
			throws RepositoryCreateException, RepositoryUpdateException {

		Vector nvps = aParams.nameValues(false);

		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);
		return super.createEntry(fullEntryName, nvps, isOverwrite, aLogName);
	}

	/**
	 * Get the gw type parameters for a particular gateway type id from the
	 * repository
	 * 
	 * @param anId -
	 *            the id of the record of interest
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return the gw type params, or null if the entry has no details
	 * 
	 * @throws RepositoryLocateException
	 *             if there's a problem creating the query
	 */
	public GWTypeParams getParamsForId(String anId, String aLogName)
			throws RepositoryLocateException {

		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);

		// Null details mean the entry was not found; the method then returns null rather than
		// throwing.
		Vector nvps = super.getDetails(fullEntryName, aLogName);

		GWTypeParams gtParams = null;
		if (null != nvps) {
			gtParams = new GWTypeParams(nvps, aLogName);
		}

		return gtParams;
	}

	/**
	 * Get particular detail from an entry
	 * 
	 * @param anId -
	 *            id to get the attribute value for
	 * @param detailNames -
	 *            names of the detail of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return the vector of key / value pairs for the named details
	 * 
	 * @throws RepositoryLocateException
	 *             if something arises performing the search
	 */
	@Override
	public Vector getNamedDetails(String anId, String[] detailNames,
			String aLogName) throws RepositoryLocateException {
		// This override takes a bare id and always expands it, so passing an already full name
		// here would expand it a second time.
		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);
		return super.getNamedDetails(fullEntryName, detailNames, aLogName);
	}


	/**
	 * Get the given binary detail
	 * 
	 * @param anId -
	 *            id to get the attribute value for
	 * @param detailName -
	 *            name of the detail of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @throws RepositoryLocateException
	 *             if something arises performing the search
	 */
	@Override
	public byte[] getBinaryDetail(String anId, String detailName,
			String aLogName) throws RepositoryLocateException {
		String fullEntryName = ClientNameGenerator.generateGatewayTypeName(anId);
		// This override also expands the id first; callers must pass the bare gateway type id.
		return super.getBinaryDetail(fullEntryName, detailName, aLogName);
	}

}
