package com.brivatec.invobroker.activationRegistry.exception;

/**
 * 
 * Activation Registry Create Exception.
 * 
 */
public class ActivationRegistryCreateException extends Exception
{
    /**
     * Constructor.
     * @param aMsg The message for the exception.
     */
    public ActivationRegistryCreateException(String aMsg)
    {
        // Only the message is kept; no cause is chained to this exception.
        super(aMsg);
    }

}
