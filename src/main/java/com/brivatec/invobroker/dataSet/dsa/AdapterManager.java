package com.brivatec.invobroker.dataSet.dsa;

import java.util.HashMap;

/**
 * This is a factory class for creating Adapters based on the dsaId. Different logic
 * applies depending on the dsa type
 *
 */
public class AdapterManager {
	
	private static String LDAP_DSA_TYPE = "_LDAP";
	private static String FILE_CSV_DSA_TYPE = "_FILE_CSV";
	private static String FILE_XML_DSA_TYPE = "_FILE_XML";
	private static String JDBC_DSA_TYPE = "_JDBC";
	/**
	 * Checked in this order; when an id contains several markers the last match wins, e.g.
	 * "X_FILE_CSV_JDBC" gives _JDBC.
	 */
	private static String [] DSA_TYPES = {LDAP_DSA_TYPE,FILE_CSV_DSA_TYPE,FILE_XML_DSA_TYPE,JDBC_DSA_TYPE};
	
	private static HashMap dsaMap = null;

	/**
	 * Returns the cached adapter for aDsaId. If none exists yet, one is created
	 * according to the DSA type found in the id and cached.
	 * @param aDsaId
	 * @return the adapter, or null if the id contains no known DSA type
	 */
	public static AdapterIF getAdapter(String aDsaId)
	{
		if(null == dsaMap)	
		{
			dsaMap = new HashMap();
		}
		AdapterIF a = null;
		if(!dsaMap.containsKey(aDsaId))
		{
			String dsaType = extractDsaType(aDsaId);
			
			if (LDAP_DSA_TYPE.equals(dsaType))
			{
				a = new LdapAdapter(aDsaId);
			}
			else if(FILE_CSV_DSA_TYPE.equals(dsaType))
			{
				a = new FileCsvAdapter(aDsaId);
			}
			else if(FILE_XML_DSA_TYPE.equals(dsaType))
			{
				a = new FileXmlAdapter(aDsaId);
			}
			else if(JDBC_DSA_TYPE.equals(dsaType))
			{
				a = new JdbcAdapter(aDsaId);
			}
		
			
			// An id with no known type caches null, so later calls return null without checking
			// the id again.
			dsaMap.put(aDsaId,a);
		}
		else
		{
			a = (AdapterIF) dsaMap.get(aDsaId);
		}
				
		return a;
	}
	private static String extractDsaType(String aDsaId)
	{
		String dsaType = null;
		for(String type:DSA_TYPES)
		{
			if(aDsaId.indexOf(type) > -1)
			{
				dsaType = type;
			}
		}
		
		return dsaType;
	}

}
