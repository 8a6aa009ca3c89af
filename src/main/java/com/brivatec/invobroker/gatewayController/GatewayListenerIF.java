/*
 * Empty class; its only member is a package-private no-argument constructor.
 */
package com.brivatec.invobroker.gatewayController;

public class GatewayListenerIF
{
	GatewayListenerIF()
	{
		
	}
}
