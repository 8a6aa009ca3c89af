package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.utils.NameValuePair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ExtDevParams extends Params implements Serializable
{
	public static final String 	EXTDEVICEID						= "cn";
	public static final String 	GATEWAYTYPE						= "gatewaytype";
	public static final String 	URL								= "url";
	public static final String OBJECTSLOCATION		= "nelocation"; //Network element location
	public static final String MONITOREDLOCATIONS	= "monitorednelocations"; //Monitored NE location
	public static final String DESCRIPTION      		= "description";
	public static final String EXTPARAMS					= "extparams";
	public static final String EXTPARAM					= "extparam";
	public static final int MAXEXTPARAMS					= 6;
	
	/**
	 * The name lists are filled before setParams because setParamsAttribute uses them to decide
	 * how each value is stored; names in neither list and not starting with "extparam" are
	 * dropped.
	 */
	public ExtDevParams(Vector nameValues)
	{
		stringAttrs.add(EXTDEVICEID);
		stringAttrs.add(GATEWAYTYPE);
		stringAttrs.add(URL);
		stringAttrs.add(DESCRIPTION);
		stringAttrs.add(OBJECTSLOCATION);
		
		vectAttrs.add("objectclass");
		vectAttrs.add(MONITOREDLOCATIONS);
		
		setParams(nameValues);
	} //constructor

	/**
		* setParamsAttribute sets an attribute and value pair on the params 
		* object. Null or empty attribute names and values of an unexpected
		* type are ignored.
		*/
	@Override
    protected void setParamsAttribute(String attrName, Object attrValue) 
	{
		if( null==attrName || "".equals(attrName) )
			return;
		
		if( null==attributes )
			attributes = new HashMap<String,Object>();
		
		// Names are compared in lower case, so "CN" and "cn" both set the device id; every
		// registered name must be lower case to match.
		attrName = attrName.toLowerCase();
		
		if( stringAttrs.contains(attrName) )
		{
			if( !(attrValue instanceof String) )
				return;
				
			attributes.put( attrName,attrValue );
		} // if					
		else if( vectAttrs.contains(attrName) )
		{
			// A Vector value replaces any earlier values outright.
			if( attrValue instanceof Vector )
				attributes.put( attrName, attrValue );
			else if( attrValue instanceof String )
			{
				String aVal = (String)attrValue;				
				Vector mvs = null;
				
				// A single string is appended to the existing Vector, skipping duplicates; that
				// Vector may be one handed in whole, which is then changed in place.
				if( attributes.containsKey( attrName ) &&
					null != attributes.get(attrName) )
				{
					mvs = (Vector)attributes.get( attrName );
					
					if(!mvs.contains(aVal) )
					{
						mvs.add( aVal );
						attributes.put( attrName, mvs );
					} // if
				} // if
				else
				{
					mvs = new Vector<String>();
					mvs.add( aVal );
					attributes.put( attrName, mvs );
				} // else					
			} // else if
		}
		else if( attrName.startsWith(EXTPARAM) )
		{
			if( attrValue instanceof String[] )
			{
				if( MAXEXTPARAMS < ((String[])attrValue).length )
					{}
				
				attributes.put( EXTPARAMS, attrValue );
			}
			else if( attrValue instanceof String )
			{
				// The last character of the attribute name is the parameter index
				String aVal			= (String)attrValue;
				String[] extParams= null;
				// Only the final character is the index, so names must end in a digit: "extparam3"
				// and "extparam13" both fill slot 3, and "extparams" throws NumberFormatException.
				String edPosNum = attrName.substring( attrName.length()-1 );
				int edPos				= Integer.parseInt(edPosNum);

				if( attributes.containsKey( EXTPARAMS ) &&
					null != attributes.get( EXTPARAMS ) )
					extParams = (String[])attributes.get( EXTPARAMS );
				else				
					extParams = new String[MAXEXTPARAMS];
					
				// The index must be below the array length, else ArrayIndexOutOfBoundsException; a
				// new array has 6 slots, but an array stored whole by the String[] branch keeps
				// its own length.
				extParams[edPos] = aVal;
				attributes.put( EXTPARAMS, extParams );
			} //else if
		} //else if
	} //setParamsAttribute method


	/**
		* Turn the object into an array of name, value pairs
		*/
	@Override
    public Vector nameValues(boolean structured)
	{
		Vector nvs = null;

		// Returns null, not an empty Vector, when no attribute has been set.
		if( null == attributes )
			return nvs;

		Set nameSet = attributes.keySet();
		Iterator nameIterator = nameSet.iterator();
		NameValuePair nv = null;

		nvs = new Vector();

		String name = null, value = null;
		Vector v = null;
		String[] sa = null;

		while( nameIterator.hasNext() )
		{
			name = (String)nameIterator.next();

			if( stringAttrs.contains( name ) )
			{
				value = (String)attributes.get( name );
				if( null == value || "".equals( value ) )
					continue;
				nv = new NameValuePair( name, value );
				nvs.add( nv );
			} //if
			else if( vectAttrs.contains( name ) )
			{
				v = (Vector)attributes.get( name );
				if( null == v || v.isEmpty() )
					continue;

				if( structured )
				{
					nv = new NameValuePair( name, v );
					nvs.add( nv );
				}
				else
				{
					// Add each element separately
					Iterator vIterator = v.iterator();
					while( vIterator.hasNext() )
					{
						value = (String)vIterator.next();
						if( null == value || "".equals( value ) )
							continue;

						nv = new NameValuePair( name, value );
						nvs.add( nv );
					}
				} //else
			} //else if
			else if( name.startsWith( EXTPARAM ) )
			{
				sa = (String[])attributes.get( name );
				if( null == sa || sa.length <= 0 )
					continue;

				for( int i = 0; i < sa.length; i++ )
				{
					value = sa[i];
					if( null == value || "".equals( value ) )
						continue;

					if( structured )
					{
						nv = new NameValuePair( name, value );
						nvs.add( nv );
					}
					else
					{
						nv = new NameValuePair( EXTPARAM + i, value );
						nvs.add( nv );
					}
				}
			}
      
			name = value = null;
			v = null;
			sa = null;
			nv = null;
		} // while
		return nvs;
  } // nameValues
	
  /**
	* Fetches and returns the external device id.
	* @return		String which is the id if one exists.
	* 					Otherwise returns null.
	*/
	public String getExternalDeviceID()
	{
		return (String)attributes.get(EXTDEVICEID);
	} //ExternalDevice
	
  /**
    * Fetches and returns the gateway type, if one exists.
		* @return		String which is the gateway type if one exists.
		* 					Otherwise returns null.
		*/
	public String getGatewayType()
	{
		return (String)attributes.get(GATEWAYTYPE);
	} // getGatewayType

	/**
	* Fetches and returns the URL for accessing the gateway device.
		* @return		String which is the URL, or null if not set.
 	*/
	public String getUrl()
	{
		return (String)attributes.get(URL);
	} // getUrl
	
	/**
	* Get the description from the attribute
	* @return		String which is the description if one exists.
	*/
	public String getDescription()
	{
		return (String)attributes.get(DESCRIPTION);
	} // getDescription	
		
	/**
	* Get the ExtDevParams
	* @return		String[] which are the ExtDevParams if they exist.
	*/
	public String[] getExtDevParams()
	{
	  return (String[])attributes.get(EXTPARAMS);
	} // getExtDevParams
	
	/**
	* Get the localtion where the objects are stored for this ExtDev
	* @return		String which is the location where the objects 
	* 					are stored for this ExtDev.
	*/
	public String getObjectsLocation()
	{
	  return (String)attributes.get(OBJECTSLOCATION);
	} // getObjectsLocation

	public Vector getMonitoredLocations()
	{
	  return (Vector)attributes.get(MONITOREDLOCATIONS);
	} // getMonitoredLocations
	
	/**
	* Sets the description 
	*/
	public void setDescription(String aVal)
	{
	  // Unlike the other setters this stores null; nameValues then leaves the description out.
	  attributes.put(DESCRIPTION,aVal);
	} // setDescription	
		
	/**
	* Sets the gateway type 
	*/
	public void setGatewayType(String aVal)
	{
		if( null == aVal )
			return;

	  attributes.put(GATEWAYTYPE,aVal);
	} // setGatewayType
	
	/**
	* Set the URL for accessing the gateway device
	*/
	public void setUrl(String aVal)
	{
		if( null == aVal )
			return;

	  attributes.put(URL,aVal);
	} // setUrl

	/**
	* Set the location where the objects are stored for this ExtDev
	*/
	public void setObjectsLocation(String aVal)
	{	
		if( null == aVal )
			return;

	  attributes.put(OBJECTSLOCATION,aVal);
	} // setObjectsLocation
	
	/**
	* Set the locations where the object monitor items are stored for this ExtDev
	*/
	public void setMonitoredLocations(Vector aVal)
	{
		if( null == aVal )
			return;
		
		if( aVal.size() <= 0 )
			{}
	  // The Vector is stored by reference, so later single-string adds for this name change the
	  // caller's Vector.
	  attributes.put(MONITOREDLOCATIONS,aVal);
	} // setMonitoredLocations
	
  /**
	* Set the ExtDevParams
	*/
	public void setExtDevParams(String[] aVal)
	{
		if( null == aVal )
			return;
			
		if( aVal.length <= 0 )
			{}
	  // The array is stored by reference, so a later "extparamN" string writes into the caller's
	  // array.
	  attributes.put(EXTPARAMS,aVal);
	} // SetExtDevParams  				
} //ExtDevParams class
