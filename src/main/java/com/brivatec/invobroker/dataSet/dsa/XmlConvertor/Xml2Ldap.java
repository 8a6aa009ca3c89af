package com.brivatec.invobroker.dataSet.dsa.XmlConvertor;

import com.brivatec.log.InvobrokerLogger;

import java.io.File;
import java.util.ArrayList;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the IMS XML that LdapAdapter writes back into directory entries. Each element with an
 * "id" attribute is an entry: the element name is its object class, "id" its objectid, and its
 * child elements without "id" are its attributes (comma-separated values become several values).
 * An entry is named by its friendlyname below the entry that encloses it, so the nesting of the
 * elements gives the DN hierarchy below the data set's base DN.
 */
public class Xml2Ldap {

	private static final String ID = "id";
	private static final String OBJECT_CLASS = "objectClass";
	private static final String OBJECT_ID = "objectid";
	private static final String FRIENDLY_NAME = "friendlyname";

	/**
	 * @param xmlFilePath the path of the IMS XML file
	 * @return the entries, each parent before its children, or null if the file cannot be read
	 */
	public ArrayList<LdapEntry> convert(String xmlFilePath) {
		ArrayList<LdapEntry> entries = new ArrayList<LdapEntry>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(xmlFilePath)).getDocumentElement();
			addEntries(root, null, entries);
		} catch (Exception e) {
			InvobrokerLogger.getCntxtLogger().error("Xml2Ldap.convert: cannot read " + xmlFilePath, e);
			return null;
		}
		return entries;
	}

	/**
	 * Adds an entry for each child element of the parent that has an "id", and for their
	 * descendants; elements without "id" above the entries (TMF_SID, TMF_SID_Resource) are passed.
	 */
	private void addEntries(Element parent, String parentDn, ArrayList<LdapEntry> entries) throws NamingException {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if (!e.hasAttribute(ID)) {
				if (parentDn == null) {
					addEntries(e, null, entries);
				}
				continue;
			}
			BasicAttributes attrs = new BasicAttributes(true);
			BasicAttribute objectClass = new BasicAttribute(OBJECT_CLASS);
			objectClass.add("top");
			objectClass.add(e.getTagName());
			attrs.put(objectClass);
			attrs.put(OBJECT_ID, e.getAttribute(ID));
			for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
				if (a instanceof Element && !((Element) a).hasAttribute(ID)) {
					BasicAttribute attr = new BasicAttribute(((Element) a).getTagName());
					for (String value : a.getTextContent().split(",")) {
						attr.add(value);
					}
					attrs.put(attr);
				}
			}
			String rdn = FRIENDLY_NAME + "=" + Rdn.escapeValue(attrs.get(FRIENDLY_NAME).get().toString());
			String dn = (parentDn == null) ? rdn : rdn + "," + parentDn;
			entries.add(new LdapEntry(dn, attrs));
			addEntries(e, dn, entries);
		}
	}
}
