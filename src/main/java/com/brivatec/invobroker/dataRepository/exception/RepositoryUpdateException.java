package com.brivatec.invobroker.dataRepository.exception;

/**
 * Exception thrown by any implementation of the RepositoryIF if there is a 
 * problem with updating the artifact.
 */
public class RepositoryUpdateException extends Exception {
	public RepositoryUpdateException(String aMsg) {
		super(aMsg);
	}
}
