/*
 * Declares a class with no state and only a public no-argument constructor.
 */
package com.brivatec.invobroker.networkConfiguration;

public class Ericsson3GConverter {

    public Ericsson3GConverter() {
    }
}
