/*
 * Keeps a record of gateways in the gateways map, created on first need and keyed by gateway id,
 * whose GWData values pair the configuration read from ConfigurationManager with the remote
 * reference looked up in ActivationRegistry. startGateways and startGateway fill the map and start
 * each gateway, while the per-id stop, shutdown, audit and refresh methods act only on ids already
 * in the map and otherwise log and return. stopGateways, shutdownGateways, auditGateways and
 * refreshGateways loop over the map's ids calling the per-id method, and remote failures are
 * rethrown as InvobrokerGatewayException carrying only the message, so the first failure ends such
 * a loop.
 */
package com.brivatec.invobroker.gatewayController;

import com.brivatec.invobroker.activationRegistry.ActivationRegistry;
import com.brivatec.invobroker.activationRegistry.ActivationRegistryIF;
import com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.gateway.ActivatableGatewayIF;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.log.InvobrokerLogger;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class InvobrokerGatewayController
	implements InvobrokerGatewayControllerIF
{
	/** Map to hold the current system gateway descriptions, indexed by 
	 * the gateway id.
	 */
	private HashMap gateways = null;
	/** The logger for this class. */
	private Logger log = null;
	
	public InvobrokerGatewayController()
	{
		// Every method logs through this logger without a null check.
		log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
	}
	
	/**
	 * Reads every configured gateway, looks each one up in the activation registry, records it in
	 * the map and starts it; unlike the other bulk methods, failures here are logged per gateway
	 * and the loop carries on.
	 */
	public void startGateways(boolean restart)
	{
		HashMap gwParamsMap = ConfigurationManager.getAllGatewayConfigData();
		
		
		// An absent or empty configuration returns before the map is created, so later per-id
		// calls just log that no gateways are registered.
		if ( (null == gwParamsMap) ||
			 (gwParamsMap.isEmpty()) )
		{
			
			return;
		}
		
		Set gwIdSet;
		Iterator gwIds;
		String gwId = null;
		GWParams gwParams = null;
		ActivatableGatewayIF gwRef = null;
		GWData gwData = null;
		
		gwIdSet	= gwParamsMap.keySet();
		gwIds = gwIdSet.iterator();
		
		while (gwIds.hasNext())
		{
			gwId = (String) gwIds.next();
			gwParams = (GWParams) gwParamsMap.get(gwId);
			try
			{
				gwRef = ActivationRegistry.lookupGateway(gwId);
			}
			catch (ActivationRegistryCreateException aex)
			{
				log.error( "InvobrokerGatewayController.startGws: " +
					       "Failed to lookup gateway. " +
					       "ActivationRegistryCreateException " +
					       aex.getMessage() );
				// A failed lookup skips this id without recording it, so it is unknown to every
				// later stop, audit or shutdown call.
				continue;
			}
			
			// The entry is stored before start() is tried, so a gateway that fails to start with a
			// RemoteException is still tracked and reachable by the other methods.
			gwData = new GWData(gwParams, gwRef);
			if (null==gateways)
				gateways = new HashMap();
			gateways.put(gwId, gwData);
			
			try
			{
				gwRef.start();
				gwId = null;
				gwParams = null;
				gwRef = null;
			}
			catch (RemoteException rex)
			{
				log.error( "InvobrokerGatewayController.startGws: " +
					       "Gateway failed to start. RemoteException: " +
					       rex.getMessage() );
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.brivatec.invobroker.gatewayController.InvobrokerGatewayControllerIF#startGateway(java.lang.String)
	 */
	public void startGateway(String aGatewayId) 
		throws InvobrokerGatewayException
	{
		try
		{
			GWParams gwParams = ConfigurationManager.getGatewayConfigData(
					aGatewayId,
					true,
					"ConcertSystemManager"
					);
			if (null==gateways)
				gateways = new HashMap();
			GWData gwData = null;
			ActivatableGatewayIF actGwRef = null;
			// A new id is looked up in the activation registry; a known id reuses its stored
			// remote reference and only gets its params replaced, and GWData.setParams keeps the
			// old params if the configuration call returned null.
			if (!gateways.containsKey(aGatewayId))
			{
				actGwRef = ActivationRegistry.lookupGateway(aGatewayId);
				gwData = new GWData(gwParams, actGwRef);
			}
			else
			{
				gwData = (GWData) gateways.get(aGatewayId);
				gwData.setParams(gwParams);
				actGwRef = gwData.getGatewayRef();
			}
			// The entry is stored before start(), so it stays in the map even if starting throws.
			setGatewayData(aGatewayId, gwData);
			actGwRef.start();
		}
		catch ( Exception e )
		{
			// Any failure, from the configuration read, the registry lookup or the start, is
			// rethrown with only its message text and without the original exception attached.
			throw new InvobrokerGatewayException(
				"The gateway could not be started. Error:" + e.getMessage() );
		}
		return;
	}	

	/**
	 * Three guards run before any remote call: no map, an unknown id, or an id mapped to null, the
	 * last of which also removes the entry; none of them throws, so a skipped stop looks the same
	 * to the caller as a completed one.
	 */
	public void stopGateway(String gatewayId) 
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways, including " + gatewayId + " are registered.");
			return;
		}
		// Is this one in the list?
		if (!gateways.containsKey(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not registered.");
			return;
		}
		// Does this gw have data?
		else if (null == gateways.get(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not properly registered and will be removed.");
			gateways.remove(gatewayId);
			return;
		}
		
		log.info("Get gateway data for " + gatewayId);
		// Stop it
		try
		{
			GWData gwData = (GWData) gateways.get(gatewayId);
			log.info("Got gateway data for " + gatewayId + " as " + gwData.toString() + " now get ref");
			ActivatableGatewayIF gw = gwData.getGatewayRef();
			log.info("Got gateway ref for " + gatewayId + " as " + gw.toString() + " now stop it");
			gw.stop();
		}
		catch (RemoteException rex)
		{
			throw new InvobrokerGatewayException(rex.getMessage());
		}
		log.info("Gw " + gatewayId + " stopped");
	}


	/**
	 * Each id is passed to stopGateway in key-set order; the first exception it throws ends the
	 * loop and later ids are not visited.
	 */
	public void stopGateways()
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways are registered so stopGateways will not proceed.");
			return;
		}
		Set gwIdSet;
		Iterator gwIds;
		String gwId = null;
		

		// Get all ids
		gwIdSet	= gateways.keySet();
		gwIds = gwIdSet.iterator();
		
		while (gwIds.hasNext())
		{
			gwId = (String) gwIds.next();
			stopGateway(gwId);
		}
	}

	/**
	 * Uses the same guards as stopGateway. On the remote path the order is shutdown, then removal
	 * from the activation registry, then removal from the map; if shutdown throws, neither removal
	 * happens and the id stays recorded in both places.
	 */
	public void shutdownGateway(String gatewayId)
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways, including " + gatewayId + " are registered.");
			return;
		}
		// Is this one in the list?
		if (!gateways.containsKey(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not registered.");
			return;
		}
		// Does this gw have data?
		else if (null == gateways.get(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not properly registered and will be removed.");
			gateways.remove(gatewayId);
			return;
		}
		
		log.info("Get gateway data for " + gatewayId);
		// Shut it down
		try
		{
			GWData gwData = (GWData) gateways.get(gatewayId);
			log.info("Got gateway data for " + gatewayId + " as " + gwData.toString() + " now get ref");
			ActivatableGatewayIF gw = gwData.getGatewayRef();
			log.info("Got gateway ref for " + gatewayId + " as " + gw.toString() + " now shut it down");
			gw.shutdown();
			log.info("Remove the gateway from the activatable registry now");
			ActivationRegistryIF ar = ActivationRegistry.getInstance();
			ar.removeGateway(gatewayId);
			log.info("Finally, remove the gateway from the local hashmap");
			gateways.remove(gatewayId);
		}
		catch (RemoteException rex)
		{
			throw new InvobrokerGatewayException(rex.getMessage());
		}
		log.info("Gw " + gatewayId + " stopped");
	}

	public void shutdownGateways()
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways are registered so shutdownGateways will not proceed.");
			return;
		}
		Set gwKeyIdSet;
		Vector gwIdSet;
		Iterator gwIds = null;
		String gwId = null;
		

		// Get all ids
		gwKeyIdSet	= gateways.keySet();
		
		// The ids are copied into a Vector first because shutdownGateway removes each entry from
		// the map, and removing from a HashMap while iterating its own key set would throw
		// ConcurrentModificationException.
		gwIdSet = new Vector(gwKeyIdSet);
		gwIds = gwIdSet.iterator();
		
		
		while (gwIds.hasNext())
		{
			gwId = (String) gwIds.next();
			shutdownGateway(gwId);
		}
		gwIds = null;
		gwIdSet.clear();
		gwIdSet = null;
	}

	/**
	 * Audits each recorded gateway in key-set order; the first exception from auditGateway stops
	 * the loop.
	 */
	public void auditGateways() 
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways are registered so auditGateways will not proceed.");
			return;
		}
		Set gwIdSet;
		Iterator gwIds;
		String gwId = null;
		

		// Get all ids
		gwIdSet	= gateways.keySet();
		gwIds = gwIdSet.iterator();
		
		while (gwIds.hasNext())
		{
			gwId = (String) gwIds.next();
			auditGateway(gwId);
		}
	}
	/**
	 * Guards match stopGateway; only a RemoteException from the remote audit call is rewrapped.
	 */
	public void auditGateway(String gatewayId) 
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways, including " + gatewayId + " are registered.");
			return;
		}
		// Is this one in the list?
		if (!gateways.containsKey(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not registered.");
			return;
		}
		// Does this gw have data?
		else if (null == gateways.get(gatewayId))
		{
			log.error("The gateways " + gatewayId + " is not properly registered and will be removed.");
			gateways.remove(gatewayId);
			return;
		}
		
		// Audit it
		log.info("Get gateway data for " + gatewayId);
		try
		{
			GWData gwData = (GWData) gateways.get(gatewayId);
			log.info("Got gateway data for " + gatewayId + " as " + gwData.toString() + " now get ref");
			ActivatableGatewayIF gw = gwData.getGatewayRef();
			log.info("Got gateway ref for " + gatewayId + " as " + gw.toString() + " now audit it");
			gw.audit();
		}
		catch (RemoteException rex)
		{
			throw new InvobrokerGatewayException(rex.getMessage());
		}
		log.info("Gw " + gatewayId + " audited");
	}
	
	/**
	 * Guards match stopGateway; refreshConfiguration is called on the remote reference only, and
	 * the GWParams held in the map are not re-read here.
	 */
	public void refreshGateway(String aGatewayId) 
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways, including " + aGatewayId + " are registered.");
			return;
		}
		// Is this one in the list?
		if (!gateways.containsKey(aGatewayId))
		{
			log.error("The gateways " + aGatewayId + " is not registered.");
			return;
		}
		// Does this gw have data?
		else if (null == gateways.get(aGatewayId))
		{
			log.error("The gateways " + aGatewayId + " is not properly registered and will be removed.");
			gateways.remove(aGatewayId);
			return;
		}
		
		// Refresh it
		log.info("Get gateway data for " + aGatewayId);
		try
		{
			GWData gwData = (GWData) gateways.get(aGatewayId);
			log.info("Got gateway data for " + aGatewayId + " as " + gwData.toString() + " now get ref");
			ActivatableGatewayIF gw = gwData.getGatewayRef();
			log.info("Got gateway ref for " + aGatewayId + " as " + gw.toString() + " now audit it");
			gw.refreshConfiguration();
		}
		catch (RemoteException rex)
		{
			throw new InvobrokerGatewayException(rex.getMessage());
		}
		log.info("Gw " + aGatewayId + " refreshed");

	}

	/**
	 * Refreshes each recorded gateway in key-set order; the first exception from refreshGateway
	 * stops the loop.
	 */
	public void refreshGateways() 
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways are registered so refreshGateways will not proceed.");
			return;
		}
		Set gwIdSet;
		Iterator gwIds;
		String gwId = null;
		

		// Get all ids
		gwIdSet	= gateways.keySet();
		gwIds = gwIdSet.iterator();
		
		while (gwIds.hasNext())
		{
			gwId = (String) gwIds.next();
			refreshGateway(gwId);
		}
	}
	
	/**
	 * Works on a copy of the map's values and pings them in that order; any exception, not just
	 * RemoteException, ends the loop and is rethrown with its message, so gateways after the
	 * failing one are not pinged.
	 */
	public void pingGateways()
		throws InvobrokerGatewayException
	{
		// Has the gateway records?
		if (null == gateways)
		{
			log.error("No gateways are registered so pingGateways will not proceed.");
			return;
		}
		Vector gws = new Vector(gateways.values());
		GWData gwData = null;
		ActivatableGatewayIF gw = null;
		try
		{
			for (int i=0; i<gws.size(); ++i)
			{
				gwData = (GWData) gws.elementAt(i);
				gw = gwData.getGatewayRef();
				gw.ping();
			}
		}
		catch (Exception ex)
		{
			throw new InvobrokerGatewayException(ex.getMessage());
		}
		finally
		{
			gws = null;
			gwData = null;
			gw = null;
		}
	}
	private void setGatewayMapFromParams(HashMap aParamsMap)
	{
		log.error("The method setGatewayMapFromParams has not yet been implemented");
	}
	private void sendGatewayCommand(String aGatewayId, String aCommand)
	{
		log.error("The method sendGatewayCommand has not yet been implemented");
	}
	/**
	 * shutdownGateway removes the map entry, so startGateway then takes its not-recorded branch
	 * and looks the gateway up in the activation registry again; an unrecorded id is only logged
	 * by shutdownGateway and startGateway still runs.
	 */
	private void restartGateway(String aGatewayId) throws InvobrokerGatewayException
	{
		try
		{
			shutdownGateway(aGatewayId);
			startGateway(aGatewayId);
		}
		catch(Exception ex)
		{
			throw new InvobrokerGatewayException(ex.getMessage());
		}
	}
	/**
	 * Both branches store aData under anId, so the call always adds or replaces the entry,
	 * creating the map first when it is null.
	 */
	private void setGatewayData(String anId, GWData aData)
	{
		if (null==gateways)
			gateways = new HashMap();
		if ( (0<gateways.size()) && 
			 (gateways.containsKey(anId)) &&
			 (null!=gateways.get(anId)) )
		{
			gateways.put(anId, aData);
		}
		else
		{
			gateways.put(anId, aData);
		}
	}
	/**
	 * An existing non-null entry keeps its gateway reference and takes the new params, where a
	 * null aParams leaves the old ones; otherwise a new GWData with a null gateway reference is
	 * stored, which retrieveGatewayState reports as having no state.
	 */
	private void setGatewayParams(String anId, GWParams aParams)
	{
		if(null==gateways)
			gateways = new HashMap();
		
		if ( (0<gateways.size()) && 
			 (gateways.containsKey(anId)) &&
			 (null!=gateways.get(anId)) )
		{
			GWData gwData = (GWData) gateways.get(anId);
			gwData.setParams(aParams);
			gateways.put(anId, gwData);
		}
		else
		{
			GWData gwData = new GWData(aParams, null);
			gateways.put(anId, gwData);
		}
	}
	private void deleteGatewayData(String anId)
	{
		log.error("The method deleteGatewayData has not yet been implemented");
	}


	/**
	 * Returns null without any remote call when the map is absent, the id is unknown, or its entry
	 * has no gateway reference; only a failing getStateName throws, with the id added to the
	 * message.
	 */
	public String retrieveGatewayState(String aGatewayId) 
		throws InvobrokerGatewayException
	{
		String gState = null;
		if (null != gateways)
		{
			GWData gwData = (GWData) gateways.get(aGatewayId);
			if ( (null != gwData) && (null != gwData.getGatewayRef()) )
			{
				try
				{
					gState = gwData.getGatewayRef().getStateName();
				}
				catch (RemoteException rex)
				{
					throw new InvobrokerGatewayException(
						"Error getting gateway state for " + aGatewayId + ": " +
						rex.getMessage() );
				}
			}
		}
		
		return gState;
	}
	
	/**
	 * Returns null rather than an empty map when nothing is recorded.
	 */
	public HashMap getGatewayStates()
	{
		HashMap gwStates = null;
		if ((null != gateways) && (!gateways.isEmpty()))
		{
			gwStates = new HashMap();
			Set ids = gateways.keySet();
			Iterator idIt = ids.iterator();
			String id = null;
			String state = null;
			while (idIt.hasNext())
			{
				id = (String) idIt.next();
				try
				{
					state = ((GWData)gateways.get(id)).getGatewayRef().getStateName();
					gwStates.put(id, state);
				}
				catch (RemoteException rex)
				{
					// A gateway whose state call fails is logged and left out, so the result can
					// hold fewer entries than the map.
					log.error( "Error getting gateway state for " + id + 
							   ": " + rex.getMessage() );
				}
			}
		}
		return gwStates;
	}
	
}
