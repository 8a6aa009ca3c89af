package com.brivatec.invobroker.gateway.mapper;

import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.exception.IGMMapperException;
import com.brivatec.invobroker.gateway.parser.ParserOps;

/**
 * Interface to be implemented by mapper implementations of the invobroker gateway.
 * 
 *  The mapping is performed by the overloaded map methods:
 *  
 *  public void map(Object mapTarget)
 *  public void map(Object mapTarget, String mapName)
 */
public interface MapperOps
{
	/**
	 * Initialises the mapper.
	 * 
	 * @param parentManagerRef a reference to the gateway. Each component is
	 * responsible for extracting it's configuration details. 
	 */
	public void init(Gateway parentManagerRef) throws InvobrokerGatewayException;
	
	/**
	 * Maps the object passed to the method using the named map.
	 * 
	 * @param mapTarget the object to map (typically a string)
	 * @param mapName the name of the map to use
	 */
	public void map(Object mapTarget, String mapName) throws IGMMapperException;
	

	/**
	 * Maps the object passed to the method without specifying a map name.
	 * 
	 * @param mapTarget
	 */
	public void map(Object mapTarget) throws IGMMapperException;
	
	
	/**
	 * Passes a reference to the parser to the mapper.
	 * @param p
	 */
	public void setParserRef(ParserOps p);
	
	/**
	 * Checks that the mapper is in working condition.
	 * 
	 * @throws Exception
	 */
	public void ping()throws Exception;
	
	/**
	 * Cleans up all mapper actions and connections so that the system
	 * can be brought down properly. 
	 */
	public void shutdown();
	
	/**
     * Allows the Invobroker Gateway technical configuration to be refreshed at runtime.
     *
     */
    public void refreshConfiguration() throws InvobrokerGatewayException;

}
