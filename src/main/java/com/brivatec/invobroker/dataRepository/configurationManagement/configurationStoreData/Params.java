/*
 * Base for the configuration records: subclasses register lowercase attribute names as string,
 * integer or vector kinds, and setParams converts incoming name/value pairs into the shared
 * attributes map according to that kind. nameValues turns the map back into pairs, either keeping
 * each vector whole or splitting it into one pair per element. The map is created by the first
 * accepted name and dropped by clear, so the direct get and set methods require it to exist.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.utils.NameValuePair;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public abstract class Params implements Serializable
{
	public static final String OBJECTCLASS = "objectclass";
	
	/**
	 * Name lists filled by subclass constructors; membership decides how a value is converted, and
	 * a name in no list is ignored.
	 */
	protected Vector stringAttrs = null;
	protected Vector vectAttrs = null;
	protected Vector intAttrs = null;
	/**
	 * Attribute name to String, Integer or Vector value; null until the first entry with a
	 * non-empty name arrives.
	 */
	protected HashMap attributes = null;
	
	public Params()
		{
		stringAttrs = new Vector();
		vectAttrs = new Vector();
		intAttrs = new Vector();
		}
	
	protected void setParams(Vector nameValues)
		{
		NameValuePair nv = null;
		String name = null;
		Object value = null;
		// Entries are applied in order, so a later scalar overwrites an earlier one of the same
		// name, while vector entries accumulate.
		for(int i=0; i<nameValues.size(); i++)
			{
			// Each element must be a NameValuePair, otherwise the cast throws ClassCastException.
			nv = (NameValuePair)nameValues.get(i);
			name = nv.getName();
			value = nv.getValue();
			setParamsAttribute(name,value);
			}
		}
	
	/**
	 * Clear this:
	 * HashMap attributes = null;
	 *
	 */
	public void clear(){
		if(null!=attributes){
			Collection values = attributes.values();
			
			if(null!=values){
				
				Iterator vals = values.iterator();
				Object val = null;
				
				while(vals.hasNext()){
					val = vals.next();
					
					// Vector values are emptied as well, which also empties any Vector a caller
					// obtained from a getter.
					if(val instanceof Vector)
						((Vector)val).clear();
					
					val=null;
				}
				
				// Clearing the values view removes the entries from the map itself.
				values.clear();
				
				values=null;
			}

			attributes.clear();
			// After this the map is null again; setParamsAttribute recreates it, but the direct
			// getters and setters need it to exist.
			attributes = null;
		}
		
	}
	
	protected void setParamsAttribute(String attrName, Object attrValue)
		{
		if(null!= attrName && !"".equals(attrName)){
			
			Vector mvs = null;
			String aVal = null;
			if(null == attributes)
				attributes = new HashMap();
			
			// Lowercasing lets mixed-case source names such as "MaxSessions" match the registered
			// keys.
			attrName = attrName.toLowerCase();
			
			// Lists are checked string, then integer, then vector, so a name registered in more
			// than one list is handled as the first kind.
			if(stringAttrs.contains(attrName)){
			
				// Only String values are kept for string attributes; any other type leaves the
				// attribute unchanged.
				if (attrValue instanceof String){
					aVal = (String)attrValue;
				}else{
					
					//TODO handle other types
					return;
				}
			
				attributes.put(attrName,aVal);
			}else if(intAttrs.contains(attrName)){
				
				if(attrValue instanceof Integer){
					attributes.put(attrName,attrValue);
				}else{
					// Null and non-String values are skipped entirely.
					if(!(attrValue instanceof String)){
						//bad data
						return;
					}
					Integer i = null;
					// An empty string stores null under the key, while "12" stores 12 and "x"
					// throws NumberFormatException.
					if(null != attrValue && !("".equals(attrValue))){
						i=new Integer((String)attrValue);
					}
					attributes.put(attrName,i);
				}
				
			}else if(vectAttrs.contains(attrName)){
				
				// A Vector value replaces the current list outright.
				if (attrValue instanceof Vector){
					attributes.put(attrName, attrValue);
				
				}else if(attrValue instanceof String){
					aVal = (String) attrValue;
					if(attributes.containsKey(attrName) && null != attributes.get(attrName)){
						mvs = (Vector) attributes.get(attrName);

						// For example objectclass entries "top", "dataset", "top" end up as [top,
						// dataset].
						if(!mvs.contains(aVal)){
							mvs.add(aVal);
							attributes.put(attrName,mvs);
						}
					}else{
						mvs = new Vector();
						mvs.add(aVal);
						attributes.put(attrName,mvs);
					}
				}
			}
		}
	}
	
	public Vector nameValues(boolean structured)
		{
		Vector nvs = null;
		// Returns null, not an empty Vector, when no attribute has been set.
		if(null != attributes)
			{
			Set nameSet = attributes.keySet();
			Iterator nameIterator = nameSet.iterator();
			NameValuePair nv = null;
			nvs = new Vector();
			String name = null;
			String value = null;
			Vector v = null;
			String[] sa = null;
			while(nameIterator.hasNext())
				{
				// Output order follows HashMap iteration, not input order.
				name = (String)nameIterator.next();
				if(stringAttrs.contains(name))
					{
                    value = (String)attributes.get(name);
					// Null or empty values are left out, so an attribute set to "" produces no
					// pair.
					if(null!=value&&!"".equals(value)){
						nv = new NameValuePair(name,value);
						nvs.add(nv);
					}
					}
				else
				if(intAttrs.contains(name))
					{
                    // An integer attribute parsed from an empty string holds null and produces no
                    // pair.
                    if(null!=attributes.get(name)){
                    value = ((Integer)attributes.get(name)).toString();
						if(null!=value&&!"".equals(value)){
							nv = new NameValuePair(name,value);
							nvs.add(nv);
						}
                    }
					}
				else
				if(vectAttrs.contains(name))
					{
                    v = (Vector)attributes.get(name);
					if(null!=v && !v.isEmpty()){
					
						// Structured output passes the Vector itself as the value; flat output
						// emits one pair per non-empty element, so [top, dataset] gives two
						// objectclass pairs.
						if(structured){
							nv = new NameValuePair(name,v);
							nvs.add(nv);
						}else{
							Iterator vIterator = v.iterator();
                            while(vIterator.hasNext()){
                            	value = (String)vIterator.next();
                                if(null!=value&&!"".equals(value)){
                                	nv = new NameValuePair(name,value);
                                	nvs.add(nv);
                                }
                            }
						}
						
					}
					}
				name = null;
				value = null;
				v = null;
				sa = null;
				nv = null;
				}
			}
		return nvs;
		}

	public String getStringAttr(String key)
		{
		// Keys are looked up exactly as given, and names stored by parsing were lowercased, so
		// pass lowercase keys.
		return (String)attributes.get(key);
		}

	public Vector getVectorAttr(String key)
        {
		return (Vector)attributes.get(key);
        }

	public Integer getIntegerAttr(String key)
		{
		return (Integer)attributes.get(key);
		}

    public void setStringAttr(String key, String aVal)
        {
        // These set methods write any key, registered or not, without lowercasing it; a null value
        // is ignored.
        if(null != aVal)
        	attributes.put(key,aVal);
        }


    public void setVectorAttr(String key, Vector aVal)
       {
       if((null != aVal)){
    	   if(aVal.isEmpty()){
    		   
    	   }
    	   // An empty Vector is still stored, though nameValues omits it.
    	   attributes.put(key, aVal);
       }
       }
    
   public void setIntegerAttr(String key, Integer aVal)
       {
       if(null != aVal)
       	attributes.put(key,aVal);
       }
}
