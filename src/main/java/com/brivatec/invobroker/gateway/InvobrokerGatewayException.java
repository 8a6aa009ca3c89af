/*
 * Checked exception whose package-private constructor limits creation to this package.
 */
package com.brivatec.invobroker.gateway;

@SuppressWarnings("serial")
public class InvobrokerGatewayException extends Exception {
    
    InvobrokerGatewayException() {
        //nothing to do
    }
}
