/*
 * Contract for driving a gateway through its lifecycle and reading its identity; every operation
 * may throw the exception subpackage's InvobrokerGatewayException. Gateway implements it by
 * handing each lifecycle call to its current GatewayState, and getStateName reports that state's
 * name.
 */
package com.brivatec.invobroker.gateway;

public interface GatewayOps {
    
    public void start() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void stop() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void shutdown() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void audit() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void upgrade() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void ping() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public void refreshConfiguration() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
    
    public String  getType();

    public String  getId();
    
    public String  getStateName();

}
