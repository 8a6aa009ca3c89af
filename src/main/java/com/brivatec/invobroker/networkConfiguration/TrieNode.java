package com.brivatec.invobroker.networkConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * TrieNode for getting auto completion search text matches for Agent Moids
 * 
 */
public class TrieNode extends DefaultMutableTreeNode implements Comparable<TrieNode>, Serializable {

    private int objectId;
    private String moType;
    private boolean isTerminationNode;
    private char nodeChar;
    private ArrayList<TrieNode> sharedIdNodes;

    /**
     * Construct a TrieNode for the given char
     * @param nodeChar
     */
    public TrieNode(char nodeChar) {
        // A root node is built with this constructor. toString drops the root's char when it
        // builds the id.
        this.nodeChar = nodeChar;
    }

    /**
     * Construct a TrieNode for the given char and object id
     * @param objectId
     * @param nodeChar
     * @param moType
     */
    public TrieNode(int objectId, char nodeChar, String moType) {
        this.objectId = objectId;
        this.nodeChar = nodeChar;
        this.moType = moType;
    }
    
    /**
     * Convenience method to set termination node
     */
    public void setTerminationNode() {
        isTerminationNode = true;
    }

    /**
     * Convenience method to check if node is termnination node
     * returns true if node is termnination node
     */
    public boolean isTerminationNode() {
        return isTerminationNode;
    }

    /**
     * Check whether this node has any children
     * @return true if this node has children
     */
    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    /**
     * Get the children for this node
     * @return sorted ArrayList<TrieNode>
     */
    public ArrayList<TrieNode> getChildren() {
        ArrayList<TrieNode> trieNodeChildren = new ArrayList<TrieNode>();
        if (children == null) {
            return trieNodeChildren;
        }
        for (Object obj : children) {
            trieNodeChildren.add((TrieNode) obj);
        }
        // Children are sorted by character code through compareTo. They are not kept in insertion
        // order.
        Collections.sort(trieNodeChildren);

        return trieNodeChildren;
    }

    public int getObjectId() {
        return objectId;
    }

    public char getNodeChar() {
        return nodeChar;
    }

    public String getMoType() {
        return moType;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setMoType(String moType) {
        this.moType = moType;
    }

    public void addSharedIdNode(TrieNode sharedIdNode) {
        if (this.sharedIdNodes == null) {
            this.sharedIdNodes = new ArrayList<TrieNode>();
        }
        // No duplicate check is made, so adding the same node twice lists it twice.
        this.sharedIdNodes.add(sharedIdNode);
    }

    /**
     * Retrieves any nodes which share the same moid as this node
     * but represent a different MO type eg. Rld vs Cell
     * @return nodes or null
     */
    public ArrayList<TrieNode> getSharedIdNodes() {
        // This returns null until the first addSharedIdNode call. Use hasSharedIdNodes to test for
        // shared nodes without a null check.
        return sharedIdNodes;
    }

    /**
     * Convenience method to check if there are any shared id nodes
     * @return true if there are shared id nodes
     */
    public boolean hasSharedIdNodes() {
        return sharedIdNodes != null && sharedIdNodes.size() > 0;
    }

    /**
     * Get the full moId for this node
     */
    public String toString() {

        StringBuilder s = new StringBuilder("");
        TrieNode currentNode = this;
        // The chars are collected from this node up to the root and then reversed. With root 'x',
        // child 'a' and grandchild 'b', "bax" becomes "xab", and dropping the first char gives
        // "ab".
        do {
            s.append(currentNode.getNodeChar());
        }
        while ((currentNode = (TrieNode) currentNode.getParent()) != null);      
        String idString = s.reverse().toString();
        return idString.isEmpty() ? "" : idString.substring(1); // get rid of root character
    }

    /**
     * Compares this node's char with that of the given node
     * @param node
     * @return -1, 0, 1
     */
    public int compareTo(TrieNode node) {
        
        // Chars compare by numeric code, so uppercase letters sort before lowercase ('Z' is 90,
        // 'a' is 97).
        int nodeAcc = nodeChar;
        int otherNodeAcc = node.getNodeChar();
        if (nodeAcc < otherNodeAcc) {
            return -1;
        } else if (nodeAcc == otherNodeAcc) {
            return 0;
        } else {
            return 1;
        }
    }
}
