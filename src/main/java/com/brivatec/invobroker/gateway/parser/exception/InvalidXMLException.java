package com.brivatec.invobroker.gateway.parser.exception;

/**
 * Exception to indicate invalid xml
 */
public class InvalidXMLException extends IGMParserException {

	/**
	 * Subclass of IGMParserException, so any catch for the parser exception also catches this one.
	 */
	public InvalidXMLException(String msg) {
		super(msg);
	}
}
