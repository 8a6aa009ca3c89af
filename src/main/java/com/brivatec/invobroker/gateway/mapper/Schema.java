package com.brivatec.invobroker.gateway.mapper;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeModel;

/**
 * Defines the methods necessary to work with remote schema objects
 *
 */
public interface Schema extends TreeModel
{
	public Object getTop();
	public Vector getChildren();
	public Object getParent();
	/**
	 * nodeToAddTo may be null; DefaultSchemaImpl then appends below the root.
	 */
	public void addNode(Object nodeToAddTo, Object newNode);
	public void removeNode(Object obj);
	/**
	 * This method is used to update the object references for the InvoClass of the
	 * mapping information from schemas derived from invobroker to the references
	 * of classes in the invobroker schema passed to the method.
	 * 
	 * @param invoSchema the schema containing the references to compare to this
	 * schema's invoclasses (all mapping information that can be fixed will be)
	 */
	public void updateInvoClassRefs(Schema invoSchema);
	/**
	 * Keyed by node name. The starting point itself is left out, and null means the root.
	 */
	public void getNodes(InvoTreeNode startingPoint, Hashtable nodes);
    /**
     * null copies from the root; the copied nodes carry no mapping information.
     */
    public Schema deepCopy(InvoTreeNode startingNode) throws CloneNotSupportedException;
    
    /**
     * Returns an XML representation of the schema.
     * 
     * @return the xml as a String Object
     */
    public String toXML();
    
    /**
     * Returns an XML representation of the schema with its mapping information,
     * see {@link #toXML()}.
     * 
     * @return the xml as a String Object
     */
    public String getMappingXML(); 
}
