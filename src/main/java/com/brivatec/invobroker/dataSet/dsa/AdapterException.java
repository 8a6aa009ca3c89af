package com.brivatec.invobroker.dataSet.dsa;

import com.brivatec.invobroker.ImsException;

/**
 * Thrown by a data set adapter that cannot convert or store the data of its data set.
 */
public class AdapterException extends ImsException
{
    private static final long serialVersionUID = 1L;

    public AdapterException(Exception aCause)
    {
        super(aCause);
    }
}
