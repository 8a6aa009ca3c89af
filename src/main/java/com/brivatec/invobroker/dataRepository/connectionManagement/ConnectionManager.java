package com.brivatec.invobroker.dataRepository.connectionManagement;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.log.InvobrokerLogger;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

/**
 * Hands out pooled LDAP directory contexts. All pool state is guarded by this object's monitor,
 * and checkedOut counts contexts given out and not yet returned.
 */
public class ConnectionManager
{
	// Class Variables
	private static ConnectionManager instance = null;
	private String baseConnection = ConfigurationManager.getConfigFileValue(
			"BASE");

	// Worker Variables
	private Vector reposConnectionPool = new Vector();
	/**
	 * A size of 0 means no limit on open connections; returned connections are then closed rather
	 * than pooled.
	 */
	private int maxConnections = ConfigurationManager.getConfigFileIntValue(
			"CONNECTIONPOOLSIZE");
	private int checkedOut = 0;
	private boolean closingDown = false;

	// Factory type for creating connections
	private final static String LDAP_CTX_FACTORY_CLASS = "com.sun.jndi." +
		"ldap.LdapCtxFactory";

	// LDAP URL prefix
	private final static String LDAP_PREFIX = "ldap://";
	// Simple Authentication
	private final static String SIMPLE_SECURITY = "simple";

	/**
	 * ConnectionManager
	 * This constructor is declared private since this is a ssingleton class.
	 */
	private ConnectionManager()
	{
		// Currently empty because the pool starts out initally empty
	}

	/**
	 * getInstance.
	 * Only one instance of this object is needed for the running of this
	 * broker.
	 *
	 * @return instance
	 */
	public static synchronized ConnectionManager getInstance()
	{
		if(instance==null)
		{
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * getRepositoryConnection.
	 * Returns a directory context for the modification of entries in the LDAP
	 * directory.
	 *
	 * @param delayInterval
	 * @param aLogName
	 * @return DirContext
	 */
	public synchronized DirContext getRepositoryConnection(long delayInterval,
			String aLogName)
	{
		long startTime = new Date().getTime();

		DirContext reposConnection = null;
		// The loop ends once a context is obtained or shutdown begins, so null can be returned
		// during shutdown.
		while((reposConnection=getRepositoryConnection(aLogName))==null
				&& !closingDown)
		{
			// Wait for an available connection
			try
			{
				// delayInterval is in seconds. The wait releases the monitor, letting a returning
				// caller enter and wake this thread through notifyAll.
				delay(delayInterval);
			}
			catch(InterruptedException ie)
			{}
			if((new Date().getTime() - startTime) >= delayInterval*1000L)
			{
				// Time out has occurred
				Logger log = InvobrokerLogger.getExistingLogger(aLogName);
				log.warn("ConnectionManager.getRepositoryConnection: The " +
						"timeout has expired");
				return null;
			}
		}
		return reposConnection;
	}

	/**
	 * getRepositoryConnection.
	 * Returns a connection from the connection pool, or opens a new one
	 * while the pool limit allows it.
	 *
	 * @param aLogName
	 * @return DirContext
	 */
	private synchronized DirContext getRepositoryConnection(String aLogName)
	{
		DirContext reposConnection = null;
		if(reposConnectionPool.size() > 0)
		{
			// Pull a connection from the connection pool
			reposConnection = (DirContext)reposConnectionPool.firstElement();
			// Connections are reused in first-in, first-out order from the head of the pool.
			reposConnectionPool.removeElementAt(0);
			// Check and see if it's valid
			if((null==reposConnection) || !isValidConnection(reposConnection,
					aLogName))
			{
				// If the connection is not valid, visit another
				if(null!=reposConnection)
				{
					closeRepositoryConnection(reposConnection,aLogName);
				}
				return getRepositoryConnection(aLogName);
			}
		}
		else if((maxConnections==0) || (checkedOut<maxConnections))
		{
			// This may return null when the directory cannot be reached; a null is not counted in
			// checkedOut.
			reposConnection =  openRepositoryConnection(aLogName);
		}
		if(null!=reposConnection)
		{
			checkedOut++;
		}
		return reposConnection;
	}

	/**
	 * returnRespoitoryConnection.
	 * Return a directory connection that was temporary removed from the pool.
	 *
	 * @param aReposConnection
	 * @param aLogName
	 */
	public synchronized void returnRespoitoryConnection(DirContext
			aReposConnection, String aLogName)
	{
		// A null context was never counted in checkedOut.
		if(null==aReposConnection)
		{
			return;
		}
		// Returned contexts are pooled only when a limit is set. Otherwise, or when the pool is
		// over its limit, they are closed.
		if((maxConnections>0) && (reposConnectionPool.size()<=maxConnections))
		{
			reposConnectionPool.addElement(aReposConnection);
		}
		else
		{
			// Too many connections in the pool, close this connection
			closeRepositoryConnection(aReposConnection,aLogName);
		}
		checkedOut--;
		// Wakes threads blocked in delay so they retry the pool.
		notifyAll();
	}

	/**
	 * releaseRepositoryConnections.
	 * Close all connections outstanding in the directory.
	 *
	 * @param aLogName
	 */
	public synchronized void releaseRepositoryConnections(String aLogName)
	{
		// Set first so waiting callers stop retrying and give up with null instead of taking
		// connections again.
		closingDown = true;
		// Wait until all the connections are released
		while(checkedOut > 0)
		{
			try
			{
				// Each round waits up to 30 seconds; a returned connection wakes this early
				// through notifyAll.
				delay(30L);
			}
			catch(InterruptedException ie)
			{}
		}
		int pos = 0;
		while(reposConnectionPool.size() > 0)
		{
			// Close all the current directory connections
			DirContext reposConnection = (DirContext)reposConnectionPool.
					firstElement();
			reposConnectionPool.removeElementAt(0);
			if(null != reposConnection)
			{
				closeRepositoryConnection(reposConnection,aLogName);
			}
			pos++;
		}
	}

	/**
	 * delay.
	 * This is an internal method used to suspend a connection for a certain
	 * amount of time. This is used when waiting for a LDAP Connection.
	 *
	 * @param secs
	 * @throws InterruptedException
	 */
	private synchronized void delay(long secs) throws InterruptedException
	{
		wait(secs*1000L);
	}

	/**
	 * authenticateConnection.
	 * Authenticate to the LDAP directory
	 *
	 * @param aConnection
	 * @param username
	 * @param password
	 * @param aLogName
	 */
	private synchronized void authenticateConnection(DirContext aConnection,
			String username, String password, String aLogName)
	{
		try
		{
			// Authenticate the connected user by adding the security
			// properties to the context environment.
			aConnection.addToEnvironment(Context.SECURITY_AUTHENTICATION,
					SIMPLE_SECURITY);
			// Credentials are added after the context is built. A NamingException here is only
			// logged, and the context is still returned to the caller.
			aConnection.addToEnvironment(Context.SECURITY_PRINCIPAL,username);
			aConnection.addToEnvironment(Context.SECURITY_CREDENTIALS,password);
		}
		catch(NamingException ne)
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("ConnectionManager.authenticateConnection: "
					+ "NamingException:" + ne.getMessage());
		}
	}

	/**
	 * isValidConnection.
	 * Tests to see if a connection is still valid, the inference being
	 * that if we can find the baseConnection then our connection to the
	 * directory must still be valid.
	 *
	 * @param aConnection
	 * @param aLogName
	 * @return boolean
	 */
	private synchronized boolean isValidConnection(DirContext aConnection,
			String aLogName)
	{
		boolean connectionValid = false;
		try
		{
			// Look up the base from the repository
			if(null != aConnection.lookup(baseConnection))
			{
				connectionValid = true;
			}
		}
		catch(NamingException e)
		{
			e.getExplanation();
			e.getRootCause();
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("ConnectionManager.isValidConnection: Error " +
					"looking up :" + baseConnection + " NamingException=" +
					e.getMessage());
		}
		return connectionValid;
	}

	/**
	 * closeRepositoryConnection.
	 * This terminates a directory connection to the repositor
	 * (the LDAP directory)
	 *
	 * @param aConnection
	 * @param aLogName
	 */
	private synchronized void closeRepositoryConnection(DirContext aConnection,
			String aLogName)
	{
		try
		{
			aConnection.close();
			aConnection = null;
		}
		catch(NamingException e)
		{
			e.getExplanation();
			e.getRootCause();
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.warn("ConnectionManager.closeRespositoryConnection: " +
					"NamingException:" + e.getMessage());
		}
	}

	/**
	 * openRepositoryConnection.
	 * Open a connection to the LDAP repository and uses the authentication
	 * parameters to connect to the directory.
	 *
	 * @param aLogName
	 * @return DirContext
	 */
	private synchronized DirContext openRepositoryConnection(String aLogName)
	{
		// Get LDAP Server information.
		String username = ConfigurationManager.getConfigFileValue(
				"LOGINID");
		String password = ConfigurationManager.getConfigFileValue(
				"PASSWORD");
		ConfigurationManager.getConfigFileValue("SERVERNAME");
		ConfigurationManager.getConfigFileValue("SERVERPORT");

		// Fill in the properties (java.naming) required for connection.
		Hashtable properties = new Hashtable(5);
		properties.put(Context.INITIAL_CONTEXT_FACTORY,
			LDAP_CTX_FACTORY_CLASS);
		// LDAP context creation url
		properties.put(Context.PROVIDER_URL, getProviderURL());
		// Connect
		DirContext reposConnection = null;
		try
		{
			reposConnection =  new InitialDirContext(properties);
			authenticateConnection(reposConnection,username,password,
					aLogName);
		}
		catch(NamingException ex)
		{
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("ConnectionManager.openConnection: eNamingExcpetion:"
					+ ex.getMessage());
		}
		return reposConnection;
	}

	/**
	 * getProviderURL.
	 * Gets the repository provider's URL using the appropriate configuration
	 * parameters.
	 *
	 * @return String
	 */
	public String getProviderURL()
	{
		String hostname = ConfigurationManager.getConfigFileValue(
				"SERVERNAME");
		String portNumber = ConfigurationManager.getConfigFileValue(
				"SERVERPORT");
		return LDAP_PREFIX + hostname + ":" + portNumber + '/';
	}
}
