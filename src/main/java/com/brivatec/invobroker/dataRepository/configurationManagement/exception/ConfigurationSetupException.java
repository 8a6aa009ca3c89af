package com.brivatec.invobroker.dataRepository.configurationManagement.exception;

/**
 * An exception thrown when the configuration manager is
 * unable to retrieve the Configuration information from the
 * Broker.
 */
public class ConfigurationSetupException extends Exception
{
    /**
     * Constructs a <code>ConfigurationSetupException</code> with an
     * explanation.
     *
     *@param aMessage is a retrieval error message.
     */
    public ConfigurationSetupException(String aMessage)
    {
        // Message-only form, for failures with no underlying exception to carry.
        super(aMessage);
    }
    /**
     * Constructs a <code>ConfigurationSetupException</code> with an
     * exception.
     *
     *@param anException is an existing exception.
     */
    public ConfigurationSetupException(Exception anException)
    {
        // Keeps the given exception as the cause, so its stack trace stays available.
        super(anException);
    }
}
