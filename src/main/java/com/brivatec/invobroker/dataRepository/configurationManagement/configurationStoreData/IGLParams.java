package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;
import com.brivatec.invobroker.gateway.mapper.Schema;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;
import com.brivatec.invobroker.gateway.protocol.XMLFileProtocol;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Title:				IGLParams
 * Description:		Class that parses all attributes that are solely invobroker gateway library related. This 
 * 						is maintained internally until the integration gateway is started then the parameters are
 * 						presented as a vector of name values.
 */
public class IGLParams extends Params
{
	/*
	 * constants
	 */
	public static final String PROTOCOLCLASS = "protocolclassname";
	public static final String PARSERCLASS = "parserclassname";
	public static final String MAPPERCLASS = "mapperclassname";
	public static final String SCHEMANAME = "invoschemaname";
	public static final String SCHEMAFILE = "schemafile";
	public static final String MAPPINGNAME = "invomappinglogic";
	public static final String MAPPINGFILE = "mappingfile";
	public static final String INVOSCHEMAXML ="invoschemaxml";
	public static final String INVOMAPPINGXML = "invomappingxml";
	
	
	/**
	 * constructor taking the name values to set up.
	 *
	 * @throws BadParameterException
	 */
	public IGLParams(Vector nameValues) throws BadParameterException
	{
		// Null or empty input is rejected here, whereas setIGLParams accepts null and just leaves
		// every attribute unset.
		if(null==nameValues || nameValues.size() < 1)
		{
			throw new BadParameterException("ERROR! can't set up IGLParams with null=nameValues");
		}
		else
		{
			// Only these seven names are ever kept, so pairs such as INVOSCHEMAXML and
			// INVOMAPPINGXML are dropped. The set must be filled before setIGLParams runs, or
			// every pair would be discarded.
			stringAttrs.add(IGLParams.PROTOCOLCLASS);
			stringAttrs.add(IGLParams.MAPPERCLASS);
			stringAttrs.add(IGLParams.PARSERCLASS);
			stringAttrs.add(IGLParams.SCHEMANAME);
			stringAttrs.add(IGLParams.SCHEMAFILE);
			stringAttrs.add(IGLParams.MAPPINGNAME);
			stringAttrs.add(IGLParams.MAPPINGFILE);

			setIGLParams(nameValues);
		}
	}

	/**
	 * setIGLParams sets up this class which is derived from the given name value.
	 */
	public void setIGLParams(Vector aNameValues)
	{
		// parameters
		NameValuePair nv = null;
		String name = null;
		Object value = null;


		// logic

		// just leave all these attributes as defaults when nothing is given
		if(null!=aNameValues)
		{
			for(int i =0; i < aNameValues.size(); i++)
			{
				// Each element must be a NameValuePair or the cast throws ClassCastException. A
				// later pair with the same name overwrites an earlier one.
				nv = (NameValuePair)aNameValues.get(i);
				name = nv.getName();
				value = nv.getValue();

				this.setIGLParamsAttribute(name,value);
			}
		}
	}

	/**
	 *nameValues goes out and gets all the parameters that it contains
	 */
	public Vector nameValues(boolean structured)
	{
		// parameters
		Vector nvs = null;

		// logic
		if(null!=attributes)
		{
			Set nameSet = attributes.keySet();
			Iterator nameIterator = nameSet.iterator();
			NameValuePair nv = null;
			nvs = new Vector();
			String name = null;
			String value = null;
			while(nameIterator.hasNext())
			{
				name = (String)nameIterator.next();
				if(stringAttrs.contains(name))
				{
					value = (String)attributes.get(name);
					// Null and empty-string values are left out, so a blank attribute is absent
					// from the result rather than sent as an empty pair.
					if(null!=value && !"".equals(value))
					{
						nv = new NameValuePair(name,value);
						nvs.add(nv);
					}

				}
				name = null;
				value = null;
				nv = null;
			}
		}

		// Returns null, not an empty Vector, when no attribute was ever stored.
		return nvs;
	}

	/**
	 * getProtocolClass just retrieves the appropriate tqaslation protocol class name
	 */
	public String getProtocolClass()
	{
		return (String)attributes.get(PROTOCOLCLASS);
	}

	/**
	 * getMapperClass just retrieves the appropriate mapper class name
	 */
	public String getMapperClass()
	{
		return (String)attributes.get(MAPPERCLASS);
	}

	/**
	 * getParserClass just retrieves the appropriate parserClassName
	 */
	public String getParserClass()
	{
		return (String)attributes.get(PARSERCLASS);
	}

	/**
	 * getMappingName just retrieves the appropriate mapping name
	 */
	public String getMappingName()
	{
		return (String)attributes.get(MAPPINGNAME);
	}

	/**
	 * getMappingFile just retrieves the appropriate mapping file
	 */
	public String getMappingFile()
	{
		return (String)attributes.get(MAPPINGFILE);
	}

	/**
	 * getSchemaName just retrieves the appropriate schema name
	 */
	public String getSchemaName()
	{
		return (String)attributes.get(SCHEMANAME);
	}

	/**
	 * getSchemaFile just retrieves the appropriate schema file
	 */
	public String getSchemaFile()
	{
		return (String)attributes.get(SCHEMAFILE);
	}

	/**
	 * getSchema just retrieves the schema that the XML file that the schemaFile attribute
	 * is pointing to does
	 */
	public Schema getSchema()
	{
		// A new protocol object is opened, read and disconnected on every call. Only the file name
		// argument is filled in; host, port and the last two arguments are null or zero.
		ProtocolOps prot = new XMLFileProtocol();
		
		prot.connect(null,0,this.getSchemaFile(),null,null);
		
		Schema schema = prot.discoverSchema();
		
		prot.disconnect();
		
		return schema;
	}

	/**
	 * getMapping just retrieves the mapping defined in the XML file that the mappingFile
	 * attribute points to
	 */
	public Schema getMapping()
	{
		ProtocolOps prot = new XMLFileProtocol();

		prot.connect(null,0,this.getMappingFile(),null,null);

		Schema mapping = prot.discoverSchema();

		prot.disconnect();

		return mapping;
	}

	/**
	 * setSchemaFile sets the schema file name
	 */
	public void setSchemaFile(String aFileName)
	{
		this.setIGLParamsAttribute(SCHEMAFILE,aFileName);
	}


	/**
	 * setMappingFile sets the mapping file name
	 */
	public void setMappingFile(String aFileName)
	{
		this.setIGLParamsAttribute(MAPPINGFILE,aFileName);
	}

	
	/**
	 * setIGLParamsAttribute is used to in standard ways set the attributes and the appropriate maps
	 */
	private void setIGLParamsAttribute(String attrName, Object attrValue)
	{
        // parameters
		String name = null;
		Object value = null;

		// logic
		if(null==attrName || "".equals(attrName))
		{
			return;
		}
		else
		{
			// make sure the attributes map exists
			if(null==attributes)
			{
				attributes = new HashMap();
			}

			// Lowercasing makes names match case-insensitively, since every key in stringAttrs is
			// lowercase.
			name = attrName.toLowerCase();

			if(this.stringAttrs.contains(name))
			{
				// Non-String values, null included, are ignored, so a null cannot clear an
				// attribute already set.
				if(attrValue instanceof String)
				{
					value = attrValue;
					this.attributes.put(name,value);
					value = null;
				}
				else
				{
					return;
				}
			}
		}
	}
}
