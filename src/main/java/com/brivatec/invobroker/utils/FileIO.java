package com.brivatec.invobroker.utils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/*
 * FileIO.java
 *
 * Contains static methods to be used by FileTree and FileTreeModel.
 * The main purpose of these methods is to provide common functionality
 * such as getting the contents of a file's children and converting
 * the contents of a file to a String so that it can be displayed
 * in a text pane.
 */

public class FileIO
{
    /**
     * Get the filled out FileNodes that are children of the given file.
     */
    public static FileNode[] getFileChildren(File aFile)
    {
        ArrayList<FileNode> dirs = new ArrayList<FileNode>();
        ArrayList<FileNode> files = new ArrayList<FileNode>();
        ArrayList<FileNode> all_files = new ArrayList<FileNode>();
        
        // If the passed in file is NULL, make a file at the root of the tree
        if (aFile == null)
        {
            // A null file means the file system root "/".
            aFile = new File("/");
        }
        
        // listFiles() returns null for non-directories and on I/O errors
        File[] children = aFile.listFiles();
        if (children == null)
        {
            // An empty array makes the result an empty array instead of causing a
            // NullPointerException in the loop.
            children = new File[0];
        }
        
        // Peel out the files and folders into new ArrayLists. Folders
        // always come before files so that the user will be better able
        // to find the file they're looking for.
        for (File child : children)
        {
            // Unreadable, hidden and dot-prefixed entries are left out of the tree.
            if (child.canRead() && !child.isHidden() && !child.getName().startsWith("."))
            {
                FileNode fileNode = new FileNode(child);
                if (child.isDirectory())
                {
                    // Add something for the children to show up
                    // if this object becomes a top-level folder.
                    fileNode.add(new FileNode("[Loading ...]"));
                    dirs.add(fileNode);
                }
                else
                    files.add(fileNode);
            }
        }
        
        // Sort the new ArrayLists alphabetically.
        Collections.sort(dirs);
        // Sorting relies on the natural ordering of FileNode.
        Collections.sort(files);
        
        // Append the directories and files to make one array.
        all_files.addAll(dirs);
        all_files.addAll(files);
        
        // Directories always come before files, and each group keeps its own sorted order.
        return all_files.toArray(new FileNode[0]);
    }
    
    /**
     * Return the string representation of the contents of this file.
     */
    public static String getFileText(File file)
    {
        // On failure the method returns a message starting "Load Failed:" instead of throwing, so
        // callers can only tell an error by that prefix.
        String text = "";
        
        // Does the file exist?
        if (!file.exists())
            return "Load Failed: The file does not appear to exist on the server.";
        
        // Try to read the file
        try (Scanner scan = new Scanner(new FileReader(file))) {
            
            // Read each line and append a new line character to each
            while (scan.hasNext())
                text += scan.nextLine() + "\n";
        
        } catch (Exception e) {
            // Text read before the error is discarded.
            text = "Load Failed: Failed to read source file from server.";
        }
        
        // Every line read gets "\n" appended, including the last one.
        return text;
    }
}
