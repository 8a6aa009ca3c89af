/*
 * Registers JNDI naming listeners on repository locations for a managed device and later removes
 * them, with each listener passing add, remove and change events to the device's topology export
 * client. registerListenersForLocations borrows a connection from ConnectionManager, looks up each
 * location as an EventContext, attaches one RepositoryLocationListener with subtree scope and
 * stores that context in the listener. removeRepositoryListener detaches a listener, preferring
 * the context stored at registration. Both methods retry a lookup up to the MAXRECONNECTIONS
 * setting on communication or service-unavailable errors and stop on other NamingExceptions. The
 * class is reached only through its lazily created single instance.
 */
package com.brivatec.invobroker.dataRepository.utils;

import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.TopologyRepositoryExportClient;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.connectionManagement.ConnectionManager;
import com.brivatec.log.InvobrokerLogger;

import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import org.apache.log4j.Logger;

public class RepositoryListenerManager {
	
	private static RepositoryListenerManager rlm = null; 

	private RepositoryListenerManager(){
		//EXISTS TO DEFEAT INSTANTIATION
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static RepositoryListenerManager getRepositoryListenerManager(){
		if (null == rlm){
			rlm = new RepositoryListenerManager();
		}
		return rlm;
	}
	
	
	
	
	/**
	 * Tries one registration per location string and returns a Vector holding only the listeners
	 * that were attached. It returns null, not an empty Vector, when the input is null or empty or
	 * when no registration succeeded. A failure on one location is logged and the loop moves on to
	 * the next.
	 */
	public Vector registerListenersForLocations(String anId, Vector aLocations, String aLogName){

		Logger log = InvobrokerLogger.getExistingLogger(aLogName);

		RepositoryLocationListener locListener = null;
		String location = null;
		Vector listeners = null;
		
		if (null != aLocations && !aLocations.isEmpty()){
			for (int i=0; i < aLocations.size(); i++){
				try{
					// Elements must be Strings; any other type throws ClassCastException, which
					// the outer catch logs before the next location is tried.
					location = (String)aLocations.get(i);
					
					//CREATE A LISTENER FOR THIS LOCATION; IT IS REGISTERED WITH SUBTREE SCOPE
					log.info("Managed Device " + anId + " creating listener for Repository location " + location);

					
					locListener = new RepositoryLocationListener(anId, location, log);
					
					// A configured value of -1 is replaced by a default of 3 attempts; any other
					// value is used as is.
					int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS");
					if (-1 == maxReconnections){
						maxReconnections = 3;
					}
					
					ConnectionManager cm = ConnectionManager.getInstance();
					// A connection is borrowed for each location and handed back in the finally
					// block of each attempt.
					DirContext reposConnection = cm.getRepositoryConnection(1000L, aLogName);
					
					EventContext ectx = null;
					
					// With zero or a negative count the retry loop never runs, so the connection
					// is returned here and nothing is registered for this location.
					if (maxReconnections <= 0){
						cm.returnRespoitoryConnection(reposConnection, aLogName);
					}
					boolean reconnect = true;
					// Example: with the default of 3, two CommunicationExceptions followed by a
					// successful lookup register the listener on the third pass. Three
					// communication failures in a row leave the location unregistered with only
					// warnings logged.
					for (int j=0; j < maxReconnections && reconnect; j++){
						try{
							// The first lookup checks that the location exists; once it returns,
							// retrying ends even when the result is null, and a null result
							// registers nothing.
							Object o = reposConnection.lookup(location);
							reconnect = false;
							
							if (null != o){
								//GET THE EVENT CONTEXT FOR THE 'CONNECTION' 
								ectx = (EventContext) reposConnection.lookup(location);
								
								if (null == ectx){
									log.error("Reference to EVENT CONTEXT is null - critical, Unable to register Repository Listener for Repository location " + location);						
								}
								else{
									// The empty name targets the looked-up context itself, and
									// SUBTREE_SCOPE delivers events for it and every entry below
									// it.
									ectx.addNamingListener("", EventContext.SUBTREE_SCOPE, locListener);
									// The stored context lets removeRepositoryListener detach from
									// the same context the listener was added to.
									locListener.eventContext = ectx;

									// The Vector is created lazily, which is why the result stays
									// null until the first success.
									if(null == listeners){
										listeners = new Vector();
									}
									listeners.add(locListener);
								}
								o = null;
							}
						}catch (CommunicationException cEx){
							// These two subclasses of NamingException must be caught before the
							// general NamingException so that they keep reconnect true and lead to
							// another attempt.
							log.warn("RepositoryListenerManager.resgisterListenersForLocations: Comms Exception...retry:" + cEx.getExplanation());
						}catch (ServiceUnavailableException suEx){
							log.warn("RepositoryListenerManager.resgisterListenersForLocations: Service unavailable Exception...retry:" + suEx.getExplanation());
						} catch (NamingException nEx){
							// Any other naming error is final for this location.
							reconnect = false;
							log.error("RepositoryListenerManager.resgisterListenersForLocations: NamingException caught:" + nEx.getMessage());
						}finally {
							cm.returnRespoitoryConnection(reposConnection, aLogName);
							if(!reconnect){
								reposConnection = null;
								ectx = null;
								cm = null;
							}
						}
					}	
				}catch (Throwable t){
					// Catches anything thrown outside the retry loop's own handlers, such as a
					// cast failure, so the remaining locations are still processed.
					log.error("Unable to register Repository Listener for Repository branch " + location + ". Changes in this branch will not be detected", t);
				}
			}
		}
		else{
			log.warn("There are no Repository branches specified to monitor for Managed Device " + anId);
		}
		
		location = null;
		locListener = null;

		return listeners;
	}
	
	
	/**
	 * aListener must be a RepositoryLocationListener, as found in the Vector returned by
	 * registerListenersForLocations; any other object throws ClassCastException here, before any
	 * retry handling.
	 */
	public void removeRepositoryListener(Object aListener, String aLogName){
		Logger log = InvobrokerLogger.getExistingLogger(aLogName);

		RepositoryLocationListener listener = (RepositoryLocationListener)aListener;
		
		log.info("Removing listener " + listener.getListenerId() + " with location:" + listener.getLocation());

		int maxReconnections = ConfigurationManager.getConfigFileIntValue("MAXRECONNECTIONS");
		if (-1 == maxReconnections){
			maxReconnections = 3;
		}
		
		ConnectionManager cm = ConnectionManager.getInstance();
		DirContext reposConnection = cm.getRepositoryConnection(1000L, aLogName);
		
		EventContext ectx = null;
		
		if (maxReconnections <= 0){
			cm.returnRespoitoryConnection(reposConnection, aLogName);
		}
		boolean reconnect = true;
		// Same retry rules as registration: communication and service-unavailable errors retry,
		// other naming errors stop.
		for (int j=0; j < maxReconnections && reconnect; j++){
			try{
				Object o = reposConnection.lookup(listener.getLocation());
				
				// Set before the context lookup, so a failure after this point ends the loop
				// instead of retrying.
				reconnect = false;
				
				if (null != o){
					//GET THE EVENT CONTEXT FOR THE 'CONNECTION' 
					ectx = (EventContext) reposConnection.lookup(listener.getLocation());
					
					if (null == ectx){
						log.error("Reference to EVENT CONTEXT is null - critical, Unable to remove Repository Listener: " + listener.getListenerId());						
					}
					else{
						// The context saved at registration is used when present; otherwise the
						// context just looked up is used.
						log.debug("Removing listener :" + listener.getListenerId());
						(null != listener.eventContext ? listener.eventContext : ectx).removeNamingListener(listener);
					}
					o = null;
				}
	        }catch (CommunicationException cEx){
				log.warn("RepositoryListenerManager.removeRepositoryListener: Comms Exception...retry:" + cEx.getExplanation());
			}catch (ServiceUnavailableException suEx){
				log.warn("RepositoryListenerManager.removeRepositoryListener: Service unavailable Exception...retry:" + suEx.getExplanation());
			} catch (NamingException nEx){
				reconnect = false;				
				log.error("RepositoryListenerManager.removeRepositoryListener: NamingException caught:" + nEx.getMessage());
			} catch (Throwable t){
				// Other errors are logged without touching reconnect: one thrown by the first
				// lookup leads to another attempt, one thrown after it ends the loop.
				log.error("RepositoryListenerManager.removeRepositoryListener: Throwable caught:", t);
			}finally {
				cm.returnRespoitoryConnection(reposConnection, aLogName);
				if(!reconnect){
					reposConnection = null;
					ectx = null;
					cm = null;
				}
			}
		}
	}

	/**************************************************************************
	 *
	 *   CLASS TO IMPLEMENT NAMESPACECHANGELISTENER
	 *
	 **************************************************************************/
	public class RepositoryLocationListener implements NamespaceChangeListener, ObjectChangeListener{

		/**
		 * Device id and location identify the listener in logs; eventContext is written by the
		 * enclosing class after registration and read on removal.
		 */
		private String deviceId = null;
		private String location = null;
		private EventContext eventContext = null;
		
		private Logger log = null;

		public RepositoryLocationListener(String aDeviceId,
				String aLocation,
				Logger aLog)
		{
			super();
			deviceId = aDeviceId;
			location = aLocation;
			log = aLog;
			// The fields are assigned before this line so the logged id includes them.
			log.info("RepositoryLocationListener["+getListenerId()+"] created for device ["+deviceId+"]....");
		}
		
		/**
		 * Records the new entry as the name followed by a comma and the full name of the context
		 * that raised the event; for example, name "cn=a" under context "ou=b" gives "cn=a,ou=b".
		 */
		public void objectAdded(NamingEvent evt) {
			String whatsChanged = evt.getNewBinding().getName();
			// Events with a null or empty name are ignored.
			if (null != whatsChanged && !"".equals(whatsChanged)){
				//STORE CHANGE INFORMATION SO THAT IT CAN BE PROCESSED BY THE TOPOLOGY REPOSITORY EXPORT CLIENT
				TopologyRepositoryExportClient trec = null;
				try{
					trec = RepositoryClientManager.getTopologyRepositoryExportClient(this.deviceId, log.getName());
					trec.addChangedElement(whatsChanged+","+evt.getEventContext().getNameInNamespace());
				}catch(Throwable t){
					// Any error is logged and not rethrown, so this change is simply not recorded.
					log.error("Error retrieving event info on change:"+t);
				}finally{
					trec = null;
				}
			}
		}

		/**
		 * Same recording as objectAdded, with the name taken from the removed binding.
		 */
		public void objectRemoved(NamingEvent evt) {
			//A REMOVAL EVENT CARRIES ONLY THE OLD BINDING
			String whatsChanged = evt.getOldBinding().getName(); 
			if (null != whatsChanged && !"".equals(whatsChanged)){
				 //STORE CHANGE INFORMATION SO THAT IT CAN BE PROCESSED BY THE TOPOLOGY REPOSITORY EXPORT CLIENT
				TopologyRepositoryExportClient trec = null;
				try{
					trec = RepositoryClientManager.getTopologyRepositoryExportClient(this.deviceId, log.getName());
					trec.addChangedElement(whatsChanged+","+evt.getEventContext().getNameInNamespace());
				}catch(Throwable t){
					log.error("Error retrieving event info on change:"+t);
				}finally{
					trec = null;
				}
			}
		}

		/**
		 * Only logs; no change is recorded for a rename.
		 */
		public void objectRenamed(NamingEvent evt) {
			log.debug("RepositoryLocationListener [" + getListenerId() + "] notified of RENAME but no action will be taken as it is already covered by a MODIFY notification.");
		}

		/**
		 * Same recording as objectAdded, for a modified entry.
		 */
		public void objectChanged(NamingEvent evt) {
			String whatsChanged = evt.getNewBinding().getName();
			if (null != whatsChanged && !"".equals(whatsChanged)){
				 //STORE CHANGE INFORMATION SO THAT IT CAN BE PROCESSED BY THE TOPOLOGY REPOSITORY EXPORT CLIENT
				TopologyRepositoryExportClient trec = null;
				try{
					trec = RepositoryClientManager.getTopologyRepositoryExportClient(this.deviceId, log.getName());
					trec.addChangedElement(whatsChanged+","+evt.getEventContext().getNameInNamespace());
				}catch(Throwable t){
					log.error("Error retrieving event info on change:"+t);
				}finally{
					trec = null;
				}
			}
		}

		/**
		 * Only logs; the warnings name the two connection-level exceptions, but no listener is
		 * removed or reconnected here.
		 */
		public void namingExceptionThrown(NamingExceptionEvent evt) {
			log.debug("RepositoryLocationListener caught NamingExceptionEvent: " + evt + " with exception:" + evt.getException());
			
			if(evt.getException() instanceof CommunicationException){
				log.warn("RepositoryLocationListener caught CommunicationException. Disconnecting.");
			}else if(evt.getException() instanceof ServiceUnavailableException){
				log.warn("RepositoryLocationListener caught ServiceUnavailableException. Disconnecting.");
			}
		}
		
		/**
		 * Example: device "D1" and location "ou=x" give "RepositoryLocationListener-D1-ou=x".
		 */
		public String getListenerId(){
			return "RepositoryLocationListener-" + this.deviceId + "-" + this.location;
		}
		
		public String getLocation(){
			return this.location;
		}
	}
}
