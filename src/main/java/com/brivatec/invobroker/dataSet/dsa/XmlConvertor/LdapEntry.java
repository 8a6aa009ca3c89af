package com.brivatec.invobroker.dataSet.dsa.XmlConvertor;

import javax.naming.directory.BasicAttributes;

/**
 * One directory entry read from an IMS XML file: its name and its attributes.
 */
public class LdapEntry {

	private String dn;
	private BasicAttributes attributes;

	/**
	 * @param aDn the name of the entry below the data set's base DN, e.g.
	 * "friendlyname=cell1,friendlyname=rnc1"; LdapConnector appends the base DN.
	 * @param anAttributes the attributes of the entry
	 */
	public LdapEntry(String aDn, BasicAttributes anAttributes) {
		dn = aDn;
		attributes = anAttributes;
	}

	public String getDn() {
		return dn;
	}

	public BasicAttributes getAttributes() {
		return attributes;
	}
}
