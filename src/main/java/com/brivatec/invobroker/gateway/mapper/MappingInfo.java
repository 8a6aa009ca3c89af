package com.brivatec.invobroker.gateway.mapper;

import com.brivatec.model.GenericDBEntity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The MappingInfo class holds the details about the mapping of a remote class
 * (held by an InvoTreeNode) to an invoclass, including the attribute mappings.
 *
 */
public class MappingInfo implements Serializable
{
	/**
	 * Width of each row from getAttributeMappings: the remote name at 0, the invoclass name at 1.
	 */
	private final int numAttrsInMapping = 2;
    
    private String mappingImplementationClass = null;
	private GenericDBEntity remoteClass = null;
	private InvoTreeNode invoClass = null;
	/**
	 * invoParentTypeName starts empty while the other names start null. toXML therefore writes an
	 * empty parent name but the text null for the other unset names.
	 */
	private String invoClassName = null, invoParentTypeName = "", typeIndicatorAttr = null, alternativeIdAttr = null;

    /**
     * A Hashtable, so keys and values may never be null, and each remote attribute maps to at most
     * one invoclass attribute.
     */
    private Hashtable attrMappings = null;
	
	/**
	 * initializes a mapping info object
	 * 
	 * @param remoteClass the remoteclass attached to the mapped line in the tree
	 * @param invoClass a reference to the invoclass attached to this mapping
	 */
	public MappingInfo(GenericDBEntity remoteClass, InvoTreeNode invoClass)
	{
        this.mappingImplementationClass = "";
		this.remoteClass = remoteClass;
		// This constructor leaves invoClassName null; getInvoClassName and toXML do not look at
		// the node.
		this.invoClass = invoClass;
        attrMappings = new Hashtable(20);
	}
	
	/**
	 * initializes a mapping info object
	 *  
	 * @param remoteClass the remoteclass attached to the mapped line in the tree
	 * @param invoClassName a string reference to the invoclass name represented in invoClass
	 */
	public MappingInfo(GenericDBEntity remoteClass, String invoClassName)
	{
        this.mappingImplementationClass = "";
		this.remoteClass = remoteClass;
		// invoClass stays null here, so getInvoClass and getInvoParentType throw
		// NullPointerException until setInvoClass is called.
		this.invoClassName = invoClassName;
        attrMappings = new Hashtable(20);
	}
	
	/**
	 * Replaces the reference to the InvoClass in this object.
	 * 
	 * @param invoClass the new InvoClass reference to attach
	 */
	public void setInvoClass(InvoTreeNode invoClass)
	{
		this.invoClass = invoClass;
	}
	
	/**
	 * returns the GenericDBEntity object that is the userObejct of the InvoTreeNode
	 * stored as the invoclass for this mapping info.  Note that this method will cause
	 * a null pointer exception if a invoclass has not been specified prior to
	 * calling the method.
	 * 
	 * @return the GenericDBEntity object that is usually display in the InboClass node in the JTree
	 */
	public GenericDBEntity getInvoClass()
	{
		return (GenericDBEntity)invoClass.getUserObject();
	}
	
	/**
	 * Returns the name of the target of this InvoClasses mapping name
	 * 
	 * @return the name of the invoclass
	 */
	public String getInvoClassName()
	{
		return invoClassName;
	}
    
    /**
     * Returns the name of the attribtue that will be
     * used to uniquely identify a object outside of the uniqueness
     * provided by the native system id. Returns null if it is not set.
     * 
     * @return the name of the attribute in the mapping
     */
    public String getAlternativeIdAttr()
    {
        return alternativeIdAttr;
    }
    
    /**
     * Set the name of the attribtue that will be
     * used to uniquely identify a object outside of the uniqueness
     * provided by the native system id
     * 
     * @param aia the new name 
     */
    public void setAlternativeIdAttr(String aia)
    {
    	alternativeIdAttr = aia;
    }
    
    /**
     * Returns the name of the attribtue that will be
     * used to identify a subtype for a object
     * 
     * @return the name of the attribute in the mapping
     */
    public String getTypeIndicatorAttr()
    {
    	return typeIndicatorAttr;
    }
    
    /**
     * Set the name of the attribtue that will be
     * used to identify a subtype for a object
     * 
     * @param tia the new name 
     */
    public void setTypeIndicatorAttr(String tia)
    {
    	typeIndicatorAttr = tia;
    }
    
    /**
	 * Replaces the name of the InvoClass in this object.
	 * 
	 * @param invoClassName the new InvoClass name
	 */
	public void setInvoClassName(String invoClassName)
	{
		this.invoClassName = invoClassName;
	}
	
	/**
	 * Returns the parent node of the invoclass. Causes a null pointer exception
	 * if a invoclass has not been specified.
	 * 
	 * @return the parent of the invoclass (null if it has none)
	 */
	public InvoTreeNode getInvoParentType()
	{
		return (InvoTreeNode)invoClass.getParent();
	}
    
    /**
     * @return the name of the parent type for the mapping
     */
    public String getInvoParentTypeName()
    {
    	return invoParentTypeName;
    }
    
    /**
     * The name of the parent type for this invoclass
     * 
     * @param name
     */
    public void setInvoParentTypeName(String name)
    {
    	invoParentTypeName = name;
    }
	
	/**
	 * Sets the remoteclass attribute found in this mapping to remoteClass.
	 * 
	 * @param remoteClass
	 */
	public void setRemoteClass(GenericDBEntity remoteClass)
	{
		this.remoteClass = remoteClass;
	}
	
	/**
	 * Returns the remoteclass attribute found in this mapping
	 * 
	 * @return the remote class
	 */
	public GenericDBEntity getRemoteClass()
	{
		return remoteClass;
	}
    
    /**
     * Sets the name of the class implementing the mapping.
     * 
     * @param className the full package qualified class name
     */
    public void setImplementingClass(String className)
    {
    	mappingImplementationClass = className;
    }
    
    /**
     * Returns the name of the class implementing the mapping.
     * 
     * @return the full package qualified class name
     */
    public String getImplementingClass()
    {
    	return mappingImplementationClass;
    }
    
    /**
     * Return a vector of vectors (2 x vector) that contain the mapping details
     * for this mapping node.  The inner vector contains the remote attribute
     * name in the 0ieth element and the invoclass attribute in the 1ieth.
     * Note that an empty vector is returned if there are no mappings for this node
     * 
     * @return the attribute mapping rows
     */
    public Vector getAttributeMappings()
    {
    	// The capacity is only a hint, e.g. 3 mappings give capacity 6 but produce 3 rows of 2.
    	Vector data = new Vector(attrMappings.size() * numAttrsInMapping);
    	Vector row;
    	String remoteAttr, invoAttr;
    	
    	// Rows follow Hashtable order, not the order in which mappings were added.
    	Enumeration keys = attrMappings.keys();
    	while(keys.hasMoreElements())
    	{
    		row = new Vector(numAttrsInMapping);//again we set to fixed size
    		remoteAttr = (String)keys.nextElement();
    		invoAttr = (String)attrMappings.get(remoteAttr);
    		row.add(remoteAttr);
    		row.add(invoAttr);
    		data.add(row);
    	}
    	
    	return data;
    }
    
    /**
     * Adds a new mapping to the storage system used to keep track
     * of attribute mappings. If an entry already exists, it will
     * be overwritten by this one.
     * 
     * @param remoteAttr
     * @param invoAttr
     */
    public void addAttributeMapping(String remoteAttr, String invoAttr)
    {
    	// A null name or value throws NullPointerException.
    	attrMappings.put(remoteAttr, invoAttr);
    }
    
    /**
     * Removes a remote attribute name from the attribute mapping
     * 
     * @param remoteAttr
     */
    public void removeAttributeMapping(String remoteAttr)
    {
    	attrMappings.remove(remoteAttr);
    }
    
    /**
     * Tests to see if attrName is a defined mapping for this
     * invoclass
     * 
     * @param attrName
     * @return true if the attribute is mapped
     */
    public boolean isAttributeMapped(String attrName)
    {
    	// Throws NullPointerException for a null name, as does mappedTo.
    	return attrMappings.containsKey(attrName);
    }
    
    /**
     * If the remote attribute name passed to the method is one of the mapped
     * attributes, then pass back the name of the invoclass attribute it maps to.
     * Otherwise null will be returned.
     * @param remoteAttr
     * @return the mapped invoclass attribute name or null
     */
    public String mappedTo(String remoteAttr)
    {
    	return (String)attrMappings.get(remoteAttr);
    }
    
    /**
     * Empties the keyed storage of attributes
     */
    public void clearAttributeMappings()
    {
    	attrMappings.clear();
    }
    
    /**
	 * Returns an XML representation of the mapping information. Note that the
	 * parent type is only saved by its name.
	 * 
	 * @return the xml as a String Object
	 */
	public String toXML()
	{
		String remoteAttr, invoAttr;
		Enumeration keys;
		boolean attrMappingsExist = false;
		StringBuffer data = new StringBuffer(1000);
    	
		data.append("  <xs:element name=\"InvoMappingInfo\">\r\n");
		// Each value is written in the type attribute; null fields are written as the text null.
		data.append("      <xs:attribute name=\"InvoClassName\" type=\""+getInvoClassName()+"\"/>"+"\r\n");
		data.append("      <xs:attribute name=\"InvoParentClassName\" type=\""+getInvoParentTypeName()+"\"/>"+"\r\n");
		data.append("      <xs:attribute name=\"TypeIndicatorAttr\" type=\""+typeIndicatorAttr+"\"/>"+"\r\n");
		data.append("      <xs:attribute name=\"AlternativeIdAttr\" type=\""+alternativeIdAttr+"\"/>"+"\r\n");
		
		keys = attrMappings.keys();
		// The check reads nothing, so the same enumeration still yields every key to the loop
		// below. With no mappings, the wrapper element is left out.
		if(keys.hasMoreElements())
		{
			attrMappingsExist = true;
			data.append("    <xs:element name=\"InvoAttrMappingInfo\">"+"\r\n");
			data.append("      <xs:complexType>\r\n");
			data.append("        <xs:sequence>\r\n");
		}
		
		while(keys.hasMoreElements())
    	{
    		remoteAttr = (String)keys.nextElement();
    		invoAttr = (String)attrMappings.get(remoteAttr);
    		// Pairs come in Hashtable order, not insertion order.
    		data.append("        <xs:attribute name=\""+remoteAttr+"\" type=\""+invoAttr+"\"/>"+"\r\n");
    	}
		
		if(attrMappingsExist)
		{
			data.append("        </xs:sequence>\r\n");
			data.append("      </xs:complexType>\r\n");
			data.append("    </xs:element>\r\n");
		}
		
		data.append("    </xs:element>\r\n\r\n");
		
		return data.toString();
	}
	
	/** Serialization method, uses the default serialization. */
    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
          // Writes invoClass too, so that node and its tree are serialized with the mapping.
          out.defaultWriteObject();
    }
    
    /**
     * Deserialization method, uses the default deserialization.
     * 
     * @throws java.io.IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in)
      throws java.io.IOException, ClassNotFoundException
    {
          in.defaultReadObject();
    }
}
