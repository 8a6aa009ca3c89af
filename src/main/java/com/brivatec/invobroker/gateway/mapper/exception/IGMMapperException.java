package com.brivatec.invobroker.gateway.mapper.exception;

/**
 * Invobroker Gateway Mapper class
 * Class is derived from Exception becaues it is a checked exception type.
 * Catching and handling this type of exception is mandatory by all callers.
 */
public class IGMMapperException extends Exception  {

	/**
	 * Checked exception, so callers must catch or declare it; only a message is kept.
	 */
	public IGMMapperException(String msg) {
		super(msg);
	}
}
