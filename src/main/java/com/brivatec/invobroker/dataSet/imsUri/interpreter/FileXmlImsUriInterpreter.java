package com.brivatec.invobroker.dataSet.imsUri.interpreter;

import java.net.URI;

/**
 * Reuses the file path splitting and always returns an empty query string.
 */
public class FileXmlImsUriInterpreter extends FileImsUriInterpreter {
	
	@Override
	public String getDsaQueryString(URI aUri) {
		return "";
	}

}
