package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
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
 * Methods for getting/storing/deleting gateway data from the external code repository
 * 
 * 
 */
public class GatewayRepositoryClient extends BaseRepositoryClient {

	/**
	 * Get the parameters of the gateways from the repository
	 * 
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return the map of gateway id to gateway parameters, or null if none
	 *         were found
	 */
	public HashMap getParamsMap(String aLogName) {
		// The map stays null until the first gateway parses, so callers get null, not an empty
		// map, both when nothing is found and when every entry fails to parse.
		HashMap gParamsMap = null;
		Vector gws = null;
		String gwLocation = ClientNameGenerator.generateGatewayLocation();
		String gwSearch = ClientNameGenerator.getGatewaySearchPattern();
		// Each element of the result is itself a Vector of name/value pairs for one child entry
		// under the gateway location.
		gws = this.searchForChildDetails(gwLocation, gwSearch, aLogName);

		Logger log = InvobrokerLogger.getExistingLogger(aLogName);

		// A null result and an empty result are treated the same: a warning is logged and null is
		// returned.
		if (null != gws && !gws.isEmpty()) {

			Vector nvs = null;
			NameValuePair nv = null;
			String name = null;
			NamingEnumeration values = null;

			GWParams gwParams = null;

			for (int i = 0; i < gws.size(); i++) {
				nvs = (Vector) gws.get(i);
				try {
					// A BadParameterException here skips only this gateway; it is logged and the
					// remaining entries are still loaded.
					gwParams = new GWParams(nvs);
					if (null == gParamsMap) {
						gParamsMap = new HashMap();
					}
					// Keyed by gateway id, so if two entries carry the same id, the later one
					// replaces the earlier one.
					gParamsMap.put(gwParams.getGatewayID(), gwParams);

					log.info("Added GW Info to hash map for gw:"
							+ gwParams.getGatewayID());
				} catch (BadParameterException bpex) {
					log
							.error("GatewayRepositoryClient.getParamsMap: There was an error getting the config parameters of a gateway: "
									+ bpex.getMessage());
				}

			}
		} else {
			log
					.warn("No gateway configuration data was found in the external repository. There maybe none yet set.");
		}
		return gParamsMap;
	}

	/**
	 * Does the given gateway exist in the repository
	 * 
	 * @param anId -
	 *            id of the gateway of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	@Override
	public boolean existsEntry(String anId, String aLogName) {
		// Callers pass the bare gateway id; it is turned into the full repository name before the
		// base class is asked.
		String fullName = ClientNameGenerator.generateGatewayName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Update the parameters of the given gateway in the repository and if the
	 * gateway does not exist and the isCreate flag is true then create that
	 * gateway in the repository
	 * 
	 * @param anId -
	 *            id to set the attribute value for
	 * @param aParams -
	 *            the gw parameters to write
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
	public boolean updateEntry(String anId, GWParams aParams,
			boolean isCreate, String aLogName) throws RepositoryUpdateException,
			RepositoryCreateException {

		// The parameters are turned into name/value pairs before the full name is built, so a null
		// aParams fails before any repository call.
		Vector nvps = aParams.nameValues(false);

		String fullEntryName = ClientNameGenerator.generateGatewayName(anId);
		return super.updateEntry(fullEntryName, nvps, isCreate, aLogName);
	}

	/**
	 * Delete the parameters of the given gateway in the repository
	 * 
	 * @param anId -
	 *            id of the gateway to delete
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @throws RepositoryDeleteException
	 *             if a problem arises with deleting the entry
	 * 
	 */
	public void deleteEntry(String anId, String aLogName)
			throws RepositoryDeleteException {

		String fullEntryName = ClientNameGenerator.generateGatewayName(anId);
		super.deleteEntry(fullEntryName, true, false, aLogName);

	}

	/**
	 * Create the given entry in the repository
	 * 
	 * @param anId -
	 *            id to set the attribute value for
	 * @param aParams -
	 *            the gw parameters to write
	 * @param isOverwrite -
	 *            should any existing gateway be overwritten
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
	public boolean createEntry(String anId, GWParams aParams,
			boolean isOverwrite, String aLogName)
			throws RepositoryCreateException, RepositoryUpdateException {

		Vector nvps = aParams.nameValues(false);

		String fullEntryName = ClientNameGenerator.generateGatewayName(anId);
		return super.createEntry(fullEntryName, nvps, isOverwrite, aLogName);
	}

	/**
	 * Get the gw parameters for a particular gateway id from the repository
	 * 
	 * @param anId -
	 *            the id of the record of interest
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return the gw params
	 * 
	 * @throws RepositoryLocateException
	 *             if there's a problem creating the query
	 */
	public GWParams getParamsForId(String anId, String aLogName)
			throws RepositoryLocateException {

		String fullEntryName = ClientNameGenerator.generateGatewayName(anId);

		// No details means the entry was not found; null is returned rather than an exception.
		Vector nvps = super.getDetails(fullEntryName, aLogName);

		GWParams gParams = null;
		if (null != nvps) {
			try {
				gParams = new GWParams(nvps);
			} catch (BadParameterException bpex) {
				// A parse failure of a single entry is reported as RepositoryLocateException
				// carrying only the original message, so callers handle one exception type.
				throw new RepositoryLocateException(bpex.getMessage());
			}

		}

		return gParams;
	}
}
