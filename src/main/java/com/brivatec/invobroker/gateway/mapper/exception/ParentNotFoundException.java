/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.brivatec.invobroker.gateway.mapper.exception;

/**
 * Invobroker Gateway Mapper class
 */
public class ParentNotFoundException extends Exception  {

    public ParentNotFoundException(String msg) {
        super(msg);
    }
}
