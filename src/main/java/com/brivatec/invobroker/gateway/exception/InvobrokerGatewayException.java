/*
 * Checked exception the gateway states throw, carrying an optional message text.
 */
package com.brivatec.invobroker.gateway.exception;

public class InvobrokerGatewayException extends Exception {

    public InvobrokerGatewayException() {
        super();
    }

    public InvobrokerGatewayException(String aMessage) {
        super(aMessage);
    }
}
