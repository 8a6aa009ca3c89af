package com.brivatec.invobroker.dataRepository.configurationManagement.exception;

import com.brivatec.invobroker.ImsException;

/**
 * Thrown when an agent, controller or data set cannot locate its configuration in the
 * repository, or cannot register its management bean during init.
 */
public class ConfigurationException extends ImsException
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(Throwable aCause)
    {
        super(aCause);
    }

    public ConfigurationException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }
}
