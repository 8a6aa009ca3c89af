/*
 * Holds one filter's configuration in the shared Params attribute map, with string getters and
 * null-ignoring setters over fixed lowercase keys. Every setting except objectclass and subfilters
 * is kept as a string, including threshold, cooloff and storm interval, so any numeric parsing is
 * left to callers. Subfilters are a vector attribute: repeated subfilters entries gather into one
 * Vector, in input order and without duplicates.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import java.io.Serializable;
import java.util.Vector;

public class FilterParams extends Params implements Serializable
{
public static final String FILTERID = "cn";
public static final String SQL = "sql";
public static final String TCLX = "tclx";
public static final String JAVA = "java";
public static final String CONCERTFORMAT = "concertformat";
public static final String EVENTFILTERBYTECODE = "eventfilterbytecode";
public static final String FILTERTYPE = "filtertype";
public static final String THRESHOLD = "threshold";
public static final String COOLOFF = "cooloff";
public static final String STORMINTERVAL = "storminterval";
public static final String SUBFILTERS = "subfilters";
public static final String CORRECTIVECONCERTFORMAT = "correctiveconcertformat";
public static final String LASTSTORM = "laststorm";

/**
 * Each split key has a regex twin with the brackets escaped for String.split; for example
 * "a[,]b".split(SPLIT_RGX) gives "a" and "b".
 */
public static final String SPLIT_KEY = "[,]";
public static final String SPLIT_RGX = "\\[,\\]";
public static final String REPLACE_SPLIT_KEY = "[,R]";
public static final String REPLACE_SPLIT_RGX = "\\[,R\\]";
public static final String SUB_FILTER_SPLIT_KEY = "[,SF]";
public static final String SUB_FILTER_SPLIT_RGX =  "\\[,SF\\]";
/**
 * Unlike the other keys, the tap marker has no regex form here.
 */
public static final String SUB_FILTER_TAP_KEY = "[TAP]";

	public FilterParams(Vector nameValues)
		{
        // Names must be registered before setParams runs, since Params drops names found in no
        // list.
        stringAttrs.add(FILTERID);
        stringAttrs.add(CONCERTFORMAT);
        stringAttrs.add(SQL);
        stringAttrs.add(TCLX);
        stringAttrs.add(JAVA);
        stringAttrs.add(EVENTFILTERBYTECODE);
        stringAttrs.add(FILTERTYPE);
        stringAttrs.add(THRESHOLD);
        stringAttrs.add(COOLOFF);
        stringAttrs.add(STORMINTERVAL);
        stringAttrs.add(CORRECTIVECONCERTFORMAT);
        stringAttrs.add(LASTSTORM);
        vectAttrs.add(OBJECTCLASS);
        vectAttrs.add(SUBFILTERS);
		setParams(nameValues);
		}

    public String getFilterID()
        {
        return (String)attributes.get(FILTERID);
        }
		
	public String getSQL()
        {
        return (String)attributes.get(SQL);
        }

	public String getTCLX()
        {
        return (String)attributes.get(TCLX);
        }

        public String getJava() {
                return (String)attributes.get(JAVA);
        }

	public String getConcertFormat()
        {
        return (String)attributes.get(CONCERTFORMAT);
        }
		
    public String getEventFilterBytecode()
        {
        return (String)attributes.get(EVENTFILTERBYTECODE);
        }
		
    public String getFilterType()
        {
        return (String)attributes.get(FILTERTYPE);
        }

    public String getThreshold()
        {
        return (String)attributes.get(THRESHOLD);
        }

    public String getCoolOff()
        {
        return (String)attributes.get(COOLOFF);
        }

    public String getStormInterval()
        {
        return (String)attributes.get(STORMINTERVAL);
        }

    public String getLastStorm()
        {
        return (String)attributes.get(LASTSTORM);
        }

	public String getCorrectiveConcertFormat()
		 {
        return (String)attributes.get(CORRECTIVECONCERTFORMAT);
		 }

	public Vector getSubFilters()
		{
        // Returns the Vector held in the map, so changes to it change this object's subfilter
        // list, and Params.clear empties it.
        return (Vector)attributes.get(SUBFILTERS);
		}
		
	public void setSQL(String aVal)
        {
        // Unlike the other setters, null is stored here rather than ignored; nameValues then
        // leaves the key out.
        attributes.put(SQL,aVal);
        }
		
	public void setTCLX(String aVal)
		{
		// Null is ignored, so this setter and those below cannot remove a value.
		if(null != aVal)
			attributes.put(TCLX,aVal);
		}

	public void setJava(String aVal) {
		if (null != aVal)
			attributes.put(JAVA, aVal);
	}

	public void setConcertFormat(String aVal)
		{
		if(null != aVal)
			attributes.put(CONCERTFORMAT,aVal);
		}

	public void setEventFilterBytecode(String aVal)
        {
        if(null != aVal)
        	attributes.put(EVENTFILTERBYTECODE,aVal);
        }

    public void setFilterId(String aVal)
        {
        if(null != aVal)
            attributes.put(FILTERID,aVal);
        }

	public void setFilterType(String aVal)
		{
		if(null != aVal)
			attributes.put(FILTERTYPE,aVal);
		}

	public void setThreshold(String aVal)
		{
		if(null != aVal)
        	attributes.put(THRESHOLD,aVal);
		}

	public void setCoolOff(String aVal)
		{
		if(null != aVal)
        	attributes.put(COOLOFF,aVal);
		}

	public void setStormInterval(String aVal)
		{
		if(null != aVal)
			attributes.put(STORMINTERVAL,aVal);
		}

	public void setLastStorm(String aVal)
		{
		if(null != aVal)
        	attributes.put(LASTSTORM,aVal);
		}

	public void setSubFilters(Vector aVal)
		 {
		 // The given Vector replaces any subfilters collected during parsing rather than merging
		 // with them.
		 if ((null != aVal))
			 attributes.put(SUBFILTERS, aVal);
		 }

	public void setCorrectiveConcertFormat(String aVal)
		 {
		 if ((null != aVal))
			 attributes.put(CORRECTIVECONCERTFORMAT, aVal);
		 }

}
