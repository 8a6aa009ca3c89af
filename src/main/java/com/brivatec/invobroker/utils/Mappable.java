package com.brivatec.invobroker.utils;

/**
 * ImsClassLoader casts each loaded com.mapforce.Mapper instance to this interface.
 */
public interface Mappable
{
	/**
	 * The run method must be implemented by generated Mapper classes.
	 */
	void run(String fileToMap, String outputFilePath) throws Exception;
}
