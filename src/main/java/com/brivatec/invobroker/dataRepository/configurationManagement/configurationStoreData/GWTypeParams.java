/*
 * Holds a gateway type's settings in the attribute map inherited from Params: an id, an
 * implementation jar file name, a description and a multi-valued objectclass. The constructor
 * registers those keys, then feeds each NameValuePair of the given vector through
 * setGWTypeParamsAttribute. That method lowercases names, keeps only registered string or vector
 * names, and accumulates repeated objectclass values. nameValues converts the map back into pairs;
 * unlike GWParams there are no integer or numbered attributes.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.utils.NameValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class GWTypeParams extends Params {
	
	/**
	 * These values equal the suffixes that GWParams checks in isImportGateway and isExportGateway.
	 */
	public static final String IMPORT_GATEWAY_TYPE = "ImportGateway";
	public static final String EXPORT_GATEWAY_TYPE = "ExportGateway";

	public static final String GATEWAYTYPEID = "cn";
	public static final String GATEWAYIMPLEMENTATIONJARFILENAME = "gatewayimplementationjarfilename";
	public static final String DESCRIPTION = "description";
	
	/**
	 * Keys are registered before the loop because setGWTypeParamsAttribute keeps only registered
	 * names. Every element of the vector is cast to NameValuePair.
	 */
	public GWTypeParams(Vector nameValues, String aLogName) {
		super();
		
		stringAttrs.add(GATEWAYTYPEID);
		stringAttrs.add(GATEWAYIMPLEMENTATIONJARFILENAME);
		stringAttrs.add(DESCRIPTION);
		vectAttrs.add("objectclass");
		
		NameValuePair nv = null;
		String name = null;
		Object value = null;
		
		for ( int i = 0; i < nameValues.size(); ++i ) {
			nv = (NameValuePair)nameValues.get(i);
			name = nv.getName();
			value = nv.getValue();
			
			setGWTypeParamsAttribute(name, value, aLogName);
		}
	}
	
	/**
	 * Null or empty names are ignored, and names are lowercased before dispatch. Names outside the
	 * registered sets, and values of the wrong type, are silently dropped.
	 */
	private void setGWTypeParamsAttribute(String attrName, Object attrValue, String aLogName) {
		if ( ( null != attrName ) && ( ! "".equals(attrName) ) ) {
			
			// create hashmap if needed
			if ( null == attributes ) {
				attributes = new HashMap();
			}
			
			// make attribute names case insensitive
			attrName = attrName.toLowerCase();
			
			// dispatch on type
			if ( stringAttrs.contains(attrName) ) {
				if ( attrValue instanceof String ) {
					attributes.put(attrName, attrValue);
				}
			} else if ( vectAttrs.contains(attrName) ) {
				// A Vector replaces the list, while a String is appended unless already present,
				// so "top", "top" stored under objectclass gives [top].
				if ( attrValue instanceof Vector ) {
					attributes.put(attrName, attrValue);
				} else if ( attrValue instanceof String ) {
					String aVal = (String)attrValue;
					Vector mvs = null;
				
					if ( ( attributes.containsKey(attrName) ) &&
							( null != attributes.get(attrName) ) ) {
						// this is our second, etc time: get old list
						mvs = (Vector)attributes.get(attrName);
						if ( ! ( mvs.contains(aVal) ) ) {
							mvs.add(aVal);
							attributes.put(attrName, mvs);
						}
					} else {
						// first time around
						mvs = new Vector();
						mvs.add(aVal);
						attributes.put(attrName, mvs);
					}
				}
			}
		}
	}
	
	/**
	 * Returns null if nothing was ever set. Output order follows HashMap key order, and null or
	 * empty values are skipped.
	 */
	@Override
	public Vector nameValues(boolean structured) {
		// convert attributes to name-value pairs
		Vector nvs = null;
		
		if ( null != attributes ) {
			Set nameSet = attributes.keySet();
			Iterator nameIterator = nameSet.iterator();
			NameValuePair nv = null;
			nvs = new Vector();
		
			String name = null;
			String value = null;
			Vector v = null;
		
			while ( nameIterator.hasNext() ) {
				name = (String)nameIterator.next();
				
				if ( stringAttrs.contains(name) ) {
					value = (String)attributes.get(name);
					if ( ( null != value ) && ( ! "".equals(value) ) ) {
						nv = new NameValuePair(name, value);
						nvs.add(nv);
					}
				} else if ( vectAttrs.contains(name) ) {
					v = (Vector)attributes.get(name);
					if ( ( null != v ) && ( ! v.isEmpty() ) ) {
						
						// Structured output gives one pair that holds the Vector; flat output
						// gives one pair per non-empty element.
						if ( structured ) {
							nv = new NameValuePair(name, v);
							nvs.add(nv);
						} else {
							Iterator vIterator = v.iterator();
							while( vIterator.hasNext() ) {
								value = (String)vIterator.next();
								if ( ( null != value ) && ( ! "".equals(value) ) ) {
									nv = new NameValuePair(name, value);
									nvs.add(nv);
								}
							}
						}
						
					}
				} 
				
				name = null;
				value = null;
				v = null;
				nv = null;
			}	
		}

		return nvs;
	}
	
	public String getGatewayTypeID() {
		return (String)attributes.get(GATEWAYTYPEID);
	}
	public String getGatewayImplementationJarFileName() {
		return (String)attributes.get(GATEWAYIMPLEMENTATIONJARFILENAME);
	}
	public String getDescription() {
		return (String)attributes.get(DESCRIPTION);
	}
	
	// SETTERS
	public void setDescription(String aVal) {
		attributes.put(DESCRIPTION, aVal);
	}
	public void setGatewayImplementationJarFileName(String aVal) {
		if ( null != aVal ) {
			attributes.put(GATEWAYIMPLEMENTATIONJARFILENAME, aVal);
		}
	}
}
