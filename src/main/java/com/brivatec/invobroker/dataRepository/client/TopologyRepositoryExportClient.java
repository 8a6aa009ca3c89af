package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.utils.RepositoryListenerManager;
import com.brivatec.log.InvobrokerLogger;

import java.util.Vector;

import org.apache.log4j.Logger;

/** 
 * Client class for the topology repository operations used by the repository exporter. As the repository exporter needs to be able to find changes
 * to all the values it needs to export, thus this client keeps hold of the listeners registered so that at the end the registered listeners 
 * can be removed.
 */
public class TopologyRepositoryExportClient extends BaseRepositoryClient{
	
	/**
	 * Held by reference, not copied. The three search methods call size() on it without a null
	 * check, so it must be non-null for them; registerListeners does check for null.
	 */
	private Vector topologyLocations=null;
	private String id=null;
	private Vector repositoryListeners=null;
	private Vector changedElements=null;
	private boolean hasUpdatedEntries=false;
	
	/**
	 * Constructor for the class which taken an id for the client and the list of topology repository locations
	 * 
	 * @param anId
	 * @param aTopologyLocations
	 */
    public TopologyRepositoryExportClient(String anId, Vector aTopologyLocations){
    	setId(anId);
		setTopologyLocations(aTopologyLocations);
	}
	

	/**
	 * This method returns all the network element entries defined in all known topology repository locations using a hierarchal search
	 * 
	 * @return - Vector, or null when no entries were found
	 */
	public Vector hierarchalSearchForAllDetails(String aLogName) {
		Vector elementDetails=null;
		String location=null;
		Vector locationElements=null;
		// Locations are searched in list order, so the result keeps their entries grouped by
		// location in that order.
		for(int i=0; i<topologyLocations.size(); i++){
			location=(String)topologyLocations.get(i);
			locationElements=super.hierarchalSearchForAllDetails(location,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
			Logger aLog=InvobrokerLogger.getExistingLogger(aLogName);
			// A location with no entries is only logged. The result stays null unless at least one
			// location returned entries.
			if(null==locationElements || locationElements.isEmpty()){
				aLog.info("No network elements were found after an hierarchal search under the location:"+location);
			}else{
				if(null==elementDetails){
					elementDetails=new Vector();
				}
				elementDetails.addAll(locationElements);		
			}
			// The logger is looked up again on each pass of the loop.
			aLog=null;
		}
		return elementDetails;
	}
	
	
	
	/**
	 * This method returns all the network element entry names defined in all known topology repository locations 
	 * 
	 * @return - Vector
	 */
	public Vector searchForAllElementNames(String aLogName){
		Vector elementNames=null;
		String location=null;
		Vector locationElements=null;
		for(int i=0; i<topologyLocations.size(); i++){
			location=(String)topologyLocations.get(i);
			// Unlike hierarchalSearchForAllDetails, this returns an empty Vector rather than null
			// when locations exist but none has entries. It returns null only when there are no
			// locations.
			locationElements=super.searchForAllNamesAbsolute(location,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
			if(null==elementNames){
				elementNames=new Vector();
			}
			if(null!=locationElements){
				elementNames.addAll(locationElements);
			}
		}
		return elementNames;
	}
	
	
	/**
	 * This method returns all the network element entry details defined in all known topology repository locations 
	 * 
	 * @return - Vector
	 */
	public Vector searchForAllElementDetails(String aLogName){
		Vector elementDetails=null;
		String location=null;
		Vector locationElements=null;
		for(int i=0; i<topologyLocations.size(); i++){
			location=(String)topologyLocations.get(i);
			locationElements=super.searchForAllDetails(location,ClientNameGenerator.getTopologyElementSearchPattern(),aLogName);
			if(null==elementDetails){
				elementDetails=new Vector();
			}
			if(null!=locationElements){
				elementDetails.addAll(locationElements);
			}
		}
		return elementDetails;
	}
   
	/** 
	 * Method which attempts to register listeners for all the topology locations. This means that subsequent changes to the locations will be sent
	 * to the Invobroker instance as events.
	 * @param aLogName
	 */
	public void registerListeners(String aLogName){
    	if(null!=topologyLocations && !topologyLocations.isEmpty()){
	    	RepositoryListenerManager rlm=RepositoryListenerManager.getRepositoryListenerManager();
	    	// The returned listeners are kept so that removeListeners can deregister exactly these
	    	// ones later.
	    	repositoryListeners=rlm.registerListenersForLocations(id, topologyLocations, aLogName);
	    }
    }
	
	/** 
	 * Method which attempts to remove any registered listeners for the topology locations. This means that subsequent changes to the locations will 
	 * not be sent to the Invobroker instance as events.
	 * @param aLogName
	 */
	public void removeListeners(String aLogName){
		if(null!=repositoryListeners && 0<repositoryListeners.size()){
			RepositoryListenerManager rlm=RepositoryListenerManager.getRepositoryListenerManager();
			Object listener=null;
			for(int i=0;i<repositoryListeners.size();i++){
				listener=repositoryListeners.get(i);
				rlm.removeRepositoryListener(listener, aLogName);
			}
			// Clearing and nulling the field makes a second call a no-op and lets
			// registerListeners start afresh.
			repositoryListeners.clear();
			repositoryListeners=null;
		}
	}
	
	
	/**
	 * When the topology client receives a listener event from an external repository location it will call this method so that information about
	 * the changed entries can be recorded within the client. This allows the client to know if any details have actually changed.
	 * 
	 * @param anElementName - the name of the entry that has received the update
	 */
	public void addChangedElement(String anElementName){
		// The list is created even when the name is then rejected.
		if(null==changedElements){
			changedElements=new Vector();
		}
		// Null and empty names are ignored. Names are trimmed before the duplicate check, so "
		// ne1" and "ne1" are recorded once.
		if(null!=anElementName && !"".equals(anElementName)){
			String addName=anElementName.trim();
		    if(!changedElements.contains(addName)){
		    	changedElements.add(addName);
		    	// The flag only ever goes from false to true here. clearChangedElements is the
		    	// only place that resets it.
		    	this.hasUpdatedEntries=true;
		    }
		}
	}
	
	/**
	 * Method that allows the changed elements record within the repository to be cleared
	 */
	public void clearChangedElements(){
		if(null!=changedElements){
			changedElements.clear();
			changedElements=null;
		}
		// Reset even when no list was ever created, so the flag always agrees with an empty
		// record.
		this.hasUpdatedEntries=false;
	}
	
	/**
	 * Method to allow the boolean value of hasUpdatedEntries to be checked on the client
	 * 
	 * @return - boolean: true when the client has information about a listener being notified of an update. false otherwise.
	 */
	public boolean hasUpdatedEntries(){
		return hasUpdatedEntries;
	}
	
	
	/**
	 * Returns the topology repository locations known to this client
	 * 
	 * @return - Vector
	 */
	public Vector getTopologyLocations(){
		return topologyLocations;
	}
	
	
	private void setTopologyLocations(Vector aLocation){
		this.topologyLocations=aLocation;
	}
	
	private void setId(String anId){
		this.id=anId;
	}
}
