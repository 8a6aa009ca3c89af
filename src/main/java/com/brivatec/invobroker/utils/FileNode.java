package com.brivatec.invobroker.utils;

import java.io.File;
import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Represents a file node in a tree structure
 */
public class FileNode extends DefaultMutableTreeNode implements Serializable, Comparable<FileNode> {
    private File file;
    /**
     * Kept by the caller through the setter and never derived from the tree's children; it stays
     * null until set.
     */
    private Integer childCount;

    /**
     * Create a simple file node with a File object
     *
     * @param file the File object
     */
    public FileNode(File file) {
        // A null file gives an empty name, so the user object is always a String, which compareTo
        // relies on.
        super(file == null ? "" : file.getName());
        this.file = file;
    }

    /**
     * Create a simple file node with a file name
     *
     * @param filePath the file name
     */
    public FileNode(String filePath) {
        // This form leaves the file null, so getFile returns null until setFile is called.
        super(filePath);
    }

    /**
     * Return the file object associated with the node
     * @return
     */
    public File getFile() {
        return file;
    }

    /**
     * Set the file object associated with the node
     *
     * @param file the actual file object
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Set the number of child file nodes
     *
     * @param aCount the number of child file nodes
     */
    public void setChildFileNodeCount(Integer aCount) {
        this.childCount = aCount;
    }

    /**
     * Return the number of child file nodes
     *
     * @return the number of child file nodes
     */
    public Integer getChildFileNodeCount() {
        return childCount;
    }

    /**
     * Implements the necessary compareTo method from Comparable interface
     *
     * Simply compares the string representation returned by the getUserObject to another FileNode::getUserObject
     * @param o
     * @return
     */
    public int compareTo(FileNode o) {
        // Both nodes must hold a non-null String as user object, or the cast or toLowerCase
        // throws. Order ignores case: "b" sorts after "A".
        return ((String)getUserObject()).toLowerCase()
                                                 .compareTo(
                                                    ((String)o.getUserObject()).toLowerCase()
                                                 );
    }
}
