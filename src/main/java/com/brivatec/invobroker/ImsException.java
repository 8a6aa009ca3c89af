package com.brivatec.invobroker;

/**
 * The checked exception of the system manager, its agents and controllers; every ImsManagerIF
 * method declares it, so it travels to the RMI clients.
 */
public class ImsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ImsException(String aMessage)
    {
        super(aMessage);
    }

    public ImsException(Throwable aCause)
    {
        super(aCause);
    }

    public ImsException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }
}
