package com.brivatec.invobroker.gateway.mapper;

import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.model.GenericDBEntity;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is a wrapper around the standard Swing TreeNode (DefaultMutableTreeNode).
 * Its user object is a GenericDBEntity; the node can additionally hold the mapping
 * details for that entity and can be transferred (e.g. by drag and drop).
 *
 */
public class InvoTreeNode extends DefaultMutableTreeNode implements Transferable, Serializable
{
    /**
     * Built from a class, so the flavor is the serialized Java object type with InvoTreeNode as
     * its representation class.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(InvoTreeNode.class, "Generic Database Entity");
    /**
     * Returned as is by getTransferDataFlavors; the one array is shared by all nodes.
     */
    static DataFlavor flavors[] = {INFO_FLAVOR};
    private MappingInfo mappingDetails;
    
    public InvoTreeNode()
    {
        // Every accessor casts the user object to GenericDBEntity, so a node needs one from
        // construction on.
        super(new GenericDBEntity());
        mappingDetails = null;
    }
    
    public InvoTreeNode(Object userobject)
    {
        super(userobject);
        mappingDetails = null;
    }
    
    /**
     * This method will create a MappingInfo object for this InvoTreeNode's
     * userobject.  If an InvoTreeNode is passed to the method, its name is used as the
     * invoclass name, otherwise the invoClassName parameter's string is used.
     * 
     * @param invoClass the InvoTreeNode added to the invobroker schema
     * @param invoClassName the name of the invoclass added to the invobroker schema that
     * is the target of this mapping details
     * @param replace if this value is true then a new mapping will be made even if one already
     * exists, otherwise, record the mapping only if one does not already exist.
     * @return true if a mapping was created, see replace description as to why this
     * might not happen.
     */
    public boolean createMappingInfo(InvoTreeNode invoClass, String invoClassName, boolean replace)
	{
    	if(replace || mappingDetails == null)
    	{	
    		// A given node wins over invoClassName. Only its name is kept, so the mapping's
    		// invoclass reference stays null until setInvoClass is called, e.g. through
    		// updateInvoClassRefs.
    		if(invoClass == null)
    			mappingDetails = new MappingInfo((GenericDBEntity)getUserObject(), invoClassName);
    		else
    			mappingDetails = new MappingInfo((GenericDBEntity)getUserObject(), invoClass.getName());
    		
    		return true;
    	}
    	else
    		return false;
	}
    
    /**
     * Returns the stored MappingInfo object for this InvoTreeNode.  Note that
     * it is possible that this InvoTreeNode has not been mapped.
     * 
     * @return the MappingInfo object for this node if it is mapped
     * otherwise null.
     */
    public MappingInfo getMappingInfo()
    {
    	return mappingDetails;
    }
    
    /**
     * Provide access to the name of the User Object
     * 
     * @return the name of the user object
     */
    public String getName()
    {
    	return ((GenericDBEntity)this.getUserObject()).getName();
    }
    
    /**
     * Provide access to the type of the User Object
     * 
     * @return the type of the user object
     */
    public String getType()
    {
    	return ((GenericDBEntity)this.getUserObject()).getType();
    }
    
    /**
     * Changes the name of the node's User Object
     * 
     * @param newName the new name
     */
    public void rename(String newName)
    {
    	((GenericDBEntity)this.getUserObject()).setEntityName(newName);
    }
    
    /**
     * Sets the mapping information to null for this node
     */
    public void deleteMappingInfo()
	{
    	mappingDetails = null;
	}
    
    /**
     * Returns a new node holding a deep copy of this node's user object. The
     * mapping information and the children of this node are not copied.
     * 
     * @return the cloned InvoTreeNode
     */
    public InvoTreeNode deepCopy()
    {
		// The mapping information, children and parent are not copied; the new node stands alone.
		GenericDBEntity newGenericDBEntity = ((GenericDBEntity)getUserObject()).deepCopy();
		return new InvoTreeNode(newGenericDBEntity);
    }
    
    /**
     * Returns true if this node's userobject contains an attribute
     * with the name passed to the method
     * 
     * @param attrName the remote attribute name to test
     * @return true if the attribute is found
     */
    public boolean hasAttribute(String attrName)
    {
    	GenericDBEntity attributeSet = (GenericDBEntity)getUserObject();
    	int numAttributes = attributeSet.getAttributes().size();
    
		for(int i=0; i <numAttributes; i++)
		{
			NameValuePair attribute = (NameValuePair)attributeSet.getAttributes().get(i);
			// Exact, case-sensitive match; the first attribute with that name ends the search.
			if(attribute.getName().equals(attrName))
				return true;
		}
		
		return false;
    }
    
    /**
     * Adds to the name / attribtue value pair for the object contained in this nodes user object
     * 
     * @param attribute the Name Value pair
     */
    public void addAttribute(NameValuePair attribute)
    {
    	((GenericDBEntity)getUserObject()).addAttribute(attribute);
    }
    
    /**
     * Returns the attribute vector for the userobject associated with this object
     * 
     * @return the attributes of the user object
     */
    public Vector getAttributes()
    {
    	return ((GenericDBEntity)getUserObject()).getAttributes();
    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor df)
    {
        return df.equals(INFO_FLAVOR);
    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
    {
        // Returns this node itself rather than a copy, so a receiver works on the dragged node.
        if(df.equals(INFO_FLAVOR))
            return this;
        else
            throw new UnsupportedFlavorException(df);
    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }
    
    /** Serialization method, uses the default serialization. */
    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
          // Writes mappingDetails. DefaultMutableTreeNode also writes its parent and children, so
          // the surrounding tree, and any invoclass tree reached through the mapping, go into the
          // stream too.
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
