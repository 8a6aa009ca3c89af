package com.brivatec.invobroker.activationRegistry;

/**
 * <pre>
 * Remote interface of the Activation Registry, which manages the activatable gateways of the system.
 * </pre>
 */
public interface ActivationRegistryIF extends java.rmi.Remote
{

	/** 
	 * Adds the gateways known for this system.
	 * @return boolean
	 * @throws java.rmi.RemoteException
	 */
	public boolean addGateways() throws java.rmi.RemoteException;

	/**
	 * Add a gateway with the given id to the list of known gateways for this system.
	 *
	 * @param aGatewayId is the gateway id
	 * @return boolean
	 * @throws java.rmi.RemoteException
	 */
	public boolean addGateway(String aGatewayId) throws java.rmi.RemoteException;

	/**
	 * Remove the gateway with the given id.
	 *
	 * @param aGatewayId
	 * @throws java.rmi.RemoteException
	 */
	public void removeGateway(String aGatewayId) throws java.rmi.RemoteException;

	/**
	 * Remove all entries from the list of known gateways.
	 *
	 * @return boolean
	 * @throws java.rmi.RemoteException
	 */
	public boolean removeGateways() throws java.rmi.RemoteException;
}
