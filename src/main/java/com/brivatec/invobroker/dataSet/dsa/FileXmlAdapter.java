/*
 * Adapter for XML files that uses a FileXmlImsUriInterpreter and passes URIs through unchanged in
 * both directions, casting connector results back to URI.
 */
package com.brivatec.invobroker.dataSet.dsa;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.FileXmlImsUriInterpreter;

import java.net.URI;

public class FileXmlAdapter extends FileAdapter
{
	
	
	public FileXmlAdapter(String anId)
	{
		super(anId);
	}

	
	protected void setInterpreter()
	{
		interpreter =  new FileXmlImsUriInterpreter();
	}
	
	protected URI convertIntoImsData(Object data)
	{
		return (URI)data;
	}
	protected Object convertFromImsData(URI data)
	{
		return data;
	}

}
