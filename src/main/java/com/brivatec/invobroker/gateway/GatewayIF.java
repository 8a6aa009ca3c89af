/*
 * Empty interface: it declares no methods or constants.
 */
package com.brivatec.invobroker.gateway;

public interface GatewayIF { 
	
}
