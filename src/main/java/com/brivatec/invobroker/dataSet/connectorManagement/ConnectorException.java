package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.ImsException;

/**
 * Thrown by a connector that cannot get or put the data of its data set.
 */
public class ConnectorException extends ImsException
{
    private static final long serialVersionUID = 1L;

    public ConnectorException(String aMessage)
    {
        super(aMessage);
    }

    public ConnectorException(Exception aCause)
    {
        super(aCause);
    }
}
