/*
 * Contract for data set adapters. A caller opens a session for an agent and data set, uses the
 * returned id for adding, updating, reading, writing and removing data passed as URIs, then
 * relinquishes it. Two reflective hooks reach methods outside this contract.
 */
package com.brivatec.invobroker.dataSet.dsa;

import java.net.URI;

public interface AdapterIF
{
	
	public void addEntries(URI entries, String sessionId, boolean overwrite);
	public URI getData(String sessionId) throws AdapterException;
	public void putData(String sessionId, URI uri) throws AdapterException;
	public void removeSearchedEntries(URI aUri, String sessionId);
	public void removeEntries(URI anUri, String sessionId);
	public Object searchForEntries(URI uri, String sessionId);
	public void updateEntries(URI uri, String sessionId, boolean create);
	public String openDataSetSession(String anAgentId, String dataSetId, String controllerId, String taskId) throws AdapterException;
	public void relinquishDataSetSession(String sessionId);
	public Object getDataContainer(String sessionId);
	public Object callSpecialisedDsaMethod(String methodName, Class[] parameterTypes, Object[] parameterVals) throws Exception;
	public Object callSpecialisedConnectorMethod(URI uri, String methodName, Class[] parameterTypes, Object[] parameterVals) throws Exception;
	
}
