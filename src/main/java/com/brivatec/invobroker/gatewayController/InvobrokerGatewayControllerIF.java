package com.brivatec.invobroker.gatewayController;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;

import java.util.HashMap;

/**
 * In InvobrokerGatewayController, calls naming an unregistered gateway log an error and return
 * normally. RemoteExceptions from a gateway become InvobrokerGatewayException carrying only the
 * message text. The bulk operations stop at the first exception. getGatewayStates returns null
 * rather than an empty map when no gateways are registered, so callers must check before
 * iterating.
 */
public interface InvobrokerGatewayControllerIF
{
	/**
	 * Starts all configured gateways
	 */
	void startGateways(boolean restart);

	/**
	 * Pings each of the registered gateways.
	 * @exception if ping fails
	 */	
	void pingGateways()
	throws InvobrokerGatewayException; 
	
	/**
	 * The named gateway is started.
	 * @param aGatewayId the symbolic name of the gateway to be started
	 * @exception if start failed or not bound for any reason
	 */
	void startGateway(String aGatewayId) throws InvobrokerGatewayException;

	/**
	 * The gateway specified is stopped.
	 * @param gatewayId the id of the gateway to be stopped
	 * @throws InvobrokerGatewayException
	 */
	void stopGateway(String gatewayId) throws InvobrokerGatewayException;

	/**
	 * The gateway specified is shutdown. This removes the gateway from
	 * the activation registry and removes it from this class's data.
	 * 
	 * @param gatewayId the id of the gateway to shutdown
	 * @throws InvobrokerGatewayException
	 */
	void shutdownGateway(String gatewayId) throws InvobrokerGatewayException;

	/**
	 * Calls a full configuration audit on the gateway specified.
	 * 
	 * @param gatewayId the id of the gateway to audit
	 * @throws InvobrokerGatewayException
	 */
	void auditGateway(String gatewayId) throws InvobrokerGatewayException;

	/**
	 * Stops all gateways started by this Invobroker.
	 * 
	 * @throws InvobrokerGatewayException
	 */
	void stopGateways() throws InvobrokerGatewayException;
	
	/**
	 * Shuts down all gateways started by this Invobroker.
	 * 
	 */
	void shutdownGateways() throws InvobrokerGatewayException;
	
	/**
	 * Full audit on all gateways started by Invobroker
	 * 
	 * @throws InvobrokerGatewayException
	 */
	void auditGateways() throws InvobrokerGatewayException;
	
	/**
	 * Refreshes the gateway's configuration.
	 * @param aGatewayId name of gateway to refresh
	 * @throws InvobrokerGatewayException
	 */
	void refreshGateway(String aGatewayId) throws InvobrokerGatewayException;
	
	/**
	 * Refreshes the configuration of all gateways.
	 * @throws InvobrokerGatewayException
	 */
	void refreshGateways() throws InvobrokerGatewayException;
	
	/**
	 * Returns the state names of the registered gateways, keyed by
	 * gateway id.
	 */
	HashMap getGatewayStates();
}
