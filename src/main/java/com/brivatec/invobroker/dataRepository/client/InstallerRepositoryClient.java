package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;

import java.util.Vector;

/**
 * Methods for use by the Installer data repository client
 * 
 * 
 */
public class InstallerRepositoryClient extends BaseRepositoryClient {

	/**
	 * Does the given entry exist in the repository
	 * 
	 * @param fullEntryName -
	 *            name of the record of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	@Override
	public boolean existsEntry(String fullEntryName, String aLogName) {
		// The name is passed through unchanged; unlike the gateway clients, this client expects
		// full entry names from its callers.
		return super.existsEntry(fullEntryName, aLogName);
	}

	/**
	 * Create a new entry in the repository
	 * 
	 * @param fullEntryName -
	 *            full name of the record of to be created
	 * @param nameValAttrs -
	 *            the vector containing the name/value attributes of the new
	 *            repository entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createEntry(String fullEntryName, Vector nameValAttrs,
			String aLogName) throws RepositoryCreateException,
			RepositoryUpdateException {
		// False is passed for the overwrite flag, so this method never asks for an existing entry
		// to be overwritten.
		return super.createEntry(fullEntryName, nameValAttrs, false,
				aLogName);
	}

}
