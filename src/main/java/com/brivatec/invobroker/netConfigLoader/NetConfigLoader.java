package com.brivatec.invobroker.netConfigLoader;

import org.xml.sax.Attributes;

import com.brivatec.invobroker.networkConfiguration.femto.FemtoLoader;

/**
 * Loads the default topology agent's configuration file, a bulk configuration XML (objects with an
 * id attribute, their attributes, vendor data in VsDataContainer/vsDataType), into the NC database
 * at a given load time. The parsing is FemtoLoader's E3G handlers.
 */
public class NetConfigLoader extends FemtoLoader
{
	private long loadTime;

	public NetConfigLoader(String dbUri, long loadTime)
	{
		super(dbUri);
		this.loadTime = loadTime;
	}

	// args: input file (.xml, .xml.gz or .xml.zip), NC database URI, load time in epoch milliseconds
	public static void main(String[] args) throws Exception
	{
		if (args == null || args.length < 3) {
			System.out.println("usage: NetConfigLoader <file> <dbUri> <epochMillis>");
			return;
		}
		new NetConfigLoader(args[1], Long.parseLong(args[2])).run(args[0]);
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
	{
		startElementE3G(uri, name, qName, atts);
	}

	@Override
	public void endElement(String uri, String name, String qName)
	{
		endElementE3G(uri, name, qName);
	}

	@Override
	protected long getFileTstamp(String fileName)
	{
		return loadTime;
	}
}
