/*
 * Base for data set adapters. It opens numbered sessions that bind an agent, a data set URI and a
 * connector, then routes each data operation through that session's connector, converting data
 * with the subclass's convertFromImsData and convertIntoImsData. openDataSetSession must run
 * first, since it creates the session map that every other session method checks.
 * relinquishDataSetSession retires the connector and returns the number to a pool shared by all
 * adapters. Subclasses set the interpreter that each connector call receives, and two reflective
 * methods let callers reach public methods of the adapter or of a connector found by URI.
 */
package com.brivatec.invobroker.dataSet.dsa;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorException;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorFactory;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorIF;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class Adapter implements AdapterIF{
	
    /**
     * Maps a session id string to its DataSetSession. It stays null until the first
     * openDataSetSession, and the session methods throw IllegalStateException while it is null.
     */
    private HashMap dataSetSessions;
    /**
     * Maps a session id string to its data set id; it is created with the object and kept in step
     * with dataSetSessions so that an open session can be found by data set.
     */
    private HashMap sessionDataSetIds = new HashMap();
    protected ImsUriInterpreter interpreter;
    protected String dsaId;
    protected Logger log = null;
    
    /**
     * These are static, so session numbers are unique across all adapter instances, not per
     * adapter.
     */
    private static int lastSessionId = 0;
    private static SortedSet <Integer> sessionIdPool = new TreeSet();
    
	/**
	 * Hands out the lowest released number first, otherwise the next new one: after 0, 1 and 2 are
	 * issued and 1 is released, the next two calls return 1 and then 3.
	 */
	private static synchronized int getSessionId()
	{
		int sessionId;
		if(sessionIdPool.size() >0)
		{
			sessionId = sessionIdPool.first().intValue();
			sessionIdPool.remove(sessionId);
		}
		else
		{
			sessionId = lastSessionId++;
		}
		return sessionId;
	}
	/**
	 * Makes the number available to getSessionId again; it is called only after the session has
	 * been removed from both maps.
	 */
	private static synchronized void relinquishSessionId(int sessionId)
	{
		sessionIdPool.add(new Integer(sessionId));
	}

	/**
	 * setInterpreter runs here, before any subclass constructor body, so overrides may only assign
	 * Adapter's own fields such as interpreter.
	 */
	public Adapter(String anId)
	{
		
		setDsaId(anId);
		setInterpreter();
	}

    //implementation of AdapterIF

	public String openDataSetSession(String anAgentId, String aDataSetId, String aControllerId, String aTaskId )throws AdapterException
	{
		log = InvobrokerLogger.getCntxtLogger();
		DataSetParams dsp = null;
		DataSetSession dss = null;
		String sessionId=null;
		
		//get the dsp for this dataSet, if this does not exist - do not continue
		
		try
		{
			log.debug("Get the dataset params for: " + aDataSetId);
			// Any failure reading the configuration aborts the open, wrapped in AdapterException,
			// before any session state changes.
			dsp = ConfigurationManager.getDataSetConfigData(aDataSetId,InvobrokerLogger.getCntxtLogName());
			log.debug("Dataset params are: " + dsp);
		}
		catch(Exception e)
		{
			log.error("Error getting the dataset params for: " + aDataSetId + ". Error is:" +e.getMessage());
			throw new AdapterException(e);
		}
		
		//if we have a sesssion map, check to see whether this agentId already has a session for this dataSetId
		
	
		if( (null != dataSetSessions) && (dataSetSessions.containsKey(sessionIdForDataSet(aDataSetId)))) 
		{
			
			// Reached when some session already exists for this data set; with several,
			// sessionIdForDataSet returns whichever one the HashMap iteration meets first.
			log.debug("Have dataSetSessions - and they contain an entry for dataSetId:" + aDataSetId);
			
			dss = (DataSetSession) dataSetSessions.get(sessionIdForDataSet(aDataSetId));
			log.debug("The dataSetSession is:" + dss);
			log.debug("The dataSetSession agentId is:" + dss.getAgentId() + " and the passed agentId is:" + anAgentId);
			if(anAgentId.equalsIgnoreCase(dss.getAgentId()))
			{
				
			};
			
			
			// When the configured concurrency value is empty, no second session is opened and null
			// is returned; any other value falls through and opens another session.
			if("".equalsIgnoreCase(dsp.getSessionConcurrency()))
			{
				//Session concurrency is not allowed
				return sessionId;
				
			}
		}
		
		//if there isn't a session map yet, create one
			
		else if(null == dataSetSessions)
		{
			log.debug("Set the dataSetSessions - they were NULL");
			dataSetSessions = new HashMap();
			
		}
		
		// Create a new data set session
			
		URI uri =  null;
		try
		{
			log.debug("The dataSetSession URI is:" + dsp.getDataSetUri());
			// A failure reading the URI is also wrapped in AdapterException, and nothing has been
			// added to the maps yet.
			uri = dsp.getDataSetUri();
		} 
		catch(Exception ex)
		{
			log.error("Exception getting the data set uri:" + ex.getMessage());
			throw new AdapterException(ex);
		}
			
		log.debug("The uri scheme is:" + uri.getScheme());
		uri.getScheme();
						
		// The connector is obtained by data set id and opened here; if opening fails, no session
		// number is taken and no entry is stored.
		ConnectorIF connector = MoManager.instance.getConnector(aDataSetId);
		log.debug("The connector is:" + connector);

		try
		{
			connector.openConnection();
		}
		catch(ConnectorException ex)
		{
			throw new AdapterException(ex);
		}
			
		// The number is drawn only after the connection opens, and it is stored as a decimal
		// string so relinquishDataSetSession can parse it back.
		sessionId =  "" + getSessionId();
		dss = new DataSetSession(anAgentId, uri, sessionId, aControllerId, aTaskId, connector);
		dataSetSessions.put(sessionId, dss);
		sessionDataSetIds.put(sessionId, aDataSetId);
		log.debug("Put the new session:" + sessionId + " session:" +dss + " into the sessionsMap");
		return sessionId;
	}
	
	
	/**
	 * An unknown id throws IllegalArgumentException before anything changes; otherwise the session
	 * leaves both maps and its number returns to the pool before the connector is retired and the
	 * session cleared.
	 */
	public void relinquishDataSetSession(String sessionId)
	{
		DataSetSession dss = null;
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(sessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		dss = (DataSetSession) dataSetSessions.get(sessionId);
		
		dataSetSessions.remove(sessionId);
		sessionDataSetIds.remove(sessionId);
		
		// Keys are always decimal strings made in openDataSetSession, so parsing succeeds for any
		// id that passed the check above.
		relinquishSessionId(Integer.parseInt(sessionId));
		
		dss.getDataSetUri();
		ConnectorIF connector = dss.getConnector();
		
		//tidy up the connector
		connector.retireConnection();
		//clean up the session
		dss.cleanUp();
		dss=null;
	}


	/**
	 * The following methods manage the datasets- 
	 * 
	 */
	public void addEntries(URI entries, String aSessionId, boolean overwrite)
	{
		// This is the same guard as in every session method: IllegalStateException before any
		// session was opened, and IllegalArgumentException for an unknown id.
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(aSessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		DataSetSession dss = (DataSetSession) dataSetSessions.get(aSessionId);
		dss.getDataSetUri();
		
		//convert from IMS data to DSA-specific data
		Object specificData = convertFromImsData(entries);
		// The caller's URI has been converted into the form the connector expects, and it is
		// handed over with the overwrite flag and the interpreter.
		ConnectorIF connector = dss.getConnector();
		connector.addData(specificData, overwrite, interpreter);
	}
	public void updateEntries(URI entries, String aSessionId, boolean create)
	{
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(aSessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		DataSetSession dss = (DataSetSession) dataSetSessions.get(aSessionId);
		dss.getDataSetUri();
		
		// convert from IMS data to DSA-specific data
		Object specificData = convertFromImsData(entries);
		ConnectorIF connector = dss.getConnector();
		// The create flag is passed to the connector unchanged; its meaning lies in the connector.
		connector.updateData(specificData, create, interpreter);
	}

		
	public URI getData(String aSessionId)throws AdapterException
	{
		URI imsData =null;
		
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(aSessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		DataSetSession dss = (DataSetSession) dataSetSessions.get(aSessionId);
		dss.getDataSetUri();
			
		ConnectorIF connector = dss.getConnector();
		
		//data comes back in the form of the DSA's specific data model. 
		
		Object rawData = null;
		try
		{
			// A null result skips conversion, so getData returns null; otherwise the subclass
			// turns the raw data into a URI.
			rawData =  connector.getData(interpreter);
		}
		catch(ConnectorException e)
		{
			throw new AdapterException(e);			
		}
		
		//convert to IMS data (this will be a file URL to the IMS XML file)
		
		if(rawData !=null)
		{
			imsData = convertIntoImsData(rawData);
		}
		return imsData;
	}
	
	public void putData(String aSessionId, URI imsData) throws AdapterException
	{
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(aSessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		DataSetSession dss = (DataSetSession) dataSetSessions.get(aSessionId);
		dss.getDataSetUri();
			
		// convert from IMS data to this DSA's specific data model 
		Object dsaData = convertFromImsData(imsData);
		ConnectorIF connector = dss.getConnector();
		try
		{
			// Connector errors are rethrown as AdapterException, as in getData.
			connector.putData(dsaData, interpreter);
		}
		catch(ConnectorException e)
		{
			throw new AdapterException(e);			
		}
	}
	
	public void removeEntries(URI entries, String aSessionId)
	{
		if(null == dataSetSessions) throw new IllegalStateException("session does not exist");
		if(!dataSetSessions.containsKey(aSessionId)) throw new IllegalArgumentException("sessionId not valid");
	
		DataSetSession dss = (DataSetSession) dataSetSessions.get(aSessionId);
		dss.getDataSetUri();
		
		//convert from IMS data to this DSA's data model
		Object specificData = convertFromImsData(entries);
		
		ConnectorIF connector = dss.getConnector();
		connector.removeData(specificData, interpreter);
	}
	
	public void removeSearchedEntries(URI aUri, String aSessionId)
	{
		
	}
	public Object searchForEntries(URI aUri, String aSessionId)
	{
		return null;		
	}
	public Object getDataContainer(String aSessionId)
	{
		return null;
	}
	
	public Object callSpecialisedDsaMethod(String aMethodName, Class[] parameterTypes, Object[] parameterVals) throws Exception 
	{
		// getMethod finds only public methods, inherited ones included, that match the exact
		// parameter types; errors thrown by the target reach the caller wrapped in
		// InvocationTargetException.
		Method methodToCall = this.getClass().getMethod(aMethodName, parameterTypes);
		return methodToCall.invoke(this, parameterVals);
	}
	
	public Object callSpecialisedConnectorMethod(URI aUri, String aMethodName, Class[] parameterTypes, Object[] parameterVals) throws Exception
	{
		// The connector comes from ConnectorFactory by URI, not from an open session, so this
		// works without openDataSetSession.
		ConnectorIF connector =  getConnector(aUri);
		Method methodToCall = connector.getClass().getMethod(aMethodName, parameterTypes);
		return methodToCall.invoke(connector, parameterVals);
	}


	private void setDsaId(String anId)
	{
		dsaId=anId;
	}

	private String sessionIdForDataSet(String aDataSetId)
	{
		// Does a linear scan of the session-to-data-set map and returns null when the data set has
		// no open session.
		Iterator it = sessionDataSetIds.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			if(aDataSetId.equals(entry.getValue())) return (String) entry.getKey();
		}
		return null;
	}

	/**
	 * These are the subclass hooks: convertFromImsData turns a caller's URI into connector data,
	 * and convertIntoImsData turns connector data back into a URI.
	 */
	protected abstract URI convertIntoImsData(Object data);
	protected abstract Object convertFromImsData(URI data);
	
	protected abstract void setInterpreter();
    
	private ConnectorIF getConnector(URI uri)
	{
		return ConnectorFactory.getConnector(uri);

	}


}
