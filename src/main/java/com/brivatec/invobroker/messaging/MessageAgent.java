package com.brivatec.invobroker.messaging;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Centralized access to messages for Gateways within the Invobroker environment.
 * 
 * Representing an in-memory repository for Gateway messages and associated
 * access a set of methods to query and manipulate messages for Gateways have been defined. 
 * 
 *
 */
public class MessageAgent {
	
	/**
	 * Created lazily by getInstance. The message maps are static, so every caller shares one
	 * store.
	 */
	private static MessageAgent messageAgent = null;
	
	// Hold all existing messages keyed by gateway id
	private static HashMap liveMessages = null;
	
	// Hold all messages 'viewed' previously without being deleted,
	// keyed by gateway id.
	private static HashMap viewedMessages = null;

	/**
	 * Get all the messages for the gateway with the given id.
	 * 
	 * @param anId  The id of the gateway for which to get the messages.
	 * @param deleteMessages A flag indicating if the messages are to be deleted from the agent.
	 * @return A vector of messages (as strings) for the gateway.
	 * @throws an exception if there are problems getting the messages for the gateway.-
	 */
	public synchronized Vector getMessagesForGateway(String anId, boolean deleteMessages) throws Exception {
		
		// Stays null when there is no store or no entry for the id. The caller never gets an empty
		// vector.
		Vector messages = null;
		
		if (null != liveMessages) {
			if (liveMessages.containsKey(anId)) {
				// Every read moves the messages out of liveMessages. A second call for the same id
				// returns null until addMessage adds more. With deleteMessages false they are kept
				// in viewedMessages instead of being dropped.
				messages = (Vector) liveMessages.get(anId);
				// Remove the messages from the liveMessages
				liveMessages.remove(anId);
				if (!deleteMessages) {
					// Add to the viewedMessages
					addViewedMessages(anId, messages);
				}
			}
		}
		return messages;
	}
	
	/**
	 * Get all the messages for gateways associated with the solution
	 * with the given id.
	 * 
	 * @param anId  The id of the solution for which to get the messages.
	 * @param deleteMessages A flag indicating if the messages are to be deleted from the agent.
	 * @param aLogName The logname to use to log with.
	 * @return A vector of messages (as strings) for the gateways.
	 * @throws an exception if there are problems getting the messages for the gateway.-
	 */
	public synchronized Vector getMessagesForSolution(String anId, boolean deleteMessages, String aLogName) 
		throws Exception {
		
		Vector messages = null;
		
		Vector gatewayIds = null;
		try {
			// Any failure while resolving the solution's gateway ids is logged under aLogName. It
			// is then rethrown as a plain Exception carrying only the original message text.
			SolutionParams solParams = ConfigurationManager.getSolutionConfigData(anId, aLogName);
			gatewayIds = solParams.getAllGatewayIds();
			solParams = null;
		} catch (Exception ex) {
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("Could not retrieve messages for Solution:"+anId+" Exception retrieving gateway ids for solution. Ex="+
					ex.getMessage());
			throw new Exception("Could not retrieve messages for Solution:"+anId+" Exception retrieving gateway ids for solution. Ex="+
					ex.getMessage());
		}
		// Returns null when the solution has no gateways or no gateway has pending messages.
		if (null != gatewayIds && null != liveMessages) {
			String gatewayId = null;
			Vector gatewayMessages = null;
			for (int i=0; i<gatewayIds.size(); i++) {
				gatewayId = (String) gatewayIds.get(i);
				
				// Messages are appended in the order of the solution's gateway ids.
				gatewayMessages = getMessagesForGateway (gatewayId, true);
				if (null != gatewayMessages) {
					// Add the gateway messages to the overall vector
					if (null == messages) {
						// Created only when some gateway has messages, so the result stays null
						// otherwise.
						messages = new Vector();
					}
					messages.addAll(gatewayMessages);
					
					// Remove the messages from the liveMessages
					liveMessages.remove(gatewayId);
					
					if (!deleteMessages) {
						// Add to the viewedMessages
						addViewedMessages(gatewayId, gatewayMessages);
					}
				}
				gatewayMessages = null;
			}
		}
		return messages;
	}
	
	/**
	 * Get all the messages for gateways associated with the solution
	 * with the given id. The messages and gatewayid's are returned in a hashmap
	 * 
	 * @param anId  The id of the solution for which to get the messages.
	 * @param deleteMessages A flag indicating if the messages are to be deleted from the agent.
	 * @param aLogName The logname to use to log with.
	 * @return A hashmap of messages (as strings) for the gateways, keyed by gateway id
	 * @throws an exception if there are problems getting the messages for the gateway.-
	 */
	public synchronized HashMap getGatewayMessagesForSolution(String anId, boolean deleteMessages, String aLogName) 
		throws Exception {
		
		HashMap idMessages = null;
		
		Vector gatewayIds = null;
		try {
			SolutionParams solParams = ConfigurationManager.getSolutionConfigData(anId, aLogName);
			gatewayIds = solParams.getAllGatewayIds();
			solParams = null;
		} catch (Exception ex) {
			Logger log = InvobrokerLogger.getExistingLogger(aLogName);
			log.error("Could not retrieve messages for Solution:"+anId+" Exception retrieving gateway ids for solution. Ex="+
					ex.getMessage());
			throw new Exception("Could not retrieve messages for Solution:"+anId+" Exception retrieving gateway ids for solution. Ex="+
					ex.getMessage());
		}
		if (null != gatewayIds && null != liveMessages) {
			String gatewayId = null;
			Vector gatewayMessages = null;
			for (int i=0; i<gatewayIds.size(); i++) {
				gatewayId = (String) gatewayIds.get(i);
				
				// Get Messages for Gateway
				if (null != liveMessages) {
					if (liveMessages.containsKey(gatewayId)) {
						gatewayMessages = (Vector) liveMessages.get(gatewayId);

						// Add the gateway messages to the overall map
						if (null == idMessages) {
							idMessages = new HashMap();
						}
						// The value is the same Vector that goes into viewedMessages when messages
						// are kept. It is not a copy.
						idMessages.put(gatewayId, gatewayMessages);
						
						// Remove the messages from the liveMessages
						liveMessages.remove(gatewayId);
						
						if (!deleteMessages) {
							// Add to the viewedMessages
							addViewedMessages(gatewayId, gatewayMessages);
						}
					}
				}
				gatewayMessages = null;
			}
		}
		return idMessages;
	}
	
	/**
	 * Add the given message to the gateway with the given id.
	 * 
	 * @param anId  The id of the gateway to add the message for.
	 * @param aMessage The message to add.
	 * @throws an exception if there are problems adding the message for the gateway.-
	 */
	public synchronized void addMessage(String anId, String aMessage) throws Exception {
		
		// The store is created on the first message, so the getters treat a null map as "no
		// messages".
		if (null == liveMessages) {
			liveMessages = new HashMap();
		}
		// Add the message
		if (liveMessages.containsKey(anId)) {
			// Appends in place, so a vector already returned to a caller is not affected once it
			// has been removed from the map.
			Vector existing = (Vector) liveMessages.get(anId);
			existing.add(aMessage);
			liveMessages.put(anId, existing);
		} else {
			// Create vector for messages
			Vector msgs = new Vector();
			msgs.add(aMessage);
			liveMessages.put(anId, msgs);
		}
	}
	
	/**
	 * Singleton access to the MessageAgent.
	 * 
	 * @return The MessageAgent.
	 */
	public static synchronized MessageAgent getInstance() {
		if (null == messageAgent) {
			messageAgent = new MessageAgent();
		}
		return messageAgent;
	}

	//***********************************************************
	// Synchronized methods
	//***********************************************************
	private synchronized void addViewedMessages(String anId, Vector messages) {
		if (null == viewedMessages) {
			viewedMessages = new HashMap();
		}
		// The first viewing stores the vector itself. Later viewings append to it, so repeated
		// reads with deleteMessages false accumulate per gateway.
		if (!viewedMessages.containsKey(anId)) {
			viewedMessages.put(anId, messages);
		} else {
			Vector existing = (Vector) viewedMessages.get(anId);
			existing.addAll(messages);
			viewedMessages.put(anId, existing);
		}
	}
	
	
	//***********************************************************
	// Private constructor for singleton
	//***********************************************************
	private MessageAgent() {
	}
}
