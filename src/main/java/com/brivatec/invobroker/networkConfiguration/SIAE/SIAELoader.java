package com.brivatec.invobroker.networkConfiguration.SIAE;

import org.xml.sax.Attributes;

import com.brivatec.invobroker.networkConfiguration.femto.FemtoLoader;

/**
 * Loads a SIAE ALC+2 configuration file (root element ConfigurationData, objects named in
 * setMocs(), file name ending in yyMMdd.xml) into the NC database through SIAE.ConfigDB. The
 * parsing is FemtoLoader's SIAE handlers; MO and Attribute are FemtoLoader's.
 */
public class SIAELoader extends FemtoLoader
{
	public SIAELoader(String dbUri)
	{
		super(new ConfigDB(dbUri));
		setMocs();
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
	{
		startElementSIAE(uri, name, qName, atts);
	}

	@Override
	public void endElement(String uri, String name, String qName)
	{
		endElementSIAE(uri, name, qName);
	}

	// attributes that follow an object's child objects
	@Override
	public void endDocument()
	{
		addMisMos();
	}

	@Override
	protected long getFileTstamp(String fileName)
	{
		return getTimestamp(fileName);
	}
}
