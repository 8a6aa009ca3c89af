package com.brivatec.invobroker.dataSet.imsUri.interpreter;

import java.net.URI;
import java.util.StringTokenizer;

public abstract class ImsUriInterpreter {

	abstract public String getDsaQueryString(URI aUri);
	
	/**
	 * The base version ignores the scope name and always returns 0.
	 */
	public int getDsaSearchScope(String aSearchScope) {
		return 0;
	}

	public String getDsaPath(URI aUri) {
		return aUri.getPath();
	}

	/**
	 * @param aUri
	 * @return the search scope taken from the URI query, "sub" by default
	 */
	public String getQueryHierarchySearchScope(URI aUri) {
		String searchScope = "sub";
		String uriQueryPart = aUri.getQuery();
		if (null == uriQueryPart || "".equals(uriQueryPart)) return(searchScope);
		
		// search scope, if any, is the value between the first and the second "?" of the query
		int indOf = uriQueryPart.indexOf("?");
		if (-1 != indOf) {
			uriQueryPart = uriQueryPart.substring(indOf+1);
			indOf        = uriQueryPart.indexOf("?");
			if (indOf > 0) searchScope = uriQueryPart.substring(0, indOf);
		}
		return searchScope;
	}

	/**
	 * @param aUri
	 * @return the logical search part of the query, starting at its "?", or null
	 */
	protected String getQueryLogicalSearch(URI aUri) {
		String uriQueryPart = aUri.getQuery();
		String logicalPart  = null;
		if (null == uriQueryPart || "".equals(uriQueryPart)) return(logicalPart);
		
		// e.g. ...../data-points?uuid,name?name="Jane* Doe" or( uuid=123456,uuid=654321)"
		int indOf = uriQueryPart.indexOf("?");
		if (-1 != uriQueryPart.indexOf("?")) {
			// Searching from indOf finds the same "?", so the result keeps its leading "?";
			// "a,b?name=x" gives "?name=x".
			indOf = uriQueryPart.indexOf("?", indOf);
			// A "?" as the last character yields null.
			if ( -1 != indOf 
						&& indOf < uriQueryPart.length()-1 ) {
				logicalPart = uriQueryPart.substring(indOf);
			}
		}
		return(logicalPart);
	}

	/**
	 * @param aUri
	 * @return the comma-separated attributes before the first "?" of the query, or null
	 */
	public String[] getQuerySearchAttrs(URI aUri) {
		String uriQueryPart = aUri.getQuery();
		String[] searchAttrs = null;
		if (null == uriQueryPart || "".equals(uriQueryPart)) return(searchAttrs);
		
		// e.g. ...../data-points?uuid,name?name="Jane* Doe" or( uuid=123456,uuid=654321)"
		int indOf = uriQueryPart.indexOf("?");
		// A query with no "?", or one starting with "?", yields null.
		if (indOf > 0) {
			uriQueryPart = uriQueryPart.substring(0, indOf);
			StringTokenizer stok = new StringTokenizer(uriQueryPart, ",");
			int numSearchAttrs = stok.countTokens();
			// There is one spare slot, so the last element always stays null; empty tokens such as
			// in "a,,b" are skipped.
			searchAttrs = new String[numSearchAttrs+1];
			int i = 0;
			while ( stok.hasMoreElements() ) searchAttrs[i++] = stok.nextToken();
		}
		return(searchAttrs);
	}

}
