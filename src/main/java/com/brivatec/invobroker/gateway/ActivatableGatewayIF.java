package com.brivatec.invobroker.gateway;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.Observable;

/**
 * Interface specifying all the RMI callable operations that a gateway must implement.
 *
 * @see java.rmi.Remote
 * @see java.util.Observable
 */
public interface ActivatableGatewayIF extends Remote {

    /**
     * The start method for this gateway instance
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void start() throws RemoteException;

    /**
     * This RMI callable method stops the gateway instance.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void stop() throws RemoteException;

    /**
     * This RMI callable method refreshes the configuration in this gateway instance.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void refreshConfiguration() throws RemoteException;

    /**
     * This RMI callable method shuts down this gateway instance.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void shutdown() throws RemoteException;

    /**
     * This RMI callable method audits this gateway instance externally.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void audit() throws RemoteException;

    /**
     * This RMI callable method upgrades this gateway instance externally.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void upgrade() throws RemoteException;

    /**
     * This RMI callable method pings this gateway instance externally.
     *
     * @throws RemoteException - standard signature for remote methods
     */
    public void ping() throws RemoteException;

    /**
     * This RMI callable method allows the sending of generalised system messages to this gateway instance.
     *
     * @param anId      The identity of the message
     * @param aMessage The content of the message
     * @return int The integer result of the message processing
     * @throws RemoteException - standard signature for remote methods
     */
    public int sendSystemMessage(String anId, String aMessage) throws RemoteException;

    /**
     * This RMI callable method returns the name of the state of this entity.
     *
     * @return String the name of the current state
     * @throws java.rmi.RemoteException The standard method signature that MUST be used to indicate that an instance is
     * potentially accessible remotely.
     */
    public String getStateName() throws RemoteException;

    /**
     * This RMI callable method returns activation id.
     *
     * @return ActivationID
     * @throws RemoteException - standard signature for remote methods
     */
    public ActivationID getActivationId() throws RemoteException;

    /**
     * Returns the gateway as an Observable.
     *
     * @return Observable The first class Observable instance the gateway reference in this instance
     * points to.
     * @throws java.rmi.RemoteException The standard method signature that MUST be used to
     * indicate that an instance is potentially accessible remotely.
     */
    public Observable getGatewayObservableRef() throws RemoteException;
}
