package com.brivatec.invobroker.dataRepository.exception;

/**
 * Exception thrown by any implementation of the RepositoryIF if there is a 
 * problem with deleting the artifact.
 */
public class RepositoryDeleteException extends Exception {
	public RepositoryDeleteException(String aMsg) {
		super(aMsg);
	}
}
