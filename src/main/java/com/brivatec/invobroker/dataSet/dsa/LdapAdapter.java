/*
 * Moves directory data between an LDAP connector and XML files. convertIntoImsData takes the
 * connector's map of entries keyed by distinguished name and writes a nested XML document to a
 * temporary file, choosing each entry's depth by comparing the count of comma-separated parts in
 * its name with the previous entry's count, then returns a file URI. convertFromImsData hands the
 * path of a caller's XML file to Xml2Ldap. A flat variant writes every entry as a sibling instead.
 */
package com.brivatec.invobroker.dataSet.dsa;

import com.brivatec.invobroker.dataSet.dsa.XmlConvertor.Xml2Ldap;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.LdapImsUriInterpreter;
import com.brivatec.log.InvobrokerLogger;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class LdapAdapter extends Adapter
{

	public LdapAdapter(String anId)
	{
		super(anId);
	}


	protected void setInterpreter()
	{
		interpreter = new LdapImsUriInterpreter();
	}

	/**
	 * Objects come back as a treemap containing directory objects. 
	 * this needs to be converted into an XML input and written to a pre-determined location
	 * @param data - the treemap returned from the connector 
	 * @return the uri to the XML file.
	 */
	protected URI convertIntoImsData(Object data)
	{
		log = InvobrokerLogger.getCntxtLogger();
		// The file name includes the context id from InvobrokerLogger, so different contexts write
		// different files, while a later call in the same context overwrites the earlier file.
		String fileName = "/tmp/xmlFile_" + InvobrokerLogger.getContId() + ".xml";
		FileWriter fWriter = null;
		
		try
		{
			fWriter = new FileWriter (new File(fileName));
			// The stack holds the element names still open, and indent always has one tab per
			// stacked element.
			Stack stack = new Stack();
				
			//get the treeMap with the data from LDAP
			TreeMap<String, Attributes> dsEntries =  (TreeMap)data;
			fWriter.write(getHeader());
			System.out.println(" sorted dsEntries: " );
			
			StringBuffer indent = new StringBuffer();
			String objType = null;
			//list each of the objects in the treeMap and write an xml node accordingly
			String prevDn = null;
			for (Map.Entry<String, Attributes> dsEntry : dsEntries.entrySet())
			{
				System.out.println(" dsEntry: " + dsEntry.getKey());
				
				String dn = dsEntry.getKey();
				Attributes dsEntryAttrs = dsEntry.getValue();
				
				// close the open elements of the previous entry down to the level of the current dn
				if ( prevDn != null ) {
					// Closes (depth difference + 1) elements: a child one level deeper gives -1
					// and closes none, a sibling gives 0 and closes the previous entry, and going
					// from depth 3 to depth 2 gives 1 and closes two.
					for (int i = compareDn(prevDn, dn) ; i >= 0; i--) {
						objType = (String) stack.pop();
						indent.setLength(stack.size());
						fWriter.write( indent + "\t</" + objType + ">\n");
					}
				}
				
				Attribute objClass = dsEntryAttrs.get("objectclass");
				// The element name is the last value of the objectclass attribute.
				objType = (String) objClass.get(objClass.size() - 1);
				
				fWriter.write( indent + "\t<" + objType + " id=\"" + escapeXml(dsEntryAttrs.get("objectid").get()) + "\">\n");
				String fn  = (String) dsEntryAttrs.get("friendlyname").get();
				fWriter.write( indent + "\t\t<friendlyname>" + escapeXml(fn) + "</friendlyname>\n");
				
				NamingEnumeration attrs = dsEntryAttrs.getAll();
				while (attrs.hasMore()) 
				{
					Attribute attr = (Attribute) attrs.next();
					String attrName = attr.getID();
					// Skips only names exactly equal to one of those in this list;
					// the test is case-sensitive.
					if ( Arrays.asList("objectClass,objectid,friendlyname".split(",")).contains(attrName) ) continue;
					
					fWriter.write( indent + "\t\t<" + attrName + ">");
					NamingEnumeration attrVals = attr.getAll();
					
					// Multiple values go into one element, joined by commas, and each value is
					// escaped separately.
					boolean first = true;
					while (attrVals.hasMore()) 
					{
						if ( first ) 
							first = false;
						else
							fWriter.write(",");
						
						fWriter.write( escapeXml((String) attrVals.next()) );
					}
					fWriter.write("</" + attrName + ">\n");
				}
				// Pushing the element and adding a tab after its children are written leaves it
				// open, so later deeper entries nest inside it.
				stack.push(objType);
				prevDn = dn;
				indent.append('\t');
			}
			
			//Empty the remaining items from the stack
			while (!stack.isEmpty()) 
			{
				// Closes whatever is still open after the last entry, innermost first, before the
				// footer closes the wrappers.
				objType = (String) stack.pop();
				indent.setLength(stack.size());
				fWriter.write( indent + "\t</" + objType + ">\n");
			}
			
			fWriter.write(getFooter());
			fWriter.close();
	
			return new URI("file:"+fileName);
		}
		
		catch(Exception e)
		{
			// On any error the writer is closed and null is returned, which getData passes on to
			// its caller; a partly written file may stay behind.
			log.error("Error LdapAdapter.convertIntoImsData ", e);
			closeQuietly(fWriter);
			return null;
		}
	}
	
	/**
	 * Returns two spaces per unit of width, so a width of 3 gives six spaces.
	 */
	private String getSpace(int width)
	{
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i < 2*width; i++)
		{
			buff.append(' ');
		}

		return buff.toString();
	}
	
	private int compareDn(String dn1, String dn2)
	{
		// Counts raw comma tokens, so an escaped comma inside a value counts as an extra level,
		// and empty parts are not counted.
		int count1 = new StringTokenizer(dn1, ",").countTokens();
		int count2 = new StringTokenizer(dn2, ",").countTokens();
		
		return count1 - count2;
	}
	
	protected URI convertIntoImsData_FlatXml(Object data)
	{
		log = InvobrokerLogger.getCntxtLogger();
		// All calls share one fixed file name, and the HashMap gives entries in no set order, so
		// each entry is written as a sibling under one root element.
		String fileName = "/tmp/xmlFile.xml";
		FileWriter fWriter = null;
		
		try
		{
			fWriter = new FileWriter (new File(fileName));
			HashMap<String,Attributes> dsEntries =  (HashMap)data;
			fWriter.write("<ims>\n");
			
			for (Attributes dsEntry : dsEntries.values()) {
				Attribute objClass = dsEntry.get("objectclass");
				String objType = (String) objClass.get(objClass.size() - 1);
				
				fWriter.write( "  <" + objType + " id=\"" + escapeXml(dsEntry.get("objectid").get()) + "\">\n");
				String fn  = (String) dsEntry.get("friendlyname").get();
				fWriter.write( "    <friendlyname>" + escapeXml(fn) + "</friendlyname>\n");
				
				NamingEnumeration attrs = dsEntry.getAll();
				while (attrs.hasMore()) 
				{
					Attribute attr = (Attribute) attrs.next();
					String attrName = attr.getID();
					if ( Arrays.asList("objectClass,objectid,friendlyname".split(",")).contains(attrName) ) continue;
					
					fWriter.write( "    <" + attrName + ">");
					NamingEnumeration attrVals = attr.getAll();
					
					boolean first = true;
					while (attrVals.hasMore()) 
					{
						if ( first ) 
							first = false;
						else
							fWriter.write(",");
						
						fWriter.write( escapeXml((String) attrVals.next()) );
					}
					fWriter.write("</" + attrName + ">\n");
				}
				fWriter.write("  </" + objType + ">\n\n");
			}
			
			fWriter.write("</ims>\n");
			fWriter.close();
	
			return new URI("file:"+fileName);
		}
		
		catch(Exception e)
		{
			log.error("Error LdapAdapter.convertIntoImsData ", e);
			closeQuietly(fWriter);
			return null;
		}
	}
	
	
	
	/**
	 * Opens two wrapper elements that getFooter closes, so the two must stay paired.
	 */
	private String getHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<TMF_SID xsi:noNamespaceSchemaLocation=\"C:/Vendor/Projects/IMS/demonstrator/Schemas/TMF_SID.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
					"<TMF_SID_Resource>\n";
	}
	
	private String getFooter() {
		return "</TMF_SID_Resource>\n</TMF_SID>";
	}
	
	private void closeQuietly(FileWriter w)
	{
		// Ignores a null writer and any close error so the error path can still return null.
		if (w == null) return;
		try { w.close(); } catch (Exception ignored) { }
	}
	
	private String escapeXml(Object value)
	{
		// Ampersands are replaced first so the entities added by later replacements are not
		// escaped again: a<b&c becomes a&lt;b&amp;c. A null value is written as the text null.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	protected Object convertFromImsData(URI data)
	{
		//any sort of processing may be done at this point. 
		Xml2Ldap convertor = new Xml2Ldap();
		
		// Only the URI path reaches Xml2Ldap, so any scheme, host or query in the URI is dropped.
		return convertor.convert(data.getPath());
	}
}
