package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.model.GenericDBEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Methods for use by the Invobroker IMS data repository client
 * 
 * 
 */
public class IMSRepositoryClient extends TopologyRepositoryClient {

	/**
	 * Kept here as well as passed to the parent, because it is the search root for
	 * searchForAllElementDetails.
	 */
	String branch = null;

	/**
	 * Constructor
	 * 
	 */
	public IMSRepositoryClient(String branch) {
		super(null, branch);
		this.branch = branch;
	}

	/**
	 * Update the given entries.
	 * 
	 * @param entries -
	 *            the collection of IMS objects to be written to the data
	 *            repository
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return the number of entries updated
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public int updateEntries(Collection entries, String aLogName)
			throws RepositoryUpdateException, RepositoryCreateException {

		Vector attributes = null;
		String name = null;
		boolean updated = false;
		int numberUpdated = 0;

		// Every element must be a GenericDBEntity, or the cast below throws ClassCastException; a
		// null collection throws before any write.
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			GenericDBEntity entry = (GenericDBEntity) it.next();
			name = entry.getName();
			attributes = entry.getAttributes();

			// Just update this one entry
			updated = updateEntry(name, attributes, aLogName);
			if (updated) {
				// Only entries whose update reported true are counted, so the result can be lower
				// than the collection size.
				numberUpdated++;
			}
		}

		return numberUpdated;
	}

	/**
	 * Get the details for the given elements in the external repository
	 * 
	 * @param searchPattern -
	 *            the the search pattern to use to pull back record entries
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return a vector of all attributes values for each
	 */
	public Vector searchForAllElementDetails(String searchPattern,
			String aLogName) {
		// Always searches under the branch given to the constructor.
		return searchForAllDetails(branch, searchPattern, aLogName);
	}
}
