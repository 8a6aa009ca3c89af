/*
 * Pairs one gateway's configuration parameters with its activatable remote reference, as stored
 * per gateway id by the controller.
 */
package com.brivatec.invobroker.gatewayController;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.gateway.ActivatableGatewayIF;

public class GWData
{
	private GWParams params = null;
	private ActivatableGatewayIF gwRef = null;
	
	public GWData(GWParams aParams,
				  ActivatableGatewayIF aGwRef)
	{
		setParams(aParams);
		setGatewayRef(aGwRef);
	}
	public void setParams(GWParams aParams)
	{
		// A null argument leaves the current params in place, so params can't be cleared once set.
		if (null==aParams)
			return;
		
		params = aParams;
	}
	public void setGatewayRef(ActivatableGatewayIF aGwRef)
	{
		gwRef = aGwRef;
	}
	
	public ActivatableGatewayIF getGatewayRef()
	{
		return gwRef;
	}
	
	private GWParams getParams()
	{
		return params;
	}
	
	
}
