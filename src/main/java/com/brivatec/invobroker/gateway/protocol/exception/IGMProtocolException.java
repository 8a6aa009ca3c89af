package com.brivatec.invobroker.gateway.protocol.exception;

/**
 * Exception raised by the gateway protocol handling.
 */
public class IGMProtocolException extends Exception
{
	/**
	 * Constructs the exception with a message.
	 * @param aMessage message text string.
	 */
	public IGMProtocolException(String aMessage)
	{
		// Only a message is kept; there is no constructor that chains an underlying cause.
		super(aMessage);
	}
}
