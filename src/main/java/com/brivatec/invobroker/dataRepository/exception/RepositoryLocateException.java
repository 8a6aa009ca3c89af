package com.brivatec.invobroker.dataRepository.exception;

/**
 * Exception thrown by any implementation of the RepositoryIF if there is a 
 * problem with locating the artifact.
 */
public class RepositoryLocateException extends Exception {
	public RepositoryLocateException(String aMsg) {
		super(aMsg);
	}
}
