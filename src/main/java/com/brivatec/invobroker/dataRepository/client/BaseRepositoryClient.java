/*
 * Gives subclasses create, merge-update, delete, existence, search and attribute-read operations
 * on a JNDI directory, and converts name/value Vectors to and from Attributes through
 * RepositoryDataConverter. Every method that touches the directory borrows a DirContext from the
 * ConnectionManager singleton inside a loop. That loop reads MAXRECONNECTIONS (three when the
 * lookup gives -1), retries only on CommunicationException or ServiceUnavailableException, and
 * hands the connection back in a finally. Updates read the stored entry, diff it against the new
 * attributes and send separate add, replace and remove modifications. No instance state exists
 * beyond two constants, so each call depends only on configuration and the directory.
 */
package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.client.utils.DnComparator;
import com.brivatec.invobroker.dataRepository.client.utils.RepositoryDataConverter;
import com.brivatec.invobroker.dataRepository.client.utils.TopologyAttributeExtractor;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.connectionManagement.ConnectionManager;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.log.InvobrokerLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import org.apache.log4j.Logger;

/**
 * Base class providing access to the directory repository, retrying
 * operations on communication failures.
 */
abstract class BaseRepositoryClient {

    /**
     * Appended to a detail name so getBinaryDetail requests the ";binary" option of that
     * attribute. Example: "userCertificate" becomes "userCertificate;binary".
     * generateBinaryAttributeName is the only place it is used.
     */
    private final static String BINARY_ATTRIBUTE_SUFFIX = ";binary"; // $NON-NLS-1$
    /**
     * Compared case-insensitively during a merge. An existing attribute with this id is never
     * scheduled for removal, even when the new data leaves it out.
     */
    private final static String CN_ATTR_NAME = "cn"; // $NON-NLS-1$

    /**
     * create aRepository entry for the full DN
     *
     * @return TRUE for success
     */
    protected boolean createEntry(String fullEntryName, Vector nameValAttrs, boolean overwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {
        // The Vector is converted once, and the same Attributes object serves both the plain
        // create and, on a name clash, the merge.
        Attributes attributes = RepositoryDataConverter.convertNameValuesToAttributes(nameValAttrs, aLogName);
        boolean createOk = false;
        try {
            try {
                // The private createEntry returns false without throwing when retries run out or a
                // non-clash NamingException occurs, so false here means the entry may not have
                // been written. Only NameAlreadyBoundException escapes it, and it is handled
                // below.
                createOk = createEntry(fullEntryName, attributes, aLogName);
                attributes = null;
            } catch (NameAlreadyBoundException nbEx) {
                // are we happy to overwrite the entry (based on overwrite flag)
                if (!overwrite) {
                    // With overwrite off, an existing entry is a failure. The directory's message
                    // is kept, but it is reported as RepositoryCreateException.
                    throw new RepositoryCreateException(nbEx.getMessage());
                } else {
                    // update existing entry
                    createOk = compareAndUpdateEntry(fullEntryName, attributes, aLogName);
                    attributes = null;
                }
            }
            return createOk;
        } finally {
            attributes = null;
        }
    }

    /**
     * update for entry for the full DN
     *
     * @return TRUE for success
     */
    protected boolean updateEntry(String fullEntryName, Vector nameValAttrs, boolean create, String aLogName) throws RepositoryUpdateException, RepositoryCreateException {
        // Conversion happens before the try so that a fallback create can reuse the same
        // Attributes.
        Attributes attributes = RepositoryDataConverter.convertNameValuesToAttributes(nameValAttrs, aLogName);
        boolean updated = false;
        try {
            try {
                // compareAndUpdateEntry throws RepositoryUpdateException when the stored entry
                // cannot be read or comes back null, for example when it does not exist, and that
                // is what lets the create fallback run.
                updated = compareAndUpdateEntry(fullEntryName, attributes, aLogName);
                attributes = null;
            } catch (RepositoryUpdateException rEx) {
                // be happy to create an entry if we are asked and it does not already exist
                if (create) {
                    // The existence check keeps a failure on an entry that is present, such as a
                    // rejected modify, from being masked by a create attempt. existsEntry also
                    // answers false when its lookup hits a non-retried NamingException or every
                    // retry fails.
                    if (!existsEntry(fullEntryName, aLogName)) {
                        try {
                            // A clash here means the entry appeared between the existence check
                            // and the create, and it is reported as RepositoryCreateException. A
                            // false result from the create is returned as is.
                            updated = createEntry(fullEntryName, attributes, aLogName);
                            attributes = null;
                        } catch (NameAlreadyBoundException nbEx) {
                            throw new RepositoryCreateException(nbEx.getMessage());
                        }
                    } else {
                        // The entry is present, so the original update failure is rethrown
                        // unchanged.
                        throw rEx;
                    }
                } else {
                    throw rEx;
                }
            }
            return updated;
        } finally {
            attributes = null;
        }
    }

    /**
     * delete a repository entry (and optionally, all of its subentries)
     */
    protected void deleteEntry(String fullEntryName, boolean inclusive, boolean recursive, String aLogName) throws RepositoryDeleteException {
        boolean deleteOk = false;
        // Flag combinations work as follows. recursive with inclusive removes the whole subtree
        // and then the entry. recursive alone removes each child subtree but keeps the entry.
        // inclusive alone removes just the entry. Neither flag does nothing. Individual delete
        // failures are only logged by the private deleteEntry.
        if (recursive) {
            if (inclusive) {
                // DNs are collected by a subtree-scope search from this entry with an empty
                // filter, and deleteEntries then deletes them in the order DnComparator defines.
                Vector namesToDelete = searchForNamesAbsolute(fullEntryName, "", SearchControls.SUBTREE_SCOPE, aLogName); //$NON-NLS-1$
                deleteEntries(namesToDelete, aLogName);
                namesToDelete = null;
            } else {
                // Each child DN is passed back into this method with both flags set, so the branch
                // above removes every child subtree while this entry stays.
                Vector children = searchForChildNamesAbsolute(fullEntryName, "", aLogName); //$NON-NLS-1$
                if (null != children) {
                    Iterator it = children.iterator();
                    while (it.hasNext()) {
                        // The cast relies on the child search returning its DNs as Strings.
                        deleteEntry((String) it.next(), true, true, aLogName);
                    }
                }
            }
        }
        // With inclusive, this runs whether or not the recursive pass already destroyed the entry.
        // deleteEntry never throws and only logs a failure.
        if (inclusive) {
            deleteEntry(fullEntryName, aLogName);
        }
    }

    /**
     * create a networkLocation entry
     *
     * @return TRUE for success
     */
    protected boolean createLocation(String location, String aLogName) throws RepositoryCreateException {
        boolean reconnect = true;
        boolean createOk = false;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        // MAXRECONNECTIONS bounds the total number of attempts, not the retries after a first try:
        // with the value 3 the directory is tried at most three times. A configured value of 0, or
        // any negative value other than -1, skips the loop entirely, and the method returns false.
        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        // A -1 from the configuration lookup is replaced by a limit of three attempts.
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();
        // A fresh connection is taken on each attempt and handed back in the finally.
        DirContext reposConnection = null;

        // reconnect turns false on success and on any non-retried error, which ends the loop,
        // while a retried exception leaves it true. Example with a limit of 3:
        // CommunicationException, CommunicationException, then success runs i = 0, 1, 2 and
        // returns true. Three failures fall out of the loop and return false without throwing.
        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {
                reposConnection = cm.getRepositoryConnection(1000L,
                        aLogName);

                // Only the name is given, so the new entry is created with no attributes.
                reposConnection.createSubcontext(location);

                reconnect = false;
                createOk = true;

            } catch (javax.naming.CommunicationException cEx) {
                log.warn("BaseRespoitoryClient.createLocation:" +
                        location + " Comms Exception...retry:" +
                        cEx.getExplanation());

            } catch (javax.naming.ServiceUnavailableException suEx) {
                log.warn("BaseRespoitoryClient.createLocation:" +
                        location + " Service unavailable Exception...retry:" +
                        suEx.getExplanation());

            } catch (javax.naming.NameAlreadyBoundException e) {
                reconnect = false;
                // An existing location is reported as RepositoryCreateException. The finally still
                // runs, returning the connection, before the exception leaves the method.
                throw new RepositoryCreateException(e.getMessage());
            } catch (NamingException e) {
                reconnect = false;
                String error = e.getExplanation();
                Throwable root = e.getRootCause();
                // Any other naming failure ends the attempts at once and is rethrown carrying only
                // its explanation text.
                throw new RepositoryCreateException(e.getExplanation());
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection,
                        aLogName);
                // Clearing the ConnectionManager reference before a retry would make the next
                // attempt throw NullPointerException, so locals are cleared only when the loop is
                // ending.
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }

        } // iteration for retry

        return createOk;
    }


    /**
     * returns TRUE if a particular entry exists in repository
     */
    protected boolean existsEntry(String fullEntryName, String aLogName) {
        boolean exists = false;
        boolean reconnect = true;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();
        // A fresh connection is taken on each attempt and handed back in the finally.
        DirContext reposConnection = null;

        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            // Lookup the context using the name passed in.
            try {
                reposConnection = cm.getRepositoryConnection(1000L,
                        aLogName);
                // lookup resolves the name to an object, and only a non-null result counts as
                // existing.
                Object o = reposConnection.lookup(fullEntryName);

                reconnect = false;
                if (o != null) {
                    exists = true;
                    o = null;
                }

            } catch (CommunicationException cEx) {
                log.warn("BaseRespoitoryClient.existsEntry:" +
                        fullEntryName + " Comms Exception...retry:" +
                        cEx.getExplanation());

            } catch (ServiceUnavailableException suEx) {
                log.warn("BaseRespoitoryClient.existsEntry:" +
                        fullEntryName + " Service unavailable Exception...retry:" +
                        suEx.getExplanation());

            } catch (NamingException nEx) {
                reconnect = false;
                log.warn("BaseRespoitoryClient.existsEntry:" +
                        fullEntryName + " NamingException caught:" +
                        nEx.getMessage());
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection,
                        aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }
        } // iteration for retry

        // false also results when every attempt hit a retried exception, so false does not prove
        // the entry is absent.
        return exists;
    }

    /**
     * search for ALL entries in repository for a given pattern below a given starting point
     *
     * @return a Vector of Strings (names)
     */
    protected Vector searchForAllNamesRelative(String startPoint, String searchPattern, String aLogName) {
        // Subtree scope, with each found name made relative to the start point by
        // convertSearchResultsToRelativeNames.
        return searchForNamesRelative(startPoint, searchPattern, SearchControls.SUBTREE_SCOPE, aLogName);
    }

    /**
     * search for ALL entries in repository for a given pattern below a given starting point
     *
     * @return a Vector of Strings (names)
     */
    protected Vector searchForAllNamesAbsolute(String startPoint, String searchPattern, String aLogName) {
        // The same subtree search, but convertSearchResultsToAbsoluteNames uses startPoint to
        // build full DNs.
        return searchForNamesAbsolute(startPoint, searchPattern, SearchControls.SUBTREE_SCOPE, aLogName);
    }

    /**
     * search for all entries in repository for a given pattern below a given starting point including their details
     *
     * @return a Vector of Vector of NameValue pairs (NameValueAttrs)
     */
    protected Vector searchForAllDetails(String startPoint, String searchPattern, String aLogName) {
        // Subtree scope, returning each matching entry's attributes as its own Vector of
        // name/value pairs.
        return searchForDetails(startPoint, searchPattern, SearchControls.SUBTREE_SCOPE, aLogName);
    }

    /**
     * search for entries in the repository hierarchy for a given pattern below a given starting point
     *
     * @return a Vector of Vector containing Vector of NameValue pairs (NameValueAttrs)
     */
    protected Vector hierarchalSearchForAllDetails(String startPoint, String searchPattern, String aLogName) {
        // A null path means the top level starts each path fresh. The entry count returned by the
        // recursion is discarded, and only the filled Vector is returned.
        Vector recurseHierarchy = null;

        Vector detailHierarchy = new Vector();

        recursiveHierarchalSearchForAllDetails(startPoint, searchPattern, recurseHierarchy, detailHierarchy, aLogName);

        return detailHierarchy;
    }

    /**
     * recursive directory hierarchy search
     *
     * @return the number of entries processed
     */
    protected int recursiveHierarchalSearchForAllDetails(String startPoint,
                                                         String searchPattern,
                                                         Vector hierarchy,
                                                         Vector overallHierarchy, String aLogName) {

        // depth-first traversal: each call returns how many entries it and all its descendants
        // added to overallHierarchy.
        Logger aLog = InvobrokerLogger.getExistingLogger(aLogName);
        Vector subHierarchy = null;
        int entriesProcessed = 0;
        // Only direct children are read at each level, and deeper levels come from recursing on
        // each child.
        Vector oneLevel = searchForChildDetails(startPoint, searchPattern, aLogName);

        // A null or empty level ends this branch and adds zero to the count.
        if ((null != oneLevel) && !oneLevel.isEmpty()) {

            Vector entryNameValues = null;


            String nextStartPoint = null;

            // Increase the hierarchy Vector by this level
            Iterator entries = oneLevel.iterator();
            while (entries.hasNext()) {
                entriesProcessed++;
                entryNameValues = (Vector) entries.next();
                // Each child gets its own copy of the parent's path, so siblings never extend each
                // other's lists. The copy is shallow and shares the name/value Vectors themselves.
                if (null == hierarchy) {
                    subHierarchy = new Vector();
                } else {
                    subHierarchy = new Vector(hierarchy);
                }
                subHierarchy.add(entryNameValues);
                // The path is stored before recursing, which gives depth-first pre-order. Example:
                // children A and B under the start point, and A1 under A, produce [A], [A, A1],
                // [B] in that order and a count of 3.
                overallHierarchy.add(subHierarchy);

                // determine next starPoint
                nextStartPoint = ClientNameGenerator.generateNetworkEntityName(TopologyAttributeExtractor.getName(entryNameValues, aLog) + "," + startPoint); //$NON-NLS-1$
                // The descendants' count is added to this level's one-per-child count.
                entriesProcessed += recursiveHierarchalSearchForAllDetails(nextStartPoint, searchPattern, subHierarchy, overallHierarchy, aLogName);

                entryNameValues = null;
            }
            oneLevel = null;
            entries = null;
            subHierarchy = null;

        } else {
            oneLevel = null;
        }
        aLog = null;
        return entriesProcessed;
    }


    /**
     * Reads only the listed attributes of one entry. A naming failure and a null result, which
     * comes when every retry failed, both become RepositoryLocateException, and the attributes
     * come back as a name/value Vector.
     */
    protected Vector getNamedDetails(String entry, String[] detailNames, String aLogName) throws RepositoryLocateException {
        Vector details = null;
        Attributes attrs = null;

        try {
            attrs = getNamedAttributes(entry, detailNames, aLogName);

        } catch (NamingException nex) {
            throw new RepositoryLocateException("Failure locating details for entry:" +
                    entry + ". " + nex.getExplanation()); //$NON-NLS-1$
        }

        if (attrs != null) {
            details = RepositoryDataConverter.convertAttributesToNameValues(attrs, aLogName);
        } else {
            throw new RepositoryLocateException("Null details were found for the entry:" +
                    entry);
        }

        return details;
    }

    /**
     * Get the binary detail for an entity
     * @param entry (INPUT) - the entity DN
     * @param detailName (INPUT) - the name of the detail
     * @param aLogName (INPUT) - the logging name for execution
     * @return byte[] the data
     * @throws RepositoryLocateException
     */
    protected byte[] getBinaryDetail(String entry, String detailName, String aLogName) throws RepositoryLocateException {
        Attributes attrs = null;

        // The suffix is added to the requested id, and the same suffixed id is used again to pick
        // the attribute from the result.
        String binaryDetailName = generateBinaryAttributeName(detailName);

        try {
            attrs = getNamedAttributes(entry, new String[] { binaryDetailName }, aLogName);

        } catch (NamingException nex) {
            throw new RepositoryLocateException("Failure locating detail:" +
                    detailName + " for entry:" +
                    entry + ". " + nex.getExplanation()); //$NON-NLS-1$
        }

        Attribute attr = null;
        if (attrs != null) {
            // Exactly one attribute must come back. An entry without this detail gives size 0 and
            // the message "Expected 1, got 0".
            if (1 == attrs.size()) {
                attr = attrs.get(binaryDetailName);
                // Covers a result whose single attribute is stored under an id other than the
                // suffixed one.
                if (null == attr) {
                    throw new RepositoryLocateException("The value stored in entry:" +
                            entry +
                            " detail:" +
                            detailName + " is NULL. Please set the correct data for the attribute."); //$NON-NLS-1$
                }
            } else {
                throw new RepositoryLocateException("The correct number of details were not found for the entry:" +
                        entry +
                        " detail:" +
                        detailName + ". Expected 1, got " + attrs.size()); //$NON-NLS-1$
            }
        } else {
            throw new RepositoryLocateException("Null details were found for the entry:" +
                    entry + " detail:" +
                    detailName);
        }

        // Converting the single attribute's value to bytes is left to RepositoryDataConverter.
        return RepositoryDataConverter.convertAttributeValueToBinary(attr, aLogName);
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     * with min searchScope (ie single level)
     *
     * @return a Vector of Strings (names)
     */
    protected Vector searchForChildNamesRelative(String startPoint, String searchPattern, String aLogName) {
        return searchForNamesRelative(startPoint, searchPattern, SearchControls.ONELEVEL_SCOPE, aLogName);
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     * with min searchScope (ie single level)
     *
     * @return a Vector of Strings (DNs)
     */
    protected Vector searchForChildNamesAbsolute(String startPoint, String searchPattern, String aLogName) {
        return searchForNamesAbsolute(startPoint, searchPattern, SearchControls.ONELEVEL_SCOPE, aLogName);
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     * with min searchScope (ie single level) including detail
     *
     * @return a Vector of Vector of NameValue pairs (NameValueAttrs)
     */
    protected Vector searchForChildDetails(String startPoint, String searchPattern, String aLogName) {
        // The hierarchy search uses this single-level form for each level it walks.
        return searchForDetails(startPoint, searchPattern, SearchControls.ONELEVEL_SCOPE, aLogName);
    }

    /**
     * Reads every attribute of the entry through getEntry and converts them to name/value pairs. A
     * null from exhausted retries is reported as missing details rather than as an empty result.
     */
    protected Vector getDetails(String fullEntryName, String aLogName) throws RepositoryLocateException {
        Vector details = null;
        Attributes attrs = null;

        try {
            attrs = getEntry(fullEntryName, aLogName);

        } catch (NamingException nex) {
            throw new RepositoryLocateException("Failure locating details for entry:" +
                    fullEntryName + ". " + nex.getExplanation()); //$NON-NLS-1$
        }

        if (attrs != null) {
            details = RepositoryDataConverter.convertAttributesToNameValues(attrs, aLogName);
        } else {
            throw new RepositoryLocateException("Null details were found for the entry:" +
                    fullEntryName);
        }

        return details;
    }

    //--------------------------------------------------------------------------------------------------
    // INTERNAL METHODS from here
    //--------------------------------------------------------------------------------------------------
    /**
     * create aRepository entry for the full DN
     *
     * @return TRUE for success
     */
    private boolean createEntry(String fullEntryName, Attributes attributes, String aLogName) throws NameAlreadyBoundException {
        boolean reconnect = true;
        boolean createOk = false;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        // Uses the same attempt limit and -1 default as every other retry loop in this class.
        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();
        DirContext reposConnection = null;

        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {
                reposConnection = cm.getRepositoryConnection(1000L,
                        aLogName);
                // The entry and all its attributes are created in a single call.
                reposConnection.createSubcontext(fullEntryName, attributes);
                reconnect = false;
                createOk = true;

            } catch (javax.naming.CommunicationException cEx) {
                log.warn("BaseRespoitoryClient.createEntry:" +
                        fullEntryName + " Communications Exception...retry:" +
                        cEx.getExplanation());

            } catch (javax.naming.ServiceUnavailableException suEx) {
                log.warn("BaseRespoitoryClient.createEntry:" +
                        fullEntryName + " Service unavailable Exception...retry:" +
                        suEx.getExplanation());

            } catch (javax.naming.NameAlreadyBoundException e) {
                reconnect = false;
                log.info("BaseRespoitoryClient.createEntry:" + fullEntryName +
                        " NameAlreadyBoundEx caught:" +
                        e.getMessage());
                // A clash is logged at info level and rethrown unchanged, so the public
                // createEntry can choose between failing and merging.
                throw e;
            } catch (NamingException e) {

                System.out.println("Naming Exception " + e.getMessage());
                e.printStackTrace();

                log.info("BaseRespoitoryClient.createEntry:" + fullEntryName +
                        " NamingException caught:" +
                        e.getMessage());

                // Other naming failures stop the attempts and are swallowed after logging, so the
                // caller only sees false.
                reconnect = false;
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection,
                        aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }
        } // iteration for retry

        return createOk;
    }

    /**
     * compare an attributes set against the one existing in the repository and only add/replace data that
     * differs
     */
    private boolean compareAndUpdateEntry(String fullEntryName,
                                          Attributes newAttributes, String aLogName) throws RepositoryUpdateException {
        // All three flags are true, so adds, replacements and removals are all sent.
        return compareAndUpdateEntry(fullEntryName, newAttributes, true, true, true, aLogName);
    }

    /**
     * compare an attributes set against the one existing in the repository and only add/replace/remove data
     * that differs and we are told about
     */
    private boolean compareAndUpdateEntry(String fullEntryName,
                                          Attributes newAttributes,
                                          boolean create, boolean update,
                                          boolean delete, String aLogName) throws RepositoryUpdateException {
        boolean updated = false;

        BasicAttributes existingAttrs = null;

        try {
            // get hold of the existing attributes
            existingAttrs = (BasicAttributes) getEntry(fullEntryName, aLogName);

        } catch (NamingException nex) {
            // A missing entry or any other non-retried naming failure becomes
            // RepositoryUpdateException, which the public updateEntry uses to decide whether to
            // create instead.
            throw new RepositoryUpdateException(nex.getMessage());
        }

        // getEntry returns null when every attempt failed on a retried exception.
        if (null == existingAttrs) {
            throw new RepositoryUpdateException("Existing data for entry " +
                    fullEntryName + " could not be found. Update failed.");
        }

        // The new set is cast the same way, so callers must pass a BasicAttributes instance.
        BasicAttributes newAttrs = (BasicAttributes) newAttributes;

        if (null == newAttrs) {
            existingAttrs = null;
            throw new RepositoryUpdateException("The new data for entry " +
                    fullEntryName + " could not be converted for update. Update failed.");
        }

        // Sets of attributes to add, replace or remove in the directory
        Attributes addAttrs = null;

        Attributes modAttrs = null;

        Attributes delAttrs = null;

        NamingEnumeration existing_ids = existingAttrs.getIDs();
        if (null == existing_ids) {
            existingAttrs = null;
            newAttrs = null;
            throw new RepositoryUpdateException("Failure while examining existing data for entry " +
                    fullEntryName + ". Update failed.");
        }

        NamingEnumeration new_ids = newAttrs.getIDs();
        if (null == new_ids) {
            existingAttrs = null;
            newAttrs = null;
            throw new RepositoryUpdateException("Failure while examining new data for entry " +
                    fullEntryName + ". Update failed.");
        }

        // A union of the ids from both sides, so each id is visited once whether it is stored, new
        // or both. The set compares ids as exact strings.
        Set idSet = new HashSet();

        while (existing_ids.hasMoreElements()) {
            idSet.add(existing_ids.nextElement());
        }

        while (new_ids.hasMoreElements()) {
            idSet.add(new_ids.nextElement());
        }

        String id = null;
        Attribute old_attr = null;
        Attribute new_attr = null;
        NamingEnumeration old_values = null;
        NamingEnumeration new_values = null;
        String old_value = null;
        String new_value = null;
        ArrayList newVals = null;
        ArrayList oldVals = null;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        Iterator ids = idSet.iterator();
        while (ids.hasNext()) {
            id = (String) ids.next();
            old_attr = existingAttrs.get(id);
            new_attr = newAttrs.get(id);

            // if details are only in one then action depends on where they are
            if ((null == old_attr) ^ (null == new_attr)) {
                if (null == old_attr) {
                    // new attr not in existing - we are adding a new property
                    if (null == addAttrs) {
                        // Change sets are created lazily, so a null set later means there is
                        // nothing of that kind to send.
                        addAttrs = new BasicAttributes(true);
                    }
                    addAttrs.put(new_attr);
                } else {
                    // A merge that leaves out this attribute does not remove it, and the stored
                    // value stays with only a warning logged.
                    if(CN_ATTR_NAME.equalsIgnoreCase(id)){
                        log.warn("The attribute " + id + " is NOT being removed from the entry:" + fullEntryName + " as part of an update/merge");
                    }else{
                        // old attr not in new set - we are removing an attribute
                        log.warn("The attribute " + id + " is being removed from the entry:" + fullEntryName + " as part of an update/merge");
                        if (null == delAttrs) {
                            delAttrs = new BasicAttributes(true);
                        }
                        delAttrs.put(old_attr);
                    }
                }
            } else {
                // details are in both - so action depends on whether values have changed
                if ((null != old_attr) && (null != new_attr)) {
                    try {
                        old_values = old_attr.getAll();
                        new_values = new_attr.getAll();
                    } catch (NamingException nex) {
                        throw new RepositoryUpdateException("Failure while comparing new and existing data for entry " +
                                fullEntryName + ". Update failed.");
                    }

                    // getAll returning null on only one side forces a replace with the new
                    // attribute.
                    if ((null == old_values) ^ (null == new_values)) {
                        // one set of values is missing so set up to replace it
                        if (null == modAttrs) {
                            modAttrs = new BasicAttributes(true);
                        }
                        modAttrs.put(new_attr);
                    } else if ((null != old_values) && (null != new_values)) {
                        // compare the values
                        oldVals = new ArrayList();
                        newVals = new ArrayList();
                        // Values are cast to String, so an attribute holding a non-String value,
                        // such as a byte array, makes this throw ClassCastException.
                        while (old_values.hasMoreElements()) {
                            oldVals.add((String) old_values.nextElement());
                        }
                        while (new_values.hasMoreElements()) {
                            newVals.add((String) new_values.nextElement());
                        }

                        // easy test is to see if the sizes differ
                        if (oldVals.size() != newVals.size()) {
                            if (null == modAttrs) {
                                modAttrs = new BasicAttributes(true);
                            }
                            modAttrs.put(new_attr);
                        } else {
                            // potentially the same, but might have different values so compare
                            // they arent in the same order necessarily, so test that each value
                            // in the existing list is present somewhere in the new list
                            boolean diffVal = false;
                            // Order is ignored, so old [a, b] against new [b, a] counts as
                            // unchanged. Only the presence of each old value in the new list is
                            // checked, so with equal sizes old [a, a] against new [a, b] also
                            // counts as unchanged. The loop stops at the first missing value, so
                            // the attribute is queued once.
                            for (int i = 0; i < oldVals.size() && !diffVal; i++) {
                                if (!newVals.contains(oldVals.get(i))) {
                                    diffVal = true;
                                    if (null == modAttrs) {
                                        modAttrs = new BasicAttributes(true);
                                    }
                                    modAttrs.put(new_attr);
                                }
                            }
                        }
                    }

                    id = null;
                    old_attr = null;
                    new_attr = null;
                    old_value = null;
                    new_value = null;
                    old_values = null;
                    new_values = null;
                    oldVals = null;
                    newVals = null;
                }

            }
        }

        // release the attribute vector resource
        ids = null;

        // finished with these references now
        existingAttrs = null;
        newAttrs = null;

        // Changes go out as up to three separate modifyAttributes calls, in the order add,
        // replace, remove, each with its own retries. If a later call throws, the earlier ones
        // stay applied in the directory.
        if (create && (null != addAttrs)) {
            // break out and add the suite of new attributes to the existing set
            updateEntryForAdd(fullEntryName, addAttrs, aLogName);
            // updated is set whenever a set was sent, whatever boolean the helper returned.
            updated = true;
        }

        if (update && (null != modAttrs)) {
            updateEntryForReplace(fullEntryName, modAttrs, aLogName);
            updated = true;
        }

        // With the two-argument form every flag is true, so the three-flag form only matters to a
        // caller that passes false for a kind of change.
        if (delete && (null != delAttrs)) {
            updateEntryForRemove(fullEntryName, delAttrs, aLogName);
            updated = true;
        }

        addAttrs = null;
        modAttrs = null;
        delAttrs = null;
        // false means no differences were found and nothing was written to the directory.
        return updated;
    }

    /**
     * update an existing repository entry with the given attributes
     */
    private void updateEntry(String fullEntryName,
                             Vector nameValAttrs,
                             int action,
                             String aLogName) throws NamingException {

        Attributes attributes = RepositoryDataConverter.convertNameValuesToAttributes(nameValAttrs, aLogName);
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        try {
            try {
                // Update the attributes
                updateEntry(fullEntryName, attributes, action, aLogName);

                attributes = null;
            } // update of the existing entry
            catch (NamingException ne) {
                log.error("BaseRespoitoryClient.updateEntry: Error updating entry:" + fullEntryName + " Err=" + ne.getMessage()); //$NON-NLS-1$

                throw ne;
            }
        } finally {
            attributes = null;
        }
    }

    /**
     * add these additional attributes to an existing repository entry
     */
    private boolean updateEntryForAdd(String existingDN, Attributes addAttrs, String aLogName) throws RepositoryUpdateException {
        boolean updateOk = false;
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);
        try {
            if (null != addAttrs) {
                // Sends the whole add set with ADD_ATTRIBUTE. A false result, from exhausted
                // retries, is only logged, while a NamingException is logged and wrapped as
                // RepositoryUpdateException.
                updateOk = updateEntry(existingDN, addAttrs, DirContext.ADD_ATTRIBUTE, aLogName);
                if(updateOk){
                    log.info("BaseRespoitoryClient.updateEntryForAdd: entry " + existingDN + " attributes were added SUCCESSFULLY");
                }else{
                    log.warn("BaseRespoitoryClient.updateEntryForAdd: entry " + existingDN + " attributes add FAILED");        
                }
            }
        } catch (NamingException nex) {
            log.error("BaseRespoitoryClient.updateEntryForAdd:" + existingDN +
                    " NamingException caught while attempting to add attributes to entry: " +
                    existingDN + ": " + nex.getMessage()); //$NON-NLS-1$
            throw new RepositoryUpdateException("Error in updating an entry[ADD]: " + nex.getExplanation());
        }
        return updateOk;
    }

    /**
     * update an existing repository entry with these supplied attributes
     */
    private boolean updateEntryForReplace(String existingDN, Attributes modAttrs, String aLogName) throws RepositoryUpdateException {
        boolean updateOk = false;
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        try {
            if (null != modAttrs) {
                // Same pattern with REPLACE_ATTRIBUTE, which sets each listed attribute to exactly
                // the values in the new attribute.
                updateOk = updateEntry(existingDN, modAttrs, DirContext.REPLACE_ATTRIBUTE, aLogName);
                if(updateOk){
                    log.info("BaseRespoitoryClient.updateEntryForReplace: entry " + existingDN + " attributes were updated SUCCESSFULLY");
                }else{
                    log.warn("BaseRespoitoryClient.updateEntryForReplace: entry " + existingDN + " attributes update FAILED");        
                }
            }
        } catch (NamingException nex) {
            log.error("BaseRespoitoryClient.updateEntryForReplace" + existingDN +
                    " NamingException caught while attempting to replace attributes for entry: " +
                    existingDN + ": " + nex.getMessage()); //$NON-NLS-1$
            throw new RepositoryUpdateException("Error in updating an entry[UPDATE]: " + nex.getExplanation());
        }
        return updateOk;
    }

    /**
     * remove these attributes from an existing repository entry
     */
    private boolean updateEntryForRemove(String existingDN, Attributes delAttrs, String aLogName) throws RepositoryUpdateException {
        boolean updateOk = false;
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        try {
            if (null != delAttrs) {
                // The stored attribute objects are passed with all their values, so
                // REMOVE_ATTRIBUTE takes away every stored value of each listed attribute.
                updateOk = updateEntry(existingDN, delAttrs, DirContext.REMOVE_ATTRIBUTE, aLogName);
                if(updateOk){
                    log.info("BaseRespoitoryClient.updateEntryForRemove: entry " + existingDN + " attributes were removed SUCCESSFULLY");
                }else{
                    log.warn("BaseRespoitoryClient.updateEntryForRemove: entry " + existingDN + " attributes remove FAILED");        
                }
            }
        } catch (NamingException nex) {
            log.error("BaseRespoitoryClient.updateEntryForRemove:" + existingDN +
                    " NamingException caught while attempting to remove attributes from entry: " +
                    existingDN + ": " + nex.getMessage()); //$NON-NLS-1$
            throw new RepositoryUpdateException("Error in updating an entry[DELETE]: " + nex.getExplanation());
        }
        return updateOk;
    }

    /**
     * Only the two connection-level exceptions are retried here. Any other NamingException
     * propagates at once to the add, replace or remove wrapper, after the finally has returned the
     * connection.
     */
    private boolean updateEntry(String fullEntryDn, Attributes attrs, int action, String aLogName) throws NamingException {
        boolean reconnect = true;
        boolean updateOk = false;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();
        DirContext reposConnection = null;
        
        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            // Update Data
            try {

                // The value 10000L differs from the 1000L passed by every other loop in this
                // class.
                reposConnection = cm.getRepositoryConnection(10000L, aLogName);

                reposConnection.modifyAttributes(fullEntryDn, action, attrs);
                reconnect = false;
                updateOk = true;

            } catch (javax.naming.ServiceUnavailableException e) {
                log.warn("BaseRespoitoryClient.updateEntry:" +
                        fullEntryDn + " Unable to update entity, " +  //$NON-NLS-1$
                        fullEntryDn + " at attempt " + (i + 1) + //$NON-NLS-1$
                        ", ServiceUnavailableException" +  //$NON-NLS-1$
                        ". " + e.getMessage()); //$NON-NLS-1$
            } catch (CommunicationException ce) {
                log.warn("BaseRespoitoryClient.updateEntry:" +
                        fullEntryDn + " Unable to update entity, " + fullEntryDn +  //$NON-NLS-1$
                        " at attempt " + (i + 1) + ", CommunicationException" + ". " + ce.getMessage()); //$NON-NLS-1$
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection, aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }

        }

        // false only when every attempt hit a retried exception, or when the limit was below 1.
        return updateOk;
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     *
     * @return a Vector of Strings (Names)
     */
    private Vector searchForNamesRelative(String startPoint,
                                          String searchPattern,
                                          int searchScope, String aLogName) {
        // The enumeration from search is null when the search failed, and the converter receives
        // it as is.
        NamingEnumeration searchNames = search(startPoint, searchPattern, searchScope, aLogName);
        Vector names = RepositoryDataConverter.convertSearchResultsToRelativeNames(searchNames, aLogName);

        searchNames = null;
        return names;
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     *
     * @return a Vector of Strings (DNs)
     */
    private Vector searchForNamesAbsolute(String startPoint,
                                          String searchPattern,
                                          int searchScope, String aLogName) {
        NamingEnumeration searchNames = search(startPoint, searchPattern, searchScope, aLogName);
        Vector names = RepositoryDataConverter.convertSearchResultsToAbsoluteNames(searchNames, startPoint, aLogName);

        searchNames = null;
        return names;
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     *
     * @return a Vector of Vector of NameValue pairs (NameValueAttrs)
     */
    private Vector searchForDetails(String startPoint,
                                    String searchPattern,
                                    int searchScope, String aLogName) {
        NamingEnumeration dataFound = search(startPoint, searchPattern, searchScope, aLogName);
        Vector searchResults = RepositoryDataConverter.convertSearchResultsToNameValues(dataFound, aLogName);

        dataFound = null;
        return searchResults;
    }

    /**
     * search for a directory entry by name with search criteria below a given starting point
     *
     * @param startPoint - the dn to start the search at
     * @param searchPattern - the object name pattern to search for
     * @param searchScope - where in the directory to search (current level or full subtree)
     *
     * @return a namingEnumeration
     */
    private NamingEnumeration search(String startPoint, String searchPattern, int searchScope, String aLogName) {

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        DirContext reposConnection = null;
        NamingEnumeration dataFound = null;

        SearchControls constraints = new SearchControls();
        // The scope chosen by the calling wrapper, one level or subtree, is the only constraint
        // set; every other SearchControls setting keeps its default.
        constraints.setSearchScope(searchScope);


        // Create a connection
        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        ConnectionManager cm = ConnectionManager.getInstance();
        boolean reconnect = true;
        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {

                reposConnection = cm.getRepositoryConnection(1000L,
                        aLogName);

                log.info("BaseRespoitoryClient.search: Search with the following: " +
                        "[start=" + startPoint + "] " +
                        "[filter=" + searchPattern + "]");

                // searchPattern is passed unchanged as the filter argument of DirContext.search.
                dataFound = reposConnection.search(startPoint, searchPattern, constraints);

                reconnect = false;

            } catch (CommunicationException cEx) {
                log.warn("BaseRespoitoryClient.search:" +
                        "[start=" + startPoint + "] " +
                        "[filter=" + searchPattern + "] " +
                        "Communication Exception...retry:" + cEx.getExplanation());
            } catch (ServiceUnavailableException suEx) {
                log.warn("BaseRespoitoryClient.search:" +
                        "[start=" + startPoint + "] " +
                        "[filter=" + searchPattern + "] " +
                        "Service unavailable Exception...retry:" + suEx.getExplanation());
            } catch (NamingException nEx) {
                log.error("BaseRespoitoryClient.search:" +
                        "[start=" + startPoint + "] " +
                        "[filter=" + searchPattern + "] " +
                        "Naming Exception:" + nEx.getExplanation());
                // Other naming failures end the loop and leave dataFound null, and nothing is
                // thrown to the caller.
                reconnect = false;
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection, aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }
        } // iteration for retry

        return dataFound;
    }

    /**
     * take a directory name (DN) and get all its Attribute details
     */
    private Attributes getEntry(String fullEntryDn, String aLogName) throws NamingException {

        boolean reconnect = true;

        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();

        DirContext reposConnection = null;
        Attributes attrs = null;

        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {

                reposConnection = cm.getRepositoryConnection(1000L, aLogName);

                // Without a list of ids, getAttributes returns every attribute the directory hands
                // back for the entry.
                attrs = reposConnection.getAttributes(fullEntryDn);

                reconnect = false;


            } catch (javax.naming.ServiceUnavailableException e) {
                log.warn("BaseRespoitoryClient.getEntry: Unable to get details for entity, " + fullEntryDn +  //$NON-NLS-1$
                        " at attempt " + (i + 1) + ", ServiceUnavailableException" + ". " + e.getMessage()); //$NON-NLS-1$

            } catch (CommunicationException ce) {
                log.warn("BaseRespoitoryClient.getEntry: Unable to get details for entity, " + fullEntryDn +  //$NON-NLS-1$
                        " at attempt " + (i + 1) + ", CommunicationException" + ". " + ce.getMessage()); //$NON-NLS-1$

            } catch (NamingException nex) {
                reconnect = false;
                log.error("BaseRespoitoryClient.getEntry:" +  //$NON-NLS-1$
                        fullEntryDn + " Naming Exception" +  //$NON-NLS-1$
                        ":" + nex.getMessage()); //$NON-NLS-1$
                // Non-retried failures, such as an unbound name, are rethrown so that
                // compareAndUpdateEntry and getDetails can wrap them. The finally runs first and
                // returns the connection.
                throw nex;

            } finally {                
                cm.returnRespoitoryConnection(reposConnection, aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }

        }
        // null when no attempt succeeded.
        return attrs;
    }

    /**
     * take a directory name (DN) and get Attribute details named
     */
    private Attributes getNamedAttributes(String fullEntryDn, String[] attrNames, String aLogName) throws NamingException {

        boolean reconnect = true;
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }

        // Create a connection
        ConnectionManager cm = ConnectionManager.getInstance();

        DirContext reposConnection = null;
        Attributes attrs = null;

        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {
                reposConnection = cm.getRepositoryConnection(1000L, aLogName);

                // The read is restricted to attrNames, and ids the entry lacks are simply absent
                // from the result, which getBinaryDetail's size check depends on.
                attrs = reposConnection.getAttributes(fullEntryDn, attrNames);

                reconnect = false;


            } catch (javax.naming.ServiceUnavailableException e) {
                log.warn("BaseRespoitoryClient.getNamedAttributes: Unable to get details for entity, " + fullEntryDn +  //$NON-NLS-1$
                        " at attempt " + (i + 1) + ", ServiceUnavailableException" + ". " + e.getMessage()); //$NON-NLS-1$

            } catch (CommunicationException ce) {
                log.warn("BaseRespoitoryClient.getNamedAttributes: Unable to get details for entity, " + fullEntryDn +  //$NON-NLS-1$
                        " at attempt " + (i + 1) + ", CommunicationException" + ". " + ce.getMessage()); //$NON-NLS-1$

            } catch (NamingException nex) {
                reconnect = false;
                log.error("BaseRespoitoryClient.getNamedAttributes:" +  //$NON-NLS-1$
                        fullEntryDn + " Naming Exception" +  //$NON-NLS-1$
                        ":" + nex.getMessage()); //$NON-NLS-1$
                throw nex;

            } finally {                
                cm.returnRespoitoryConnection(reposConnection, aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }

        }
        return attrs;
    }


    /**
     * remove the entry from the repository.
     */
    private void deleteEntry(String entryName, String aLogName) {
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);

        int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS"); //$NON-NLS-1$
        if (-1 == maxReconnections) {
            maxReconnections = 3;
        }
        DirContext reposConnection = null;

        boolean reconnect = true;
        ConnectionManager cm = ConnectionManager.getInstance();
        for (int i = 0; (i < maxReconnections) && reconnect; i++) {
            try {

                reposConnection = cm.getRepositoryConnection(1000L,
                        aLogName);
                // Removes this one entry only. Children are handled by the callers, which delete
                // them through their own passes.
                reposConnection.destroySubcontext(entryName);
                
                
                reconnect = false;
            } catch (CommunicationException cEx) {
                log.warn("BaseRespoitoryClient.deleteEntry:" +
                        entryName + " Communication Exception" + "...retry:" + cEx.getExplanation());
            } catch (ServiceUnavailableException suEx) {
                log.warn("BaseRespoitoryClient.deleteEntry:" +
                        entryName + " Service unavailable Exception" +
                        "...retry:" + suEx.getExplanation());
            } catch (NamingException nEx) {
                // Other failures, for example an entry that still has children, are logged at
                // error level and dropped. The loop ends, and the caller is not told.
                log.error("BaseRespoitoryClient.deleteEntry:" +
                        entryName + " Naming Exception" + ":" + nEx.getExplanation());
                reconnect = false;
            }
            finally {                
                cm.returnRespoitoryConnection(reposConnection, aLogName);
                if (!reconnect) {
                    reposConnection = null;
                    cm = null;
                }
            }
        }

        return;
    }

    /**
     * remove the entries from the repository as specified in the input vector
     */
    private void deleteEntries(Vector names, String aLogName) {
        String entryToDelete = null;
        if ((null != names) && (names.size() > 0)) {
            // A TreeSet with DnComparator both orders the DNs for deletion and collapses any the
            // comparator treats as equal, so each is deleted once.
            DnComparator c = new DnComparator();
            TreeSet namesToDelete = new TreeSet(c);
            namesToDelete.addAll(names);

            Iterator it = namesToDelete.iterator();
            while (it.hasNext()) {
                entryToDelete = (String) it.next();
                // Each delete runs its own retry loop, and a failed delete is only logged while
                // the rest still proceed.
                deleteEntry(entryToDelete, aLogName);
            }
            c = null;
            it = null;
            if (null != namesToDelete) {
                namesToDelete.clear();
                namesToDelete = null;
            }
        }
        entryToDelete = null;
    }

    private static String generateBinaryAttributeName(String aName) {
        return aName + BINARY_ATTRIBUTE_SUFFIX;
    }

    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback)
    {
    }

    public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback) throws IllegalArgumentException
    {
        
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        return null;
    }

    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
    }

}
