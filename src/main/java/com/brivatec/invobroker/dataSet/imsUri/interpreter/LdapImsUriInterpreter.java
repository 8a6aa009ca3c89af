/*
 * Turns URI parts into directory search inputs: a fixed filter, a numeric scope and a path without
 * leading slashes.
 */
package com.brivatec.invobroker.dataSet.imsUri.interpreter;

import java.net.URI;

public class LdapImsUriInterpreter extends ImsUriInterpreter {

	@Override
	public String getDsaQueryString(URI aUri) {
		String dsaQuery = "(friendlyname=*)";
		this.getQueryLogicalSearch(aUri);
		return dsaQuery;
	}

	@Override
	public int getDsaSearchScope(String aSearchScope) {
		
		int scopeInt = 0;
		
		if (null == aSearchScope || "".equals(aSearchScope)) return(scopeInt);
		
		// Matching ignores case: one gives 1 and sub gives 2, while null, empty or any other text
		// gives 0.
		if (      "one".equalsIgnoreCase(aSearchScope) )
			scopeInt = 1;
		else
		if (      "sub".equalsIgnoreCase(aSearchScope) )
			scopeInt = 2;

	  return(scopeInt);
	}

	@Override
	public String getDsaPath(URI aUri) {
		String path = aUri.getPath();
		if (null == path || "".equals(path)) return path;
		// Strips every leading slash, so ///a/b becomes a/b.
		while ( path.startsWith("/") )
			path = path.substring(1);
		return path;
	}

}
