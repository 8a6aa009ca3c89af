package com.brivatec.invobroker.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

/**
 * Filter to determine what type of files will be picked up by the directory monitor.
 */
public class IgmFileFilter implements FilenameFilter, Serializable {

    /**
     * Prefix that accepted file names must start with.
     */
    String fileFilter = null;

    /**
     * IgmFileFilter constructor
     *
     * @param aFileNameFilter contains a string to filter on.
     */
    public IgmFileFilter(String aFileNameFilter) {
        fileFilter = aFileNameFilter;
    }

    /**
     * @see java.io.FilenameFilter#accept(java.io.File,java.lang.String)
     */
    public boolean accept(File dir, String name) {
        // Case-sensitive prefix match; a null prefix makes this throw NullPointerException.
        return name.startsWith(fileFilter);
    }
}
