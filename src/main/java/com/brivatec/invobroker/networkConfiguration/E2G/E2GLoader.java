package com.brivatec.invobroker.networkConfiguration.E2G;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

import com.brivatec.invobroker.networkConfiguration.ericsson2G.Ericsson2GDB;
import com.brivatec.invobroker.networkConfiguration.ericsson2G.Ericsson2GParser;

/**
 * Loads one Ericsson 2G export file into the NC database with the Ericsson 2G parser and store: a
 * header line of space-separated column names (upper-case names and NW are object types, the other
 * columns attributes of the object before them), then one object per row. The load time is the
 * yyyyMMddHHmmss stamp before the file name's extension.
 */
public class E2GLoader
{
	private Ericsson2GDB db;
	private Ericsson2GParser parser;

	public E2GLoader(String dbUri) throws URISyntaxException
	{
		db = new Ericsson2GDB(new URI(dbUri));
		parser = new Ericsson2GParser(db);
	}

	public void load(String inputFileName) throws Exception
	{
		if (!new File(inputFileName).isFile()) throw new FileNotFoundException(inputFileName);
		try {
			db.initialiseDataLoad(getFileTstamp(inputFileName));
			parser.parse(inputFileName);
			parser.clearParentDNs();
			db.finaliseDataLoad();
		} finally {
			db.closeConnection();
		}
	}

	// the time stamped in the file name, or now if it has none
	private long getFileTstamp(String fileName)
	{
		try {
			int pos = fileName.lastIndexOf('.');
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(pos - 14, pos)).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}
}
