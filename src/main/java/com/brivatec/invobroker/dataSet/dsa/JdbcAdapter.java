/*
 * Adapter that sets no interpreter and passes data through unchanged, casting connector results
 * back to URI.
 */
package com.brivatec.invobroker.dataSet.dsa;

import java.net.URI;

public class JdbcAdapter extends FileAdapter
{
	
	public JdbcAdapter(String anId)
	{
		super(anId);
	}
	
	
	protected void setInterpreter()
	{
		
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
