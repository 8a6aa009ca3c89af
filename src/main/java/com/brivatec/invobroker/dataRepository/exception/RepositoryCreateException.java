package com.brivatec.invobroker.dataRepository.exception;

/**
 * Exception thrown by any implementation of the RepositoryIF if there is a 
 * problem with storing the artifact.
 */
public class RepositoryCreateException extends Exception {
	public RepositoryCreateException(String aMsg) {
		super(aMsg);
	}
}
