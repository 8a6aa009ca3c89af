/*
 * Adapter that sets no interpreter and whose conversions return null in both directions.
 */
package com.brivatec.invobroker.dataSet.dsa;

import java.net.URI;

public class FileCsvAdapter extends FileAdapter
{
	public FileCsvAdapter(String anId)
	{
		super(anId);
	}

	protected void setInterpreter()
	{
		
	}
	
	protected URI convertIntoImsData(Object data)
	{
		return null;
	}
	protected Object convertFromImsData(URI data)
	{
		return null;
	}

}
