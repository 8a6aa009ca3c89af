package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.utils.NameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Used as the data model for the topology tree view
 */

public class Node extends DefaultMutableTreeNode implements Serializable, Cloneable, Comparable {
    
    private boolean isValidMO = true;
    private boolean isCompoundNode = false;
    private boolean isIntermediateNode = false;
    private boolean isTemporaryNode = false;
    private String dn;
    private String mo;
    private int originalChildCount; ///< child count at time of receival
    private ArrayList<NameValuePair> attrList;
    private ArrayList<Node> logicalRelatives; ///< list of logically related nodes
    private String displayName;

    /**
     * Constructor
     */
    public Node(String dn) {
        super();

        this.dn = dn;
        // The RDN is the text after the last comma, so "DP,m=2" gives "m=2". With no comma,
        // lastIndexOf gives -1 and the whole dn is kept. A null dn throws here.
        mo = dn.substring(dn.lastIndexOf(",") + 1, dn.length());
        // DefaultMutableTreeNode.toString shows the user object. A node with no display name
        // therefore shows its RDN, and getChild matches on that.
        setUserObject(mo);
    }
    
    /**
     * Constructor which will omit invisible MOs
     *
     * @param dn
     * @param isValidMO
     */
    public Node(String dn, boolean isValidMO) {
        this(dn);
        this.isValidMO = isValidMO;
    }

    /**
     * Get a child node from it's name
     *
     * @param childName
     * @return Node, or null
     */
    public Node getChild(String childName) {
        if (children == null) {
            return null;
        }

        for (Object obj : children) {
            // Children are matched by toString, which is the display name when one is set. A child
            // with a display name is not found by its RDN.
            if (childName.equals(obj.toString())) {
                return (Node) obj;
            }
        }
        return null;
    }

    public String getDN() {
        return dn;
    }

    /**
     * Get the name of this managed object.
     * @return MOName
     * For example for DP,m=2 the MOName will be m
     */
    public String getMOName() {
        // For "m=2" the sections are ["m", "2"]. A bare "=" splits to an empty array, which is why
        // mo is returned when there are no sections.
        String[] rdnSections = mo.split("=");

        return (rdnSections.length > 0) ? rdnSections[0] : mo;
    }

    /**
     * Get the instance Id of the this Mo
     * @return MOID
     * For example for DP,m=2 the Moid will be 2
     */
    public String getMOID() {
        String[] rdnSections = mo.split("=");
        // Only exactly two sections give an instance id. "m" or "a=b=c" returns the whole RDN
        // instead.
        return rdnSections.length == 2 ? rdnSections[1] : mo;
    }

    public String getRDN() {
        return mo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAttributes(ArrayList<NameValuePair> attrList) {
        this.attrList = attrList;
    }


    public ArrayList<NameValuePair> getAttributes() {
        // The list is created on first use and kept, so callers can add to the returned list and
        // the additions persist.
        return attrList == null ? attrList = new ArrayList<NameValuePair>() : attrList;
    }

    /**
     * Get the count of only the valid children
     * @return count
     */
    public int getValidChildCount() {
        int count = 0;
        if (children == null) {
            return count;
        }
        for (Object obj : children) {
            // Unlike getChildren, a non-Node child is not caught here. It throws
            // ClassCastException.
            Node child = (Node) obj;
            if (child.isValidMO) {
                ++count;
            }
        }
        return count;
    }

    /* 
     * -------------------------------------------------------------
     * G e t    C h i l d r e n
     * -------------------------------------------------------------
     * @return Vector<Node>
     */
    public Vector <Node> getChildren() {
        Vector <Node> nodes = new Vector<Node>();
        try {
            if (children == null) return nodes;
            for (Object obj : children) {
                Node node = (Node) obj;
                nodes.add(node);
            }
        } catch (ClassCastException cce) {
            // One non-Node child makes the whole result empty rather than partial.
            System.err.println("Node.getChildren: Failed to cast child. " + cce);
            return new Vector<Node>();
        }

        return nodes;
    }

    public boolean isValidMO() {
        return isValidMO;
    }

    public void setCompoundNode(boolean isCompoundNode) {
        this.isCompoundNode = isCompoundNode;
        // Setting the flag true forces isValidMO false. Setting it false leaves isValidMO
        // unchanged, so it is not restored to true. The two setters below behave the same way.
        this.isValidMO = isCompoundNode ? false : isValidMO;
    }

    public void setIntermediateNode(boolean isIntermediateNode) {
        this.isIntermediateNode = isIntermediateNode;
        this.isValidMO = isIntermediateNode ? false : isValidMO;
    }

    public void setTemporaryNode(boolean isTemporaryNode) {
        this.isTemporaryNode = isTemporaryNode;
        this.isValidMO = isTemporaryNode ? false : isValidMO;
    }

    public boolean isCompoundNode() {
        return this.isCompoundNode;
    }

    public boolean isIntermediateNode() {
        return this.isIntermediateNode;
    }

    public boolean isTemporaryNode() {
        return this.isTemporaryNode;
    }

    /**
     * Add a child to the current list of children this Node has got
     * @param node
     */
    public void addChild(Node node) {
        super.add(node);
        // Only addChild increments the count. Children added through DefaultMutableTreeNode.add or
        // insert, and removals, leave it unchanged.
        ++originalChildCount;
    }

    public int getOriginalChildCount() {
        return originalChildCount;
    }

    /**
     * Set the original child count, independent of the children actually present
     *
     * @param originalChildCount
     */
    public void setOriginalChildCount(int originalChildCount) {
        this.originalChildCount = originalChildCount;
    }

    /**
     * Add a node to the list of logical relatives
     * @param node
     */
    public void addLogicalRelative(Node node) {
        if (logicalRelatives == null) {
            logicalRelatives = new ArrayList<Node>();
        }
        // contains uses equals, which compares DNs, so relatives stay unique by DN.
        if (!logicalRelatives.contains(node)) {
            logicalRelatives.add(node);
        }
    }

    public ArrayList<Node> getLogicalRelatives() {
        return logicalRelatives == null ?
            logicalRelatives = new ArrayList<Node>() : logicalRelatives;
    }

    public String toString() {
        return displayName != null ? displayName : super.toString();
    }

    /**
     * Create a new node with the same dn and original child count.
     *
     * @return the cloned Node
     */
    public Object clone() {
        // Only the dn and original child count are copied. Flags return to their defaults, the
        // display name and attributes are unset, and the clone has no parent, children or
        // relatives.
        Node node = new Node(dn);
        node.originalChildCount = originalChildCount;

        return node;
    }

    /**
     * Check if this node matches the one given
     *
     * @param node
     * @return
     */
    public boolean matches(Node node) {

        String agentId = "";
        String instanceId = "";
        // A display name of the form "A - 5" splits into agentId "A" and instanceId "5". Anything
        // other than exactly two sections leaves both empty.
        if (!node.isCompoundNode && node.displayName != null && node.displayName.contains(" - ")) {
            String[] nameSections = node.displayName.split(" - ");
            if (nameSections.length == 2) {
                agentId = nameSections[0].trim();
                instanceId = nameSections[1].trim();
            }
        }

        // The nodes match on the same DN, the same display name, the same MOName and MOID, or when
        // the other node's parsed display name equals this node's MOName and MOID.
        return node.getDN().equals(this.dn) || (node.getDisplayName() != null && node.getDisplayName().equals(this.displayName))
                 || (node.getMOID().equals(this.getMOID()) && node.getMOName().equals(this.getMOName()))
                 || (this.getMOID().equals(instanceId) && this.getMOName().equals(agentId));
    }
    public boolean equals(Object obj)
    {
        if(obj instanceof Node)
        {
            // Equality depends only on the DN. Display name, flags and children are ignored.
            return ((Node)obj).getDN().equals(dn);
        }
        else
        {
            return false;
        }
    }
    /**
     * Compare the MOName=MOID string of this node with that of the given Node
     * Objects which are not Nodes compare as equal
     *
     * @param obj
     * @return the string comparison result
     */
    public int compareTo(Object obj) {
        // Any non-Node object compares as equal, so sorting a mixed collection leaves the non-Node
        // objects' order unchanged relative to the nodes.
        if (!(obj instanceof Node)) {
            return 0;
        }
        
        Node otherNode = (Node) obj;
        // The comparison is by string, so "m=10" sorts before "m=2".
        String thisNodeString = getMOName() + "=" + getMOID();
        String otherNodeString = otherNode.getMOName() + "=" + otherNode.getMOID();

        return thisNodeString.compareTo(otherNodeString);
     }
}
