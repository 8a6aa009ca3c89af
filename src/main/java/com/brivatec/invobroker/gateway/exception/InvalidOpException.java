/*
 * Gateway exception subtype that adds no fields or constructors of its own.
 */
package com.brivatec.invobroker.gateway.exception;

public class InvalidOpException extends InvobrokerGatewayException {

}
