/*
 * Checked exception that stores its own message and returns it from getMessage; the no-argument
 * constructor leaves the message null.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow.net;

public class IllegalAddress extends Exception
{
	protected String message;
	
	protected IllegalAddress()
	{
		super();
	}

	
	public IllegalAddress(String m)
	{
		super();
		message=m;
	}
	
	public String getMessage()
	{
		return message;
	}


}
