package com.brivatec.invobroker.gateway.mapper;

import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.model.GenericDBEntity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The default schema class, a tree model of InvoTreeNodes.
 *
 */
public class DefaultSchemaImpl extends DefaultTreeModel implements Schema
{
	/**
	 * Constructor, takes the root node to contain all children (if there are
	 * any).
	 *
	 * @param root the root node
	 */
	public DefaultSchemaImpl(Object root)
	{
		// The root must be a TreeNode or the cast throws ClassCastException. A null root is
		// accepted, and toXML and getMappingXML then return null.
		super((TreeNode)root);
	}

	/**
	 * @return the top of the tree
	 * @see Schema#getTop()
	 */
	public Object getTop()
	{
		// Returns a new String on every call, so callers must compare with equals; two results are
		// never the same object.
		return new String("Top");
	}

	/**
	 * Dummy method, always returns the String "Parent".
	 *
	 * @return a dummy Object called "Parent"
	 */
	public Object getParent()
	{
		return new String("Parent");
	}

	/**
	 * Always returns an empty vector (dummy method)
	 *
	 * @return an empty vector.
	 */
	public Vector getChildren()
	{
		// The capacity is 10 but the size is 0; nothing from the tree is put in it.
		return new Vector(10);
	}

	/**
	 * Adds Object child to the InvoTreeNode parent passed to the method
	 *
	 * @param parent -  must be a InvoTreeNode
	 * @param child -  must be a InvoTreeNode
	 * @see Schema#addNode(Object,Object)
	 */
	public void addNode(Object parent, Object child)
	{
		// Below a given parent the child is appended through the node itself, which fires no
		// TreeModel event. Only the root branch goes through insertNodeInto and notifies
		// listeners.
		if(parent != null)
			((InvoTreeNode)parent).add((InvoTreeNode)child );
		else
		//else add it below the root node
		{
			// An index equal to the child count appends, e.g. a root with 3 children gets the new
			// one at index 3.
			super.insertNodeInto((InvoTreeNode)child, (InvoTreeNode)super.getRoot(), super.getChildCount((InvoTreeNode)super.getRoot() ) );
		}
	}

	/**
	 * Moves the node contained in the second parameter so that it is now a
	 * child of the node contained in the first parameter.
	 *
	 * @param newParent the new location in the tree to put the moved node, if
	 * this Object is null the node will be added as a child of the root.
	 * @param nodeToMove the node to be moved
	 */
	public void moveNode(Object newParent, Object nodeToMove)
	{
		// Removing through the model first notifies listeners of the removal. This throws
		// IllegalArgumentException when the node has no parent, such as the root.
		super.removeNodeFromParent((MutableTreeNode)nodeToMove);
		addNode(newParent, nodeToMove);
	}

	/**
	 * Tests to see if the root node has the same name as the node passed to the
	 * method.
	 *
	 * @param node the node to test
	 * @return true if the node's names are the same
	 */
	public boolean equalsRootNode(Object node)
	{
		// Both user objects must be GenericDBEntity. Only names are compared, so two distinct
		// nodes with the same name count as equal.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getRoot();

		//we compare the root nodes by name (node equivalence can't be tested)
		if(((GenericDBEntity)root.getUserObject()).getName().equals(((GenericDBEntity)((DefaultMutableTreeNode)node).getUserObject()).getName()))
			return true;
		else
			return false;
	}

	/**
	 * Search through this schema for a node with the same name as the node
	 * passed to the method.  If a exising node is found it's replaced with the
	 * Object passed to the method.
	 *
	 * @param node the node to attempt to find and replace
	 * @return true if a node with the same name was found and the replacement was made
	 */
	public boolean replaceNode(Object node)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getRoot();
		DefaultMutableTreeNode currentNode, parentNode;
		// Breadth-first, so the match nearest the root wins.
		Enumeration nodes = root.breadthFirstEnumeration();
		boolean found = false;

		// The loop stops on the first match, so the enumeration is never advanced after the tree
		// has changed.
		while(nodes.hasMoreElements() && !found)
		{
			currentNode = (DefaultMutableTreeNode)nodes.nextElement();
			//see if this node has the same name as the replacement node
			if(((GenericDBEntity)currentNode.getUserObject()).getName().equals(((GenericDBEntity)((DefaultMutableTreeNode)node).getUserObject()).getName()))
			{
				// If the root itself matches, it has no parent and removeNodeFromParent throws
				// IllegalArgumentException.
				parentNode = (DefaultMutableTreeNode)(currentNode.getParent());
				super.removeNodeFromParent(currentNode);
				// The replacement goes to the end of the old parent's children, not to the old
				// position. The old node's children are not carried over.
				addNode(parentNode, node);
				found = true;
			}
		}

		return found;
	}

	/**
	 * Removes the node, together with its children, from the tree.
	 *
	 * @param node - must be a InvoTreeNode
	 * @see Schema#removeNode(Object)
	 */
	public void removeNode(Object node)
	{
		super.removeNodeFromParent((MutableTreeNode)node);
	}

	/**
	 * Returns a schema with just a root node called "New Schema". This method can be
	 * used to return a empty schema (for new entries)
	 *
	 * @return an Schema
	 */
	public static Schema getEmptySchema()
	{
		// Builds a fresh root on each call, so empty schemas never share nodes.
		GenericDBEntity userobject = new GenericDBEntity("New Schema");
		return new DefaultSchemaImpl(new InvoTreeNode(userobject));
	}

	/**
	 * Returns a copy of this schema and it's node heirachy (i.e. children)
	 *
	 * @param startingPoint which subtree of nodes to make a deep copy of. By setting
	 * this argument to null you recieve a deep copy of the entire tree.
	 * @return a Schema
	 * @throws CloneNotSupportedException
	 */
	public Schema deepCopy(InvoTreeNode startingPoint) throws CloneNotSupportedException
	{
		Schema newSchema = null;
		InvoTreeNode rootNode = null;

		// With no starting point and no root, null is returned.
		if(startingPoint == null)//the root node of the schema is intended to be copied
			startingPoint = (InvoTreeNode)this.getRoot();

		if(startingPoint != null)//build from the starting point node
		{
			// The node copy holds no mapping information and no children. The children are rebuilt
			// below by buildSchema in their original order, since addNode appends.
			rootNode = startingPoint.deepCopy();
			newSchema = new DefaultSchemaImpl(rootNode);

			if(startingPoint.getChildCount() > 0)
			{
				Enumeration childEnum = startingPoint.children();
				while(childEnum.hasMoreElements())
					buildSchema(newSchema, rootNode, (InvoTreeNode)childEnum.nextElement());
			}
		}

		return newSchema;
	}

	/**
	 * A helper method used solely by deepCopy(InvoTreeNode)
	 *
	 * @param newSchema
	 * @param parentNode
	 * @param originalNode
	 * @throws CloneNotSupportedException
	 */
	private void buildSchema(Schema newSchema, InvoTreeNode parentNode, InvoTreeNode originalNode) throws CloneNotSupportedException
	{
		InvoTreeNode newNode = null;

		// A null argument only prints a message and copies nothing below this point; no exception
		// reaches deepCopy.
		if(newSchema == null || parentNode == null || originalNode == null)
		{
			System.out.println("Error copying schema, some critical parameters of "+
							   			"DefaultSchemaImpl.buildSchema() are null");
		}
		else
		{
			newNode = originalNode.deepCopy();
			// parentNode is never null here, so addNode appends straight to it without model
			// events. The new schema was just created in deepCopy and has no listeners yet.
			newSchema.addNode(parentNode, newNode);

			if(originalNode.getChildCount() > 0)
			{
				//recurse through each child of the old node adding nodes to the new schema
				Enumeration childEnum = originalNode.children();
				while(childEnum.hasMoreElements())
					buildSchema(newSchema, newNode, (InvoTreeNode)childEnum.nextElement());
			}
		}
	}

	/**
	 * This method is used to update the object references for the InvoClass of the
	 * mapping information from schemas derived from invobroker to the references
	 * of classes in the invobroker schema passed to the method.
	 *
	 * @param invoSchema the schema containing the references to compare to this
	 * schema's invoclasses (all mapping information that can be fixed will be)
	 */
	public void updateInvoClassRefs(Schema invoSchema)
	{
		Vector thisSchemaNodes = new Vector(100);
		Hashtable invobrokerSchemaNodes = new Hashtable(100);
        // Neither root is collected, so this schema's root keeps its invoclass reference and the
        // other root is never a lookup target.
        this.getNodes((InvoTreeNode)this.getRoot(), thisSchemaNodes);
        // Keyed by node name; with duplicate names, the node visited last is kept.
        this.getNodes((InvoTreeNode)invoSchema.getRoot(), invobrokerSchemaNodes);

        for(int i = thisSchemaNodes.size() - 1; i >= 0; i--)
        {
        	try
        	{
        		// A name absent from the table sets the reference to null. A null invoclass name
        		// makes Hashtable.get throw, which the catch below reports so the remaining nodes
        		// are still updated.
        		InvoTreeNode invoNode = (InvoTreeNode)thisSchemaNodes.elementAt(i);
        		//only the invoclass reference of the mapping info is updated, looked up by name
        		if(invoNode.getMappingInfo() != null)
        			invoNode.getMappingInfo().setInvoClass((InvoTreeNode)invobrokerSchemaNodes.get(invoNode.getMappingInfo().getInvoClassName()));
        	}
        	catch(Exception e)
        	{
        		System.out.println("Unable to update the invoclass reference for this node "+((InvoTreeNode)thisSchemaNodes.elementAt(i)).getName()+". Error is "+e);
        	}
        }
	}

    /**
     * Collects the nodes below the starting node into the vector (depth first,
     * last child first). The starting node itself is not added.
     *
     * @param startingNode the node to start the search at. Set value to null to
     * search the entire tree.
     * @param nodes
     */
    public void getNodes(TreeNode startingNode, Vector nodes)
    {
        TreeNode currentNode = null;
        int numChildren;

        if(startingNode == null)
            startingNode = (InvoTreeNode)this.getRoot();

        // Children are visited from last to first, and each subtree is walked before its earlier
        // siblings, e.g. a root with A(A1) and B gives B, A, A1.
        numChildren = startingNode.getChildCount();

        for(int i = numChildren - 1; i >= 0; i--)
        {
            currentNode = startingNode.getChildAt(i);
            nodes.add(currentNode);
            if(!currentNode.isLeaf())
                getNodes(currentNode, nodes);
        }
    }

    /**
     * Fills a hash table, keyed on node name, with the nodes below the starting
     * node. The starting node itself is not added.
     *
     * @param startingNode the node to start the search at. Set value to null to
     * search the entire tree.
     * @param nodes
     */
    public void getNodes(InvoTreeNode startingNode, Hashtable nodes)
    {
        InvoTreeNode currentNode = null;
        int numChildren;

        if(startingNode == null)
            startingNode = (InvoTreeNode)this.getRoot();

        numChildren = startingNode.getChildCount();

        for(int i = numChildren - 1; i >= 0; i--)
        {
            currentNode = (InvoTreeNode)startingNode.getChildAt(i);
            // Hashtable refuses null keys, so a node with a null name throws NullPointerException.
            // A later node with the same name replaces the earlier entry.
            nodes.put(currentNode.getName(), currentNode);
            if(!currentNode.isLeaf())
                getNodes(currentNode, nodes);
        }
    }

    /**
     * Perform a name match (case sensitive) on all of the nodes in this schema with the name passed
     * to the method, will return null if the name cannot be found, will return
     * the matching InvoTreeNode if successful.
     *
     * @param startingNode where to start searching from, setting this value will
     * take a subset of the schema. Passing null searches the entire heirachy.
     * @param nodeName the name of the node to find
     * @return the InvoTreeNode object with the name matching the nodeName or null
     * if a match was not found.
     */
    public InvoTreeNode getNamedNode(InvoTreeNode startingNode, String nodeName)
    {
        // The whole table is rebuilt on every call, and the starting node itself can never be
        // found.
        Hashtable nodes = new Hashtable();
        getNodes(startingNode, nodes);
        return (InvoTreeNode)nodes.get(nodeName);
    }

    /**
     * Returns an XML representation of the schema for persistence purposes.
     *
     * @return the xml as a String Object, or null if there is no root node
     * @see com.brivatec.invobroker.gateway.mapper.Schema#toXML()
     */
    public String toXML()
    {
    	StringBuffer schemaText = new StringBuffer(1000);
    	DefaultMutableTreeNode root = null;

    	try
    	{
			// Lines end in CRLF. The header is written before the root is checked, but a null root
			// discards it and yields null.
			schemaText.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\r\n\r\n");
			root = (DefaultMutableTreeNode)this.getRoot();
			if(root != null)
			{
				getModularSyntaxSchemaXML(root, schemaText);
				schemaText.append("</xs:schema>");
			}
    	}
    	catch(Exception e)
    	{
    		System.out.println("Could not convert schema to XML, "+e.getMessage());
    		return null;
    	}

    	if(root==null)
    		return null;
    	else
    		return schemaText.toString();
    }

    /**
     * Returns an XML representation of the schema structure together with the
     * mapping information of its nodes, rather than the attributes written by toXML.
     *
     * @return the xml as a String Object, or null if there is no root node
     * @see com.brivatec.invobroker.gateway.mapper.Schema#getMappingXML()
     */
    public String getMappingXML()
    {
    	StringBuffer schemaText = new StringBuffer(1000);
    	DefaultMutableTreeNode root = null;

    	try
    	{
			schemaText.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\r\n\r\n");
			root = (DefaultMutableTreeNode)this.getRoot();
			if(root != null)
			{
				getModularSyntaxMappingXML(root, schemaText);
				schemaText.append("</xs:schema>");
			}
    	}
    	catch(Exception e)
    	{
    		System.out.println("Could not convert schema to XML, "+e.getMessage());
    		return null;
    	}

    	if(root==null)
    		return null;
    	else
    		return schemaText.toString();
    }

	/**
	 * A helper method used only by toXML()
	 *
	 * @param root
	 * @param accumulatedData
	 */
	private void getModularSyntaxSchemaXML(DefaultMutableTreeNode root, StringBuffer accumulatedData)
	{
		// Every node, in breadth-first order, becomes its own top-level element; nesting is
		// expressed only by the ref entries for its children.
		Enumeration nodes = root.breadthFirstEnumeration();
		InvoTreeNode currentNode;


		while(nodes.hasMoreElements())
		{
			currentNode = (InvoTreeNode)nodes.nextElement();
			Object nodeInfo = currentNode.getUserObject();
			if(nodeInfo instanceof GenericDBEntity)
			{
				GenericDBEntity attributeSet = (GenericDBEntity)nodeInfo;
				accumulatedData.append("  <xs:element name=\""+attributeSet.getName()+"\">"+"\r\n");
				accumulatedData.append("    <xs:complexType>\r\n");

                int numChildren = currentNode.getChildCount();

                if(numChildren > 0)
                {
                	accumulatedData.append("      <xs:sequence>\r\n");
					// Children are referenced in tree order, so a parent's ref list matches its
					// child order.
					for(int childNum = 0; childNum < numChildren; childNum++)
					{
						String childName = ((GenericDBEntity)((DefaultMutableTreeNode)currentNode.getChildAt(childNum)).getUserObject()).getName();
						accumulatedData.append("        <xs:element ref=\""+childName+"\"/>"+"\r\n");
					}
					accumulatedData.append("      </xs:sequence>\r\n");
                }

				// XML Schema requires attributes after the sequence inside a complexType, so they
				// are written last. Each attribute's value is written as its type.
				int numAttributes = attributeSet.getAttributes().size();
				for(int i=0; i <numAttributes; i++)
				{
					NameValuePair attribute = (NameValuePair)attributeSet.getAttributes().get(i);
					accumulatedData.append("      <xs:attribute name=\""+attribute.getName()+"\" type=\""+attribute.getValue()+"\"/>"+"\r\n");
				}

				accumulatedData.append("    </xs:complexType>\r\n  </xs:element>\r\n\r\n");
			}
		}
	}

	/**
	 * A helper method used only by getMappingXML()
	 *
	 * @param root
	 * @param accumulatedData
	 */
	private void getModularSyntaxMappingXML(DefaultMutableTreeNode root, StringBuffer accumulatedData)
	{
		// Same layout as getModularSyntaxSchemaXML, but the mapping XML takes the place of the
		// attributes.
		Enumeration nodes = root.breadthFirstEnumeration();
		InvoTreeNode currentNode;
		MappingInfo mapping;


		while(nodes.hasMoreElements())
		{
			currentNode = (InvoTreeNode)nodes.nextElement();
			Object nodeInfo = currentNode.getUserObject();
			if(nodeInfo instanceof GenericDBEntity)
			{
				GenericDBEntity attributeSet = (GenericDBEntity)nodeInfo;
				accumulatedData.append("  <xs:element name=\""+attributeSet.getName()+"\">"+"\r\n");
				accumulatedData.append("    <xs:complexType>\r\n");

                int numChildren = currentNode.getChildCount();

                if(numChildren > 0)
                {
                	accumulatedData.append("      <xs:sequence>\r\n");
					for(int childNum = 0; childNum < numChildren; childNum++)
					{
						String childName = ((GenericDBEntity)((DefaultMutableTreeNode)currentNode.getChildAt(childNum)).getUserObject()).getName();
						accumulatedData.append("        <xs:element ref=\""+childName+"\"/>"+"\r\n");
					}
					accumulatedData.append("      </xs:sequence>\r\n");
                }

                //put out the mapping info (if it exists)
                mapping = currentNode.getMappingInfo();
                if(mapping != null)
                	accumulatedData.append(mapping.toXML());

				accumulatedData.append("    </xs:complexType>\r\n  </xs:element>\r\n\r\n");
			}
		}
	}

}
