/*
 * Models a named, optionally typed database entity with an ordered Vector of NameValuePair
 * attributes, and lets it move through AWT data transfer and Java serialization. Every constructor
 * funnels into the three-argument form, which gives a non-null attribute list; lookups, copying
 * and equality then read that list. For transfer, the entity advertises a single flavor and hands
 * back itself as the payload.
 */
package com.brivatec.model;

import com.brivatec.invobroker.utils.NameValuePair;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class GenericDBEntity  implements Transferable, Serializable{
	/**
	 * The only flavor accepted by isDataFlavorSupported and getTransferData; it identifies
	 * payloads by this class.
	 */
	public static final DataFlavor INFO_FLAVOR
    = new DataFlavor(GenericDBEntity.class, "Generic Database Entity");

    static DataFlavor flavors[] = { INFO_FLAVOR };
    
	protected String type = null;
	protected String name = null;
	protected Vector attributes = null;
	
	public GenericDBEntity() {
		this("New Node", null, null);
	}
	
	public GenericDBEntity(String name) {
		this(name, null, null);
	}
	
	public GenericDBEntity(String name, String type) {
		this(name, type, null);
	}
	
	public GenericDBEntity(String name, Vector attributes) {
		this(name, null, attributes);
	}
	
	public GenericDBEntity(String name, String type, Vector attributes) {
		this.name = name;
		this.type = type;
		// A null list becomes an empty Vector, so addAttribute and getAttribute can use it
		// directly.
		this.attributes = (attributes != null) ? attributes : new Vector();
	}
	
	public void setEntityName(String name) {
		this.name = name;
	}
	
	public void setEntityType(String type) {	
		this.type = type;
	}
	
	/**
	 * Stores the given reference as is, including null.
	 */
	public void setAttributes(Vector newAttributes) {
		this.attributes = newAttributes;	
	}
	
	public void setGenericDBEntity(String name, Vector attributes) {
		this.name = name;
		this.attributes = attributes;	
	}
	
	public String getName() {
		return name;	
	}
	
	public String getType() {
		return type;	
	}
	
	public void addAttribute(NameValuePair attribute) {
		attributes.add(attribute);	
	}
	
	public Vector getAttributes() {
		return attributes;	
	}
	
	/**
	 * Scans from the end, so with duplicate names the last added entry wins: for [a=1, a=2],
	 * getAttribute("a") returns a=2. No match gives null.
	 */
	public NameValuePair getAttribute(String name) {
		NameValuePair nvp = null;
		for (int i=attributes.size()-1; i>=0; i--) {			
			nvp = (NameValuePair)attributes.elementAt(i);
			if (nvp.getName().equals(name)) {
				return (NameValuePair)attributes.elementAt(i);
			}
		}
		return null;
	}

	public String toString() {
		return name;	
	}
	
	/**
	 * Builds a plain GenericDBEntity holding the name and a new NameValuePair for each attribute;
	 * the type is not carried over.
	 */
	public GenericDBEntity deepCopy() {
		Vector newAttributes = null;
		GenericDBEntity newEntity = new GenericDBEntity(this.getName());
		System.out.println("Copying Node "+this.getName());
		Vector originalAttributes = this.getAttributes();
		if (originalAttributes != null) {
			newAttributes = new Vector(originalAttributes.size());
			System.out.println("The number of attributes to copy are "+originalAttributes.size());
			
			// Walking forwards while appending keeps the order: [a, b, c] is copied as [a, b, c].
			for (int i=0; i<originalAttributes.size(); i++) {
				newAttributes.add(new NameValuePair(
										((NameValuePair)originalAttributes.elementAt(i)).getName(),
										((NameValuePair)originalAttributes.elementAt(i)).getValue()));
				System.out.println("Added attribute "+
					((NameValuePair)originalAttributes.elementAt(i)).getName());
			}
			newEntity.setAttributes(newAttributes);
		}
		return newEntity;	
	}
	
	public boolean equals(Object target) {
		if (target instanceof GenericDBEntity) {
			GenericDBEntity testEntity = (GenericDBEntity)target;
			// Names must match first. After that, two null lists count as equal, and so do two
			// lists of the same size without their contents being compared, so [a=1] equals [b=2].
			if (testEntity.getName().equals(name)) {
				Vector testAttributes = testEntity.getAttributes();
				if ((testAttributes == null) && (attributes == null)) {
					return true;	
				}
				if ((testAttributes == null) || (attributes == null)) {
					return false;	
				}
				if (testAttributes.size() == attributes.size()) {
					//TODO: add attributes evaluation
					return true;	
				}
			}
		}
		return false;
	}

	public int hashCode() {
		// Uses only the name, which equals also requires to match, so equal entities share a hash
		// code.
		return (name != null) ? name.hashCode() : 0;
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
	return (df.equals(INFO_FLAVOR));
	}

	public Object getTransferData(DataFlavor df)
	throws UnsupportedFlavorException, IOException {
	if (df.equals(INFO_FLAVOR)) {
	   // Hands over this object itself rather than a copy.
	   return this;
	} else {
	   throw new UnsupportedFlavorException(df);
	}
	}    

	public DataFlavor[] getTransferDataFlavors() {
	return flavors;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	 
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException	{
		in.defaultReadObject();
	}
}
