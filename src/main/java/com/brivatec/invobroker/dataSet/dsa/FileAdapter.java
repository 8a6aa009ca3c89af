/*
 * Abstract base for the file, CSV, XML and JDBC adapters; it adds nothing to Adapter.
 */
package com.brivatec.invobroker.dataSet.dsa;

public abstract class FileAdapter extends Adapter
{

	public FileAdapter(String anId)
	{
		super(anId);
	}
}
