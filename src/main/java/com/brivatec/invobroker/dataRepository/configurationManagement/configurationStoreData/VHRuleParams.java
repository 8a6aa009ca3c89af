/*
 * Holds the attributes of one rule entry as single strings: id, format string, SQL query, rule
 * type, description, topology agent, owner and last-change details. For report rules, the format
 * string also carries a list of report query ids, each with a write flag, joined by the marker
 * tokens defined here. setReportQueryIDs builds that string and getReportQueryIDs parses it.
 * Setters ignore null, and the optional text getters return an empty string in place of a missing
 * value.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.utils.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class VHRuleParams
    extends Params
    implements Serializable
{
	public final static String RULEID = "cn";
	public final static String CONCERTFORMAT = "concertformat";
	public final static String SQLQUERY = "sqlquery";
	public final static String RULETYPE = "ruletype"; // standard, plain or report
	public final static String DESCRIPTION = "description";
	public final static String TOPOLOGYAGENT = "topologyagent";
	public final static String OWNER = "owner";
	public final static String LASTMODIFIEDTIME = "lastmodifiedtime";
	public final static String LASTMODIFIEDBY = "lastmodifiedbyuser";

	public final static String STANDARD = "standard";
	public final static String PLAIN = "plain";
	public final static String REPORT = "report";

	/**
	 * Each token has a KEY form for building strings and an RGX form for String.split, which takes
	 * a regular expression. Unescaped, "[,]" would be a character class that matches a lone comma,
	 * so the brackets are escaped.
	 */
	public final static String SPLIT_KEY = "[,]";
	public final static String SPLIT_RGX = "\\[,\\]";
	
	public static final String MOC_SPLIT_KEY = "[,MOC]";
	public static final String MOC_SPLIT_RGX = "\\[,MOC\\]";
	
	public static final String ATTR_SPLIT_KEY = "[,A]";
	public static final String ATTR_SPLIT_RGX = "\\[,A\\]";
	
	public static final String KEY_VALUE_SPLIT_KEY = "[,KV]";
	public static final String KEY_VALUE_SPLIT_RGX = "\\[,KV\\]";
	
	public static final String VALUE_LINE_SPLIT_KEY = "[,VL]";
	public static final String VALUE_LINE_SPLIT_RGX = "\\[,VL\\]";
	
	public static final String RULE_ELEMENT_SPLIT_KEY = "[,RE]";
	public static final String RULE_ELEMENT_SPLIT_RGX = "\\[,RE\\]";
	
	public static final String INCLUDE_CHILD_MO_KEY = "[,ICMO]";
	public static final String INCLUDE_CHILD_MO_RGX = "\\[,ICMO\\]";
	
	public static final String INCLUDE_PARENT_MO_KEY = "[,IPMO]";
	public static final String INCLUDE_PARENT_MO_RGX = "\\[,IPMO\\]";
	
	public static final String INCLUDE_ADJACENT_CELLS_KEY = "[,IAC]";
	public static final String INCLUDE_ADJACENT_CELLS_RGX = "\\[,IAC\\]";

	public static final String REPORT_ID_SPLIT_KEY = "[,RPRT]";
	public static final String REPORT_ID_SPLIT_RGX = "\\[,RPRT\\]";
	
	public static final String REPORT_QUERY_WRITE_KEY = "[,W2DB]";
	public static final String REPORT_QUERY_WRITE_RGX = "\\[,W2DB\\]";
	
	public static final String MOC_KEY = "MOC";
	public static final String ATTRS_KEY = "ATTRS";
	public static final String DN_TEXT_KEY = "DN_TEXT";
	public static final String START_DATE_KEY = "START_DATE";
	public static final String END_DATE_KEY = "END_DATE";
	public static final String PAST_DAYS_KEY = "PAST_DAYS";
	public static final String VALUE_LINE_KEY = "VALUE_LINE";
	
	public VHRuleParams(Vector nameValues)
	{
		// Names go into the lists held by the superclass before setParams runs.
		super();
		stringAttrs.add(RULEID);
		stringAttrs.add(CONCERTFORMAT);
		stringAttrs.add(RULETYPE);
		stringAttrs.add(SQLQUERY);
		stringAttrs.add(DESCRIPTION);
		stringAttrs.add(TOPOLOGYAGENT);
		stringAttrs.add(OWNER);
		stringAttrs.add(LASTMODIFIEDBY);
		stringAttrs.add(LASTMODIFIEDTIME);
	    vectAttrs.add("objectclass");
	    setParams(nameValues);
	}
    
    public String getVHRuleID() 
    {
		return (String) attributes.get(RULEID);
	}
	
	public String getConcertFormat() 
	{
		return (String) attributes.get(CONCERTFORMAT);
	}
	
	public String getSQLQuery() 
	{
		return (String) attributes.get(SQLQUERY);
	}
	
	public String getRuleType()
	{
		return (String) attributes.get(RULETYPE);
	}
	
	public String getTopologyAgent()
	{
		return (String) attributes.get(TOPOLOGYAGENT);
	}
	
	/**
	 * Returns "" rather than null when the value is missing, and uses toString instead of a cast;
	 * the next three getters do the same.
	 */
	public String getDescription()
	{
		Object description = attributes.get(DESCRIPTION);
		return (description == null ? "" : description.toString());
	}
	
	public String getOwner()
	{
		Object owner = attributes.get(OWNER);
		return (owner == null ? "" : owner.toString());
	}
	
	public String getLastModifiedBy()
	{
		Object lastModifiedBy = attributes.get(LASTMODIFIEDBY);
		return (lastModifiedBy == null ? "" : lastModifiedBy.toString());
	}
	
	public String getLastModifiedTime()
	{
		Object lastModifiedTime = attributes.get(LASTMODIFIEDTIME);
		return (lastModifiedTime == null ? "" : lastModifiedTime.toString());
	}
	
	public ArrayList<KeyValuePair<String, Boolean>> getReportQueryIDs()
	{
		// Only report rules carry query ids; any other rule type gives null.
		if(!getRuleType().equals(REPORT)){
			return null;
		}
		
		// split drops trailing empty strings, so the separator that setReportQueryIDs writes after
		// the last entry adds no extra part. For "q1[,W2DB][,RPRT]q2[,RPRT]" the parts are
		// "q1[,W2DB]" and "q2".
		String [] parts = getConcertFormat().split(REPORT_ID_SPLIT_RGX);
		
		ArrayList<KeyValuePair<String, Boolean>> queryInfo = new ArrayList<KeyValuePair<String, Boolean>>();
		
		for(String part:parts){
			// A part ending in the write marker is flagged true with the marker removed, so the
			// example gives (q1, true) and (q2, false).
			if(part.endsWith(REPORT_QUERY_WRITE_KEY))
			{
				queryInfo.add(new KeyValuePair<String, Boolean>(part.replace(REPORT_QUERY_WRITE_KEY, ""), Boolean.TRUE));
			}
			else
			{
				queryInfo.add(new KeyValuePair<String, Boolean>(part, Boolean.FALSE));
			}
		}
		
		// split never returns null. An empty array arises when the format holds only separators,
		// such as "[,RPRT]", and then null is returned instead of an empty list.
		return (parts == null || parts.length == 0) ? null : queryInfo;
	}
	
    /**
     * Each setter below ignores null and keeps the value already stored.
     */
    public void setVHRuleId(String aVal)
    {
    	if (null != aVal) 
    	{
	    	attributes.put(RULEID, aVal);
    	}
    }
    
    public void setConcertFormat(String aVal)
    {
    	if (null != aVal) 
    	{
	    	attributes.put(CONCERTFORMAT, aVal);
    	}
    }
    
    public void setSQLQuery(String aVal)
    {
    	if (null != aVal) 
    	{
	    	attributes.put(SQLQUERY, aVal);
    	}
    }
    
    public void setRuleType(String aVal)
    {
    	if (null != aVal) 
    	{
	    	attributes.put(RULETYPE, aVal);
    	}
    }
    
    public void setTopologyAgent(String aVal)
    {
    	if (null != aVal) 
    	{
	    	attributes.put(TOPOLOGYAGENT, aVal);
    	}
    }
    
    public void setDescription(String aVal)
    {
    	if (null != aVal) 
    	{
    		attributes.put(DESCRIPTION, aVal);
    	}
    }
    
    public void setOwner(String aVal)
    {
    	if(null != aVal)
    	{
    		attributes.put(OWNER, aVal);
    	}
    }
    
    public void setLastModifiedBy(String aVal)
    {
    	if(null != aVal)
    	{
    		attributes.put(LASTMODIFIEDBY, aVal);
    	}
    }
    
    public void setLastModifiedTime(String aVal)
    {
    	if(null != aVal)
    	{
    		attributes.put(LASTMODIFIEDTIME, aVal);
    	}
    }
    
    public void setReportQueryIDs(ArrayList<KeyValuePair<String, Boolean>> aVal) 
    {
    	if(null!=aVal)
    	{
    		// A non-empty list makes this a report rule. An empty list leaves the type as it was
    		// but still replaces the format with an empty string.
    		if(aVal.size()>0){
    			setRuleType(REPORT);
    		}
    		StringBuilder concertFormat=new StringBuilder();
    		for(KeyValuePair<String, Boolean> val:aVal){
			// Each entry is written as its string form, then the write marker if its flag is true,
			// then the report separator, so the last entry also ends with a separator.
			concertFormat.append(val);
			if(val.getValue())
			{
				concertFormat.append(REPORT_QUERY_WRITE_KEY);
			}
			concertFormat.append(REPORT_ID_SPLIT_KEY);
		}
    		attributes.put(CONCERTFORMAT, concertFormat.toString());
    	}
    }
}
