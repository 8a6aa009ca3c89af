package com.brivatec.invobroker.process;

import com.brivatec.invobroker.ImsException;

/**
 * Generic process interface to enable the execution of business logic that in turn
 * can be used by an agent
 */

public interface ProcessIF {
	public Object execute(Object data) throws ImsException;
}
