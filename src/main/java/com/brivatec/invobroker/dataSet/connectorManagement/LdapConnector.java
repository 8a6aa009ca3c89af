/*
 * Reads directory entries from a remote LDAP server through JNDI and writes entries back by
 * creating them, diffing their attributes against the server, or deleting them.
 * openResourceConnection builds a DirContext from the URI's host, port and user info, and every
 * other JNDI method casts the inherited connection field to DirContext, so a connection must be
 * open before any read or write. Callers pass entry names relative to a base. getFdn appends the
 * URI path to make full names, and getRdn strips it again. putData merges a list and deletes
 * pre-existing entries that the list no longer contains, while addData and updateData merge a map
 * one entry at a time.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.dsa.XmlConvertor.LdapEntry;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.invobroker.utils.DnComparator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class LdapConnector extends Connector
{
	/**
	 * Prefix of the JNDI provider URL that openResourceConnection builds from the URI's host and
	 * port.
	 */
	private static final String LDAP_PREFIX = "ldap://";
	/**
	 * JNDI's built-in LDAP context factory, set as the initial context factory for every
	 * connection.
	 */
	private static final String LDAP_CTX_FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Value for Context.SECURITY_AUTHENTICATION, so the bind sends the principal and password as
	 * given.
	 */
	private static final String SIMPLE_SECURITY = "simple";

	/*
	 * The input parameter must hold a URI which represents
	 * a remote LDAP server
	 */
	public LdapConnector( URI uri) {
		// The URI is used throughout: host and port for the connection, user info for the bind,
		// and its path, without the leading slash, as the base suffix of every full DN.
		super( uri);
	}

	/**
	 * Runs the search that the interpreter describes and returns a TreeMap from reversed relative
	 * name to attributes, or throws ConnectorException if reading fails at any point.
	 */
	@Override
	public Object getData( ImsUriInterpreter anInterpreter) throws ConnectorException {
		NamingEnumeration<SearchResult> results = search( anInterpreter);

		// A sorted map keyed by reversed names lists a parent before its children, because a
		// string sorts before any longer string it prefixes, e.g. "ou=people" before
		// "ou=people,uid=bob".
		TreeMap<String, Attributes> data = new TreeMap<String, Attributes>();

		// If search failed it returned null and hasMore throws here. Any error, also one partway
		// through, is thrown as ConnectorException so no incomplete data is returned.
		try {
			while( results.hasMore()) {
				SearchResult individualResult = results.next();
				// The key is the search result's name with its components in reverse order, e.g.
				// "uid=bob,ou=people" becomes "ou=people,uid=bob".
				data.put(reversDn(individualResult.getName()), individualResult.getAttributes());
				
				log.debug("LDAPConnector.getData() entry: " + individualResult.getName());
				System.out.println(" dsEntry: " + individualResult.getName());
			}
		} catch( Exception e) {
			log.error("LDAPConnector.getData: reading search results failed, data is incomplete ", e);
			throw new ConnectorException(e);
		}

		return data;
	}
	
	/**
	 * Splits the name at every comma and joins the pieces back in reverse order with commas.
	 * StringTokenizer drops empty pieces, so "a,,b" gives "b,a" and an empty name gives an empty
	 * string.
	 */
	private String reversDn(String dn )
	{
		StringBuffer buff = new StringBuffer(100);
		StringTokenizer st = new StringTokenizer(dn,",");
		ArrayList list = new ArrayList();
		while (st.hasMoreTokens()) list.add(st.nextToken());
		boolean first = true;
		for (int i=list.size()-1; i>=0; i--){
			if (first) first = false;
			else buff.append(',');
			buff.append(list.get(i));
		}
		return buff.toString();
	}

	
	/**
	 * Like getData, but keys are the names exactly as the search returns them, and errors are only
	 * logged. A failed search (null results) or a failure partway through returns an empty or
	 * partial map instead of throwing. mergeData relies on this map as its list of pre-existing
	 * entries.
	 */
	public Object getDataOld(ImsUriInterpreter anInterpreter) {
		NamingEnumeration<SearchResult> results = search( anInterpreter);

		HashMap<String, Attributes> data = new HashMap<String, Attributes>();

		try {
			while( results.hasMore()) {
				SearchResult individualResult = results.next();
				data.put(individualResult.getName(), individualResult.getAttributes());
				
				log.debug("LDAPConnector.getData() entry: " + individualResult.getName());
				System.out.println(" dsEntry: " + individualResult.getName());
			}
		} catch( Exception e) {
			log.error("LDAPConnector.getDataOld: reading search results failed, data is incomplete ", e);
		}

		return data;
	}
	
	/**
	 * Full synchronisation: data must be an ArrayList of LdapEntry, and pre-existing entries that
	 * the list does not mention are deleted afterwards.
	 */
	@Override
	public void putData( Object data, ImsUriInterpreter anInterpreter)
	 {
		this.mergeData( data, anInterpreter, true);
	}
	
	/**
	 * data must be a HashMap from relative name to Attributes. Missing entries are always created,
	 * and existing ones are diffed and updated only when shouldUpdate is true.
	 */
	@Override
	public void addData( Object aData, boolean shouldUpdate, ImsUriInterpreter anInterpreter)
	{
		/*
		 * The input data is a HashMap<String dn, Attributes>
		 */
		HashMap<String, Attributes> dataToMerge = (HashMap<String, Attributes>)aData;
		Set<Map.Entry<String, Attributes>> entries = dataToMerge.entrySet();
		// Index 0 counts created entries and index 1 counts updated ones, and mergeDuration[0]
		// sums milliseconds. Arrays let mergeDSEntry change the caller's totals.
		int numsMerged[] = { 0, 0};
		long mergeDuration[] = { 0};
		
		for( Map.Entry<String, Attributes> entry : entries) {
			try {
				// One failing entry is logged and skipped, so the remaining entries are still
				// applied and the directory can end up partly updated.
				mergeDSEntry( entry.getKey(),entry.getValue(),true, shouldUpdate, numsMerged, mergeDuration);				
			} catch( Exception e) {
				log.error("LdapConnector.addData: failed to merge entry "+entry.getKey(), e);
			}
		}
				
	}
	
	/**
	 * The mirror of addData: existing entries are always diffed and updated, and missing ones are
	 * created only when shouldAdd is true.
	 */
	@Override
	public void updateData( Object aData, boolean shouldAdd, ImsUriInterpreter anInterpreter)
	{
		/*
		 * The input data is a HashMap<String dn, Attributes>
		 */
		HashMap<String, Attributes> dataToMerge = (HashMap<String, Attributes>)aData;
		Set<Map.Entry<String, Attributes>> entries = dataToMerge.entrySet();
		int numsMerged[] = { 0, 0};
		long mergeDuration[] = { 0};
		
		for( Map.Entry<String, Attributes> entry : entries) {
			try {
				mergeDSEntry( entry.getKey(),entry.getValue(),shouldAdd, true, numsMerged, mergeDuration);				
			} catch( Exception e) {
				log.error("LdapConnector.updateData: failed to merge entry "+entry.getKey(), e);
			}
		}
				
	}
	
	@Override
	public void removeData( Object aData, ImsUriInterpreter anInterpreter)
	{
		// aData must be a Set of names relative to the URI base, which deleteEntries expands and
		// deletes.
		Set<String> namesToDelete = (Set<String>)aData;
		this.deleteEntries( namesToDelete);
	}

	/*
	 * The Authenticate method implements the simple 
	 * bind mechanism to a remote LDAP server.
	 */

	@Override
	protected boolean authenticateResourceConnection( Object aConnection) {
		// Only places the simple-bind settings into the context environment. The return value says
		// whether that worked, not whether the server accepted the credentials.
		log.debug("LDAPConnector Authenticate: begin");

		// retrieve the user info
		String userInf = uri.getUserInfo();
		// The user info is split at the first colon only, so "a:b:c" gives user "a" and password
		// "b:c". Without a colon, substring(0, -1) throws StringIndexOutOfBoundsException, and a
		// URI without user info gives a NullPointerException. openResourceConnection closes the
		// context and rethrows either one.
		int colon = userInf.indexOf( ":");
		String user = userInf.substring( 0, colon);
		String passwd = userInf.substring( colon+1);
		log.debug("LDAPConnector Authenticate: user:"+user);

		DirContext dc = (DirContext)aConnection;

		/*
		 * Set up the authentication on the connection.
		 * This will not actually take affect until
		 * the next operation;
		 */
		try {
			// As the comment above says, these settings take effect on the next operation, so bad
			// credentials surface later as a NamingException from a search, lookup or modify.
			dc.addToEnvironment( Context.SECURITY_AUTHENTICATION,
					SIMPLE_SECURITY);
			dc.addToEnvironment( Context.SECURITY_PRINCIPAL,user);
			dc.addToEnvironment( Context.SECURITY_CREDENTIALS,passwd);
		} catch( NamingException ne) {
			log.error("LDAPConnector Authenticate error: "+ne.getMessage());
			return false;
		}

		log.debug("LDAPConnector Authenticate: OK");
		return true;
	}

	/**
	 * A close failure is ignored. Setting the local variable to null leaves the inherited
	 * connection field unchanged.
	 */
	@Override
	protected void closeResourceConnection() {
		DirContext dc = (DirContext)connection;
		try {
			dc.close();
			dc = null;
		} catch( NamingException e) {
		}
	}


	/**
	 * Returns an authenticated DirContext, or null when the context cannot be created or
	 * authentication setup fails. URI.getPort() gives -1 when the URI has no port, so the provider
	 * URL would then end in ":-1/".
	 */
	@Override
	protected Object openResourceConnection() {
		log.debug("LDAPConnector Attmept to open ldap resource connection to uri:"+uri);

		// Retrieve hostname and port
		String hostname = uri.getHost();
		int portNumber = uri.getPort();
		log.debug("LDAPConnector Call connect to the hostname:"+hostname+" and port:"+portNumber);

		// store the properties in a hash table
		Hashtable properties = new Hashtable( 5);
		properties.put( Context.INITIAL_CONTEXT_FACTORY,
				LDAP_CTX_FACTORY_CLASS);
		properties.put( Context.PROVIDER_URL,
				LDAP_PREFIX+hostname+":"+portNumber+"/");

		/*
		 * Now try to get a connection
		 */
		DirContext reposConnection = null;

		try {
			// The context is created before any credentials exist, and
			// authenticateResourceConnection adds them to its environment afterwards.
			reposConnection = new InitialDirContext( properties);
			if( !this.authenticateResourceConnection( reposConnection)) {
				log.debug("LDAPConnector Bad authentication - close");
				reposConnection.close();
				reposConnection = null;
			} else {
				log.debug("LDAPConnector Authentication OK");
			}
		} catch( NamingException ex) {
			// A NamingException while creating the context leaves reposConnection null, so null is
			// returned and only the log records the cause.
			log.error( "LDAPConnector: Authentication error:"+ex.getMessage());
		} catch( RuntimeException rex) {
			// Runtime failures, such as unparseable user info, close a context that was already
			// created and are then rethrown to the caller.
			if( null != reposConnection) {
				try {
					reposConnection.close();
				} catch( NamingException ne) {
					log.error( "LDAPConnector: close error:"+ne.getMessage());
				}
			}
			throw rex;
		}

		log.debug("LDAPConnector Connection setup: OK");

		return reposConnection;
	}	
	
	/**
	 * Merges each LdapEntry (create if missing, otherwise diff and update), then deletes every
	 * pre-existing entry not matched by an incoming one, and finally reports created, deleted and
	 * updated counts through setObjectCounters.
	 */
	private void mergeData(Object data, ImsUriInterpreter anInterpreter, boolean deleteObsoletes)
	 {
		/*
		 * The input data is a ArrayList<LdapEntry>
		 */
		ArrayList<LdapEntry> entries = (ArrayList<LdapEntry>)data;
		int numsMerged[] = { 0, 0};
		long mergeDuration[] = { 0};

		/*
		 * Need to now grab the existing entries so if an item
		 * isn't update then it is removed.
		 */
		HashMap<String, Attributes> preExistingDataSet = (HashMap<String, Attributes>)this.getDataOld(anInterpreter);
		// Stays null when deletion is off or nothing was found before the merge. In that case no
		// names are removed, nothing is deleted and the deleted count is reported as 0.
		Set<String> obsoleteEntryNames = null;

		if( deleteObsoletes &&
				(null != preExistingDataSet) &&
				!preExistingDataSet.isEmpty()) {
			// keySet is a live view of the map, so each remove below also drops the entry from
			// preExistingDataSet, and what is left at the end is exactly the set of names to
			// delete.
			obsoleteEntryNames = preExistingDataSet.keySet();
		}

		for( LdapEntry entry : entries) {
			try {
				this.mergeDSEntry( entry.getDn(),entry.getAttributes(),true, true, numsMerged, mergeDuration);

				// Need to now remove this entry from the obsolete set
				if( deleteObsoletes && (null != obsoleteEntryNames)) {
					// Entry DNs carry the base suffix, which is stripped to match the relative
					// keys. An entry whose merge throws is removed in the catch below, so a
					// pre-existing entry with that name is kept.
					obsoleteEntryNames.remove( this.getRdn( entry.getDn(), uri));
				}
			} catch( Exception e) {
				log.error("LdapConnector.mergeData ",e);
				if( deleteObsoletes && (null != obsoleteEntryNames)) {
					obsoleteEntryNames.remove( this.getRdn( entry.getDn(), uri));
				}
			}		
		}

		if( deleteObsoletes && (null != obsoleteEntryNames)) {
			// Need to now remove some entries
			this.deleteEntries( obsoleteEntryNames);
		}

		// The middle count is the number of names handed to deleteEntries, not a count of
		// confirmed deletions, since deleteEntries only logs individual failures.
		this.setObjectCounters( numsMerged[0], (obsoleteEntryNames == null)? 0:obsoleteEntryNames.size(), numsMerged[1]);	
	}

	/**
	 * The map-based variant of mergeData. Keys are used unchanged for both merging and matching
	 * pre-existing names, and a key whose merge throws stays in the obsolete set, so it is deleted
	 * if it existed before.
	 */
	private void mergeDataOld(Object data, ImsUriInterpreter anInterpreter, boolean deleteObsoletes)
	{
		/*
		 * The input data is a HashMap<String dn, Attributes>
		 */
		HashMap<String, Attributes> dataToMerge = (HashMap<String, Attributes>)data;
		Set<Map.Entry<String, Attributes>> entries = dataToMerge.entrySet();
		int numsMerged[] = { 0, 0};
		long mergeDuration[] = { 0};

		/*
		 * Need to now grab the existing entries so if an item
		 * isn't update then it is removed.
		 */
		HashMap<String, Attributes> preExistingDataSet = (HashMap<String, Attributes>)this.getDataOld(anInterpreter);
		Set<String> obsoleteEntryNames = null;

		if( deleteObsoletes &&
				(null != preExistingDataSet) &&
				!preExistingDataSet.isEmpty()) {
			obsoleteEntryNames = preExistingDataSet.keySet();
		}

		for( Map.Entry<String, Attributes> entry : entries) {
			try {
				this.mergeDSEntry( entry.getKey(),entry.getValue(),true, true, numsMerged, mergeDuration);

				// Need to now remove this entry from the obsolete set
				if( deleteObsoletes && (null != obsoleteEntryNames)) {
					// The key is used as-is here, so it matches only if incoming keys are written
					// the same way as the search returns names.
					obsoleteEntryNames.remove( entry.getKey());
				}
			} catch( Exception e) {
				log.error("LdapConnector.mergeData ",e);
			}		
		}

		if( deleteObsoletes && (null != obsoleteEntryNames)) {
			// Need to now remove some entries
			this.deleteEntries( obsoleteEntryNames);
		}

		this.setObjectCounters( numsMerged[0], obsoleteEntryNames.size(), numsMerged[1]);	
	}

	/**
	 * Decides per entry: if it exists and update is set, its attributes are diffed and applied. If
	 * it is missing and create is set, it is created. Every other combination does nothing. Lookup
	 * failures other than "not found" arrive as IllegalStateException, and create rethrows most
	 * NamingExceptions. Both propagate to the caller's per-entry catch.
	 */
	private void mergeDSEntry( String name, Attributes attrs, boolean create, boolean update, int numsMerged[], long mergeDuration[]) throws Exception {

		// The create branch runs whenever this is false, which means the name was not found.
		// Other lookup failures throw.
		boolean existsAlready = exists( name, uri);
		log.warn("LdapConnector.mergeDSEntry: Entry "+name+" exists? "+existsAlready);
		// The diff is called with create and delete both true, so attributes missing from attrs
		// are removed from the server and new ones are added.
		if (existsAlready && update) {

			Date mergeLocalBefore = new Date();

			boolean updatedOk = false;
			updatedOk = diffStoreEntryAttributes( name, attrs, true, update,true, uri, log);

			Date mergeLocalAfter = new Date();
			mergeDuration[0] += (mergeLocalAfter.getTime() - mergeLocalBefore.getTime());			
			// The updated count grows only when at least one of the three modify calls succeeded.
			if( updatedOk) {
				numsMerged[1]++;
				log.debug("LdapConnector.mergeDSEntry: Successfully updated entry, name="+name);
			}
		} else if (!existsAlready && create) {

			// Only reached when the lookup reported the name as not found.
			Date mergeLocalBefore = new Date();
			boolean inputted = false;
			inputted = create(name, attrs, uri);
			log.debug("LdapConnector.mergeDSEntry: Successfully created entry, name "+name+" succes: "+inputted);
			// Counts every create call that did not throw, whatever create returned, so a create
			// that failed on a non-empty context still counts.
			numsMerged[0]++;
			Date mergeLocalAfter = new Date();
			mergeDuration[0] += (mergeLocalAfter.getTime() - mergeLocalBefore.getTime());
		}
		name = null;		
	}
	
	private boolean exists(String name, URI aUri)
	{
		DirContext dc = (DirContext)connection;

		// The name is expanded to a full DN first, e.g. "uid=bob" with URI path
		// "/dc=example,dc=com" becomes "uid=bob,dc=example,dc=com".
		name = getFdn(name, aUri);
		boolean exists = true;
		try {
			Object ob = dc.lookup(name);
			if (null == ob) {
				exists = false;
			}
			ob = null;
		} catch (Exception e) {
			if( e instanceof NameNotFoundException) {
				log.debug("LdapConnector.exists: name does not exist");
			} else {
				log.error("LdapConnector.exists ", e);
				throw new IllegalStateException( "Lookup failed for "+name, e);
			}
			// Only NameNotFoundException is reported as "does not exist".
			exists = false;
		}
		return exists;
	}
	
	/**
	 * The earlier diff, driven by the new attribute ids instead of the server's. It casts every
	 * value to String and sets updated after each modify call whether or not that call succeeded.
	 */
	private boolean diffStoreEntryAttributesOld( String existingDN, Attributes newAttributes, boolean create, boolean update, boolean delete, URI aUri, Logger log) throws NamingException {
		boolean updated = false;
		BasicAttributes existingAttrs = (BasicAttributes) getAttributes(existingDN, aUri);
		if (null == existingAttrs) {
			log.error("LdapConnector.diffStoreEntryAttributes: The attributes for:"+ existingDN + " could not be found");
			throw new NamingException(
					"The attributes for:" + existingDN
					+ " could not be found");
		}

		BasicAttributes newAttrs = (BasicAttributes) newAttributes;
		if (null == newAttrs) {
			log.error("LdapConnector.diffStoreEntryAttributes: The attributes for the new entry were NULL");
			existingAttrs = null;
			throw new NamingException(
					"The attributes for the new entry were NULL");
		}

		Attributes addAttrs = null;
		Attributes modAttrs = null;
		Attributes delAttrs = null;

		NamingEnumeration ids = newAttrs.getIDs();
		if (null == ids) {
			log.error("LdapConnector.diffStoreEntryAttributes: The ids for attribute:"+ existingDN + " were NULL");
			existingAttrs = null;
			newAttrs = null;
			throw new NamingException(
					"The ids for attribute:" + existingDN + " were NULL");
		}

		String id = null;
		Attribute old_attr = null;
		Attribute new_attr = null;
		NamingEnumeration old_values = null, new_values = null;
		String old_value = null, new_value = null;
		ArrayList newVals = null, oldVals = null;
		while (ids.hasMoreElements()) {
			id = (String) ids.nextElement();
			old_attr = existingAttrs.get(id);
			new_attr = newAttrs.get(id);
			// The XOR holds only when exactly one side is null: a missing old attribute is queued
			// for add, and a missing new one for delete.
			if( null == old_attr ^ null == new_attr) {
				if (null == old_attr) {
					log.debug("LdapConnector.diffStoreEntryAttributes: The old attribute:"+ id + " was NULL. The attributes will be ADDED:"+ create);
					if (null == addAttrs) {
						addAttrs = new BasicAttributes(true);
					}
					addAttrs.put(new_attr);
				} else {
					log.debug("LdapConnector.diffStoreEntryAttributes: The new attribute:"+ id + " was NULL. The attributes will be DELETED:"+ delete);
					if (null == delAttrs) {
						delAttrs = new BasicAttributes(true);
					}
					delAttrs.put(old_attr);
				}
			} else if ((null == old_attr) || (null == new_attr)) {
				log.debug("LdapConnector.diffStoreEntryAttributes: The attributes for id:"+ id + " were both NULL");
			} else {
				log.debug("LdapConnector.diffStoreEntryAttributes: Both attributes:"+ id + " have content...compare");
				old_values = old_attr.getAll();
				new_values = new_attr.getAll();
				if (null == old_values ^ null == new_values) {
					log.debug("LdapDbManager.diffStoreEntryAttributes: One set of values for attribute:"+ id + " were NULL");
					if (null == modAttrs) {
						modAttrs = new BasicAttributes(true);
					}
					modAttrs.put(new_attr);
				} else if ((null == old_values) || (null == new_values)) {
					log.debug("LdapConnector.diffStoreEntryAttributes: The set of values for attribute:"+ id + " were both NULL");
				} else {
					oldVals = new ArrayList();
					newVals = new ArrayList();
					// There could be a number of attribute values
					while (old_values.hasMoreElements()) {
						old_value = (String) old_values.nextElement();
						oldVals.add(old_value);
					}
					while (new_values.hasMoreElements()) {
						new_value = (String) new_values.nextElement();
						newVals.add(new_value);
					}

					if (oldVals.size() != newVals.size()) {
						log.debug("LdapConnector.diffStoreEntryAttributes: For atttribute id:"
										+ id
										+ " there were:"
										+ oldVals.size()
										+ " old values but "
										+ newVals.size()
										+ " new values => DIFFERENT");
						if (null == modAttrs) {
							modAttrs = new BasicAttributes(true);
						}
						modAttrs.put(new_attr);
					} else {
						boolean diffVal = false;
						// Values count as equal when both lists have the same size and each old
						// value occurs among the new ones, so order does not matter.
						for (int i = 0; (i < oldVals.size()) && !diffVal; i++) {
							if (!newVals.contains((String) oldVals.get(i))) {
								log.debug("LdapConnector.diffStoreEntryAttributes: At least one difference in the values for id:"+id+". Old was: "+oldVals.get(i)+" which was not found in New");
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
		ids = null;
		existingAttrs = null;
		newAttrs = null;

		// The queued changes are sent as up to three separate modify calls, each only when its
		// flag allows it and something was queued.
		if (create && (null != addAttrs)) {
			updateEntryForAdd(existingDN, addAttrs, aUri, log);
			updated = true;
		}
		if (update && (null != modAttrs)) {
			updateEntryForReplace(existingDN, modAttrs, aUri, log);
			updated = true;
		}
		if (delete && (null != delAttrs)) {
			updateEntryForRemove(existingDN, delAttrs, aUri, log);
			updated = true;
		}

		addAttrs = null;
		modAttrs = null;
		delAttrs = null;
		return updated;
	}
	/*
	 * JNDI support methods
	 */
	
	private NamingEnumeration search(ImsUriInterpreter anInterpreter) {
		// Takes the filter, the search base and the scope from the interpreter, and runs one
		// search on the open connection. On failure it logs and returns null, which getData turns
		// into a ConnectorException and getDataOld into an empty map.
		DirContext conn = (DirContext)connection;

		String filter = anInterpreter.getDsaQueryString( uri);
		
		String searchScope = anInterpreter.getQueryHierarchySearchScope( uri);
		
		// Turns the scope string taken from the URI into the numeric SearchControls scope that
		// setSearchScope expects.
		int iSearchScope = anInterpreter.getDsaSearchScope( searchScope);

		SearchControls scs = new SearchControls();
		
		log.debug("LDAPConnector:  uri.getQuery " + uri.getQuery());
		
		scs.setSearchScope(iSearchScope);
		
		log.debug("LDAPConnector: searchScope "+searchScope+" iSearchScope:"+iSearchScope);

		String searchLocation = anInterpreter.getDsaPath( uri);

		// With no returning attributes set, JNDI returns all attributes of each entry.
		String[] searchForAttrs = null;
		
		log.debug("LDAPConnector: "+((null == searchForAttrs)? "jeste null" : "nije null")+" searchAttrs "+ searchForAttrs);

		if( null != searchForAttrs) {
			scs.setReturningAttributes( searchForAttrs);
		}

		NamingEnumeration results = null;
		try {
			results = conn.search( searchLocation, filter, scs);
		} catch( Exception e) {
			log.error("LDAPConnector.search: search failed in branch:"+searchLocation, e);
		}

		log.debug("LDAPConnector: read "+results+" from branch:"+searchLocation);

		return results;
	}
	
	/**
	 * Reads every attribute of the entry at the expanded full DN. A missing entry raises a
	 * NamingException to the caller.
	 */
	private Attributes getAttributes(String entryName, URI aUri) throws NamingException
	{
		DirContext dc = (DirContext)connection;

		entryName = getFdn( entryName, aUri);

		return dc.getAttributes(entryName);
	}
	/*
	 * The following methods mirror the operations available
	 * to a directory agent.
	 */
	private boolean updateEntryForAdd(String existingDN, Attributes addAttrs, URI aUri, Logger log)
	{
		// Adds the given attributes or values to the existing entry. Returns false without calling
		// the server when there is nothing to add.
		if( null != addAttrs) {
			boolean updateOk = this.updateEntry( existingDN, DirContext.ADD_ATTRIBUTE, addAttrs, aUri, log);
			if( updateOk) {
				log.debug("LdapDbManager.updateEntryForAdd: entry "+existingDN+" attributes were added SUCCESSFULLY");
			} else {
				log.debug("LdapDbManager.updateEntryForAdd: entry "+existingDN+" attributes add FAILED");
			}
			return updateOk;
		}
		return false;
	}

	private boolean updateEntryForReplace(String existingDN, Attributes modAttrs, URI aUri, Logger log)
	{
		if( null != modAttrs) {
			// REPLACE_ATTRIBUTE makes each listed attribute hold exactly the given values and
			// drops its previous ones.
			boolean updateOk = this.updateEntry( existingDN, DirContext.REPLACE_ATTRIBUTE, modAttrs, aUri, log);
			if( updateOk) {
				log.debug("LdapDbManager.updateEntryForReplace: entry "+existingDN+" attributes were updated SUCCESSFULLY");
			} else {
				log.debug("LdapDbManager.updateEntryForReplace: entry "+existingDN+" attributes update FAILED");
			}
			return updateOk;
		}
		return false;
	}

	private boolean updateEntryForRemove(String existingDN, Attributes delAttrs, URI aUri, Logger log)
	{
		if( null != delAttrs) {
			// REMOVE_ATTRIBUTE removes the listed values, or the whole attribute when it carries
			// no values. The diff passes the server's own attribute, so all of its values go.
			boolean updateOk = this.updateEntry( existingDN, DirContext.REMOVE_ATTRIBUTE, delAttrs, aUri, log);
			if( updateOk) {
				log.debug("LdapDbManager.updateEntryForRemove: entry "+existingDN+" attributes were removed SUCCESSFULLY");
			} else {
				log.debug("LdapDbManager.updateEntryForRemove: entry "+existingDN+" attributes remove FAILED");
			}
			return updateOk;
		}
		return false;
	}

	/**
	 * Returns false on any NamingException, which is logged.
	 */
	private boolean updateEntry( String dn, int action, Attributes attrs, URI aUri, Logger log) {
		// Applies one modification type to all attributes in a single modifyAttributes call on the
		// full DN. Runtime exceptions are not caught and propagate.
		DirContext dc = (DirContext)connection;

		dn = getFdn( dn, aUri);

		boolean inputted = false;
		
		try {
			// action is one of DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE, as
			// passed by the three updateEntryFor methods.
			dc.modifyAttributes(dn, action, attrs);
			
			inputted = true;
		} catch (ServiceUnavailableException e) {
			log.warn("LdapConnector.updateEntry: Unable to update entity, "+ dn+", ServiceUnavailableException. "+e.getMessage());
			log.debug(e);
		} catch (CommunicationException ce) {
			log.warn("LdapConnector.updateEntry: Unable to update entity, "+ dn+", CommunicationException. "+ce.getMessage());
		} catch( NamingException e) {
			log.error("LdapConnector.updateEntry: Unable to update entity, "+ dn+". "+e.getMessage(), e);
		}
		return inputted;
	} 

	private boolean create(String name, Attributes attributes, URI aUri)
	throws NamingException {
		// Logs the attributes as XML-like text before the write, for debugging.
		printAttribs(attributes);
		log.debug("LdapConnector.create name: "+name);
		log.debug("LdapConnector.create fdn: "+getFdn(name, aUri));
		
		DirContext dc = (DirContext)connection;

		// The relative name is expanded here so that createSubcontext receives the full DN under
		// the URI base.
		name = getFdn(name, aUri);

		boolean succeeded = false;
		try {
			// Returns true when the entry was written. Returns false when a non-empty context
			// blocked the write. Any other NamingException is thrown to mergeDSEntry's caller.
			dc.createSubcontext(name, attributes);
			succeeded = true;
		} catch (NameAlreadyBoundException e) {
			// If we are in here then an entry with that name
			// already exists. Try to destroy it and
			// recreate it.
			try {
				// The existing entry is destroyed and recreated, and succeeded is set once that
				// works. If the old entry has children, destroy fails, the entry is kept, and
				// false is returned.
				dc.destroySubcontext(name);

				dc.createSubcontext(name, attributes);
				succeeded = true;
			} catch (ContextNotEmptyException cnee) {
				log.error("create ",cnee);
			}
		} catch (ContextNotEmptyException e) {
			log.error("create ",e);
		} catch( NamingException e) {
			throw e;
		}
		return succeeded;
	}
	
	/**
	 * Deletes each relative name under the URI base, one destroySubcontext call per name. A
	 * failure is logged and the loop goes on, so one failed child delete does not stop the others.
	 */
	private void deleteEntries( Set names) {

		if( (null != names) && (names.size() > 0)) {
			// Need to order the names before the entry
			// deletion as cannot delete a non-leaf

			DnComparator c = new DnComparator();

			// The TreeSet orders names by DnComparator and, as with any TreeSet, keeps only one of
			// several names that the comparator treats as equal.
			TreeSet<String> orderedNames = new TreeSet<String>( c);
			orderedNames.addAll( names);

			DirContext dc = (DirContext)connection;

			String fdn = null;
			Iterator<String> i = orderedNames.iterator();
			String name = null;
			while( i.hasNext()) {
				name = i.next();
				if( name.equals("")) {
					// skip empty names
					continue;
				}

				fdn = getFdn( name, uri);                               
				try {
					log.debug("LdapConnector.deleteEntries "+name);
					dc.destroySubcontext( fdn);
				} catch( Exception e) {
					log.error("LdapConnector.deleteEntries ",e);
				}
			}

			c = null;
			if( null != orderedNames) {
				orderedNames.clear();
				orderedNames = null;
			}
		}		
	} 

	/**
	 * Builds one line per attribute, e.g. "<cn>a,b</cn>" for cn with values a and b, and logs the
	 * text at debug level. Errors, including a null attrs, are logged and never thrown.
	 */
	private void printAttribs(Attributes attrs) {
		String xmlContent = "";
		try {
			NamingEnumeration allAttrs = attrs.getAll();
			NamingEnumeration attrVals = null;
			String attrName = null;
			Attribute attr = null;
			while (allAttrs.hasMore()) {
				attr = (Attribute) allAttrs.next();
				attrName = attr.getID();
				xmlContent += "<" + attrName + ">";
				attrVals = attr.getAll();
				for (; attrVals.hasMore();) {
					xmlContent += attrVals.next();
					if (attrVals.hasMore()) {
						xmlContent += ",";
					}
				}
				xmlContent += "</" + attrName + ">\n";
			}
			log.debug(xmlContent);
		} catch (Exception e) {
			log.error("LdapConnector.printAttribs ",e);
		}	
	}

	private String getFdn( String rdn, URI base) {
		// Appends the URI path without its first character, e.g. "uid=bob" with path
		// "/dc=example,dc=com" gives "uid=bob,dc=example,dc=com". An empty path makes substring(1)
		// throw StringIndexOutOfBoundsException.
		return rdn +","+ base.getPath().substring(1);
	}
	
	private String getRdn( String fdn)
	{
		// Returns the text before the first comma, e.g. "uid=bob" from "uid=bob,ou=people", or the
		// whole name if it has no comma.
		int pos = fdn.indexOf( ',');
		if( -1 == pos) {
			return fdn;
		} else {
			return fdn.substring( 0, pos);
		}
	}
	
	private String getRdn( String fdn, URI base)
	{
		// Cuts at the last occurrence of "," plus the base, so
		// "uid=bob,ou=people,dc=example,dc=com" with path "/dc=example,dc=com" gives
		// "uid=bob,ou=people". The match is case sensitive, and a name without the suffix is
		// returned unchanged.
		String sufix = ","+base.getPath().substring(1);
		int pos = fdn.lastIndexOf( sufix);
		if( -1 == pos) {
			return fdn;
		} else {
			return fdn.substring( 0, pos);
		}
	}

	/**
	 * Diffs server attributes against newAttributes and queues attributes present only in the new
	 * set for add, attributes present only on the server for remove, and attributes with differing
	 * values for replace. Example: server {cn:[a], mail:[x]} and new {cn:[a], sn:[s]} add sn,
	 * remove mail and leave cn alone. newAttributes is changed in place, because matched ids are
	 * removed from it.
	 */
	private boolean diffStoreEntryAttributes( String existingDN, Attributes newAttributes, boolean create, boolean update, boolean delete, URI aUri, Logger log) throws NamingException {
		boolean updated = false;
		BasicAttributes existingAttrs = (BasicAttributes) getAttributes(existingDN, aUri);
		if (null == existingAttrs) {
			log.error("LdapConnector.diffStoreEntryAttributes: The attributes for:"+ existingDN + " could not be found");
			throw new NamingException(
					"The attributes for:" + existingDN
					+ " could not be found");
		}

		BasicAttributes newAttrs = (BasicAttributes) newAttributes;
		if (null == newAttrs) {
			log.error("LdapConnector.diffStoreEntryAttributes: The attributes for the new entry were NULL");
			existingAttrs = null;
			throw new NamingException(
					"The attributes for the new entry were NULL");
		}

		Attributes addAttrs = null;
		Attributes modAttrs = null;
		Attributes delAttrs = null;

		// The loop walks the server's ids, so every server attribute is classified, and what
		// remains in newAttrs afterwards is new.
		NamingEnumeration ids = existingAttrs.getIDs();
		if (null == ids) {
			log.error("LdapConnector.diffStoreEntryAttributes: The ids for attribute:"+ existingDN + " were NULL");
			existingAttrs = null;
			newAttrs = null;
			throw new NamingException(
					"The ids for attribute:" + existingDN + " were NULL");
		}

		String id = null;
		Attribute old_attr = null;
		Attribute new_attr = null;
		NamingEnumeration old_values = null, new_values = null;
		String old_value = null, new_value = null;
		ArrayList newVals = null, oldVals = null;
		while (ids.hasMoreElements()) {
			id = (String) ids.nextElement();
			old_attr = existingAttrs.get(id);
			// Removing the id rather than reading it leaves only the attributes without a server
			// counterpart in newAttrs for the add step below.
			new_attr =  newAttrs.remove( id);
			
			// The server has this attribute but the new data does not, so the whole attribute is
			// queued for removal.
			if (null == new_attr) {
				log.debug("LdapConnector.diffStoreEntryAttributes: The new attribute:"+ id + " was NULL. The attributes will be DELETED:"+ delete);
				if (null == delAttrs) {
					delAttrs = new BasicAttributes(true);
				}
				delAttrs.put(old_attr);
			} else {
				log.debug("LdapConnector.diffStoreEntryAttributes: Both attributes:"+ id + " have content...compare");
				old_values = old_attr.getAll();
				new_values = new_attr.getAll();
				if (null == old_values ^ null == new_values) {
					log.debug("LdapConnector.diffStoreEntryAttributes: One set of values for attribute:"+ id + " were NULL");
					if (null == modAttrs) {
						modAttrs = new BasicAttributes(true);
					}
					modAttrs.put(new_attr);
				} else if ((null == old_values) || (null == new_values)) {
					log.debug("LdapConnector.diffStoreEntryAttributes: The set of values for attribute:"+ id + " were both NULL");
				} else {
					oldVals = new ArrayList();
					newVals = new ArrayList();
					// There could be a number of attribute values
					while (old_values.hasMoreElements()) {
						// Values are compared as strings, so a binary value never matches and the
						// attribute is replaced.
						old_value = String.valueOf(old_values.nextElement());
						oldVals.add(old_value);
					}
					while (new_values.hasMoreElements()) {
						// New values must be Strings, because any other type throws
						// ClassCastException here, which mergeDSEntry's caller catches as a failed
						// entry.
						new_value = (String) new_values.nextElement();
						newVals.add(new_value);
					}

					if (oldVals.size() != newVals.size()) {
						log.debug("LdapConnector.diffStoreEntryAttributes: For atttribute id:"
										+ id
										+ " there were:"
										+ oldVals.size()
										+ " old values but "
										+ newVals.size()
										+ " new values => DIFFERENT");
						if (null == modAttrs) {
							modAttrs = new BasicAttributes(true);
						}
						modAttrs.put(new_attr);
					} else {
						boolean diffVal = false;
						// Example: old [a,b] and new [b,a] match, and so do old [a,a] and new
						// [a,b], since each old "a" is found. Old [a,c] and new [a,b] do not
						// match, and cn is then replaced with the new values.
						for (int i = 0; (i < oldVals.size()) && !diffVal; i++) {
							if (!newVals.contains((String) oldVals.get(i))) {
								log.debug("LdapConnector.diffStoreEntryAttributes: At least one difference in the values for id:"+id+". Old was: "+oldVals.get(i)+" which was not found in New");
								diffVal = true;
								if (null == modAttrs) {
									modAttrs = new BasicAttributes(true);
								}
								modAttrs.put(new_attr);
							}
						}
					}
				}
			}
		}
		// Need to add the ones that are left...
		ids = newAttrs.getAll();
		// Every attribute still in newAttrs has no server counterpart and is queued for
		// ADD_ATTRIBUTE.
		while (ids.hasMoreElements()) {
			new_attr =  (Attribute) ids.nextElement();			
			log.debug("LdapConnector.diffStoreEntryAttributes: The old attribute:"+ id + " was NULL. The attributes will be ADDED:"+ create);
			if (null == addAttrs) {
				addAttrs = new BasicAttributes(true);
			}
			addAttrs.put(new_attr);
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
		ids = null;
		existingAttrs = null;
		newAttrs = null;

		// These are three separate modifyAttributes calls, applied in order: add, replace, remove.
		// updated means at least one of them succeeded.
		if (create && (null != addAttrs)) {
			updated = updateEntryForAdd(existingDN, addAttrs, aUri, log) || updated;
		}
		if (update && (null != modAttrs)) {
			updated = updateEntryForReplace(existingDN, modAttrs, aUri, log) || updated;
		}
		if (delete && (null != delAttrs)) {
			updated = updateEntryForRemove(existingDN, delAttrs, aUri, log) || updated;
		}

		addAttrs = null;
		modAttrs = null;
		delAttrs = null;
		return updated;
	}
}
