package com.brivatec.invobroker.gateway.parser.exception;

/**
 * Invobroker Gateway Parser class
 * Class is derived from Exception becaues it is a checked exception type.
 * Catching and handling this type of exception is mandatory by all callers.
 */
public class IGMParserException extends Exception {
	
	/**
	 * Checked exception, so callers must catch or declare it; only a message is kept.
	 */
	public IGMParserException(String msg) {
		super(msg);
	}
}
