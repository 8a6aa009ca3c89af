package com.brivatec.invobroker.utils;

import com.brivatec.log.InvobrokerLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * This comparator is used to compare file names containing a timestamp with 
 * the purpose of comparing the time stamps and not the complete file name.
 * <p>
 * <b>Design note:</b><br>
 * Instances are managed statically: a TimestampComparator object is created
 * for each pair of values of 'timestampIndex' and 'timestampFormat', so that
 * endpoints with different timestamp indices and formats do not share
 * the same comparator.
 * <p>
 * Example of a filter: [0,yyMMdd,*_content-manager_*]<br>
 * These parameters are used as the key components:
 * <ul><li>timestampIndex: 0</li>
 * <li>timestampFormat: yyMMdd</li></ul>
 */
public class TimestampComparator implements Comparator<String> {

    /**
     * Static map that serves as lookup cache for created instances.
     * Using a static map management allows to re-use existing instances for an
     * already configured set of 'timestampIndex' and 'timestampFormat'.
     */
    private static final HashMap<String, TimestampComparator> instanceMap = new HashMap<String, TimestampComparator>();

    /**
     * The timestamp index within the file name.
     */
    private int tsIndex;
    
    /**
     * The TimestampComparator instance's time it was created.
     */
    private long dateInstanceCreated;
    
    /**
     * Timestamp format specifying what date format is used.
     */
    private String timestampFormat;

    /**
     * The value of one week in milliseconds.
     */
    private static final int CLEAN_INSTANCE_INTERVAL = 604800000; // 1000*60*60*24*7

    /**
     * Constructor with timestamp index and format.
     * <p><b>Note:</b> The constructor is private to enforce that
     * this comparator has a 'timestampFormat'.<br>
     * Therefore the only way to create a TimestampComparator object must go through
     * the static {@link #getInstance(int, String)} method.
     * @param tsIndex
     * @param timestampFormat
     */
    private TimestampComparator(int tsIndex, String timestampFormat) {
        this.tsIndex = tsIndex;
        this.timestampFormat = timestampFormat;
        // The creation time is what cleanInstanceMap ages entries by; reuse does not renew it.
        this.dateInstanceCreated = System.currentTimeMillis();
    }

    /**
     * The compare of the timestamp in the file names is case sensitive.
     * <p>
     * Equality and inequality of the timestamps evaluate as follows:
     * <ol>
     * <li>A null or empty leftFile is 'less than' any rightFile (-1);
     * otherwise a null or empty rightFile makes leftFile 'greater than' (1).</li>
     * <li>If the timestamp parts of both file names are identical, 0 is returned.</li>
     * <li>If a timestamp part cannot be parsed, a String-based comparing
     * of the entire file names is done as fallback.</li>
     * </ol>
     */
    public int compare(String leftFile, String rightFile) {
    	// A null or empty left name gives -1 even when the right name is also null or empty, so
    	// two such names never compare equal.
    	if (leftFile == null || leftFile.isEmpty())
    	{
    	    return -1;
    	}
    	else if (rightFile == null || rightFile.isEmpty())
    	{
    	    return 1;
    	}
    	// Built on every call because SimpleDateFormat holds mutable state and one comparator
    	// instance is shared by all callers of getInstance.
    	SimpleDateFormat sdf = new SimpleDateFormat(timestampFormat);
    	// Both file names use the same timestamp index.
    	final int indexLeft = tsIndex;
    	final int indexRight = indexLeft;
    	// A name too short to hold the timestamp part is compared as a whole String.
    	if (leftFile.length() < indexLeft + timestampFormat.length()
    	        || rightFile.length() < indexRight + timestampFormat.length())
    	{
    	    return leftFile.compareTo(rightFile);
    	}
    	// Obtain the string representation of the timestamps by taking the length of timestampFormat.
        String tsLeft = leftFile.substring(indexLeft, indexLeft + timestampFormat.length());
        String tsRight = rightFile.substring(indexRight, indexRight + timestampFormat.length());
    	// If both timestamp strings are identical they must represent equality.
    	if (tsLeft.equals(tsRight))
    	{
    	    return 0;
    	}
    	Date dateLeft = null;
    	Date dateRight = null;
    	try
    	{
    		dateLeft = sdf.parse(tsLeft);
    		// If either timestamp fails to parse, neither date is used.
    		dateRight = sdf.parse(tsRight);
    	}
    	catch (ParseException e)
    	{
            /*
             * If either left or right file name contains a malformed timestamp, 
             * log the incident and then compare the file names as Strings.
             */
            InvobrokerLogger.getCntxtLogger().error(
                    "TimestampComparator.compare: Failed to parse timestamps"
                    + " for Remote File '" + leftFile + "' and Local File '" + rightFile
                    + "'. Filter Index '*' = " + tsIndex + ", Timestamp Format = '" + timestampFormat
                    + "'. Comparing file names as Strings alternatively.");
            // The fallback compares the whole file names, not just the timestamp parts.
            return leftFile.compareTo(rightFile);
    	}
    	return dateLeft.compareTo(dateRight);
    }
    
    /**
     * Get an instance of the TimestampComparator from a static instance management.
     * @param timestampIndex
     * @param timestampFormat
     * @return TimestampComparator object
     */
    public static synchronized TimestampComparator getInstance(int timestampIndex, String timestampFormat) {
        // Example key: index 0 with format "yyMMdd" gives "0*yyMMdd".
        String key = "" + timestampIndex + "*" + timestampFormat;
        if (instanceMap.containsKey(key)) {
            TimestampComparator tsComparator = instanceMap.get(key);
            // Cleaning only runs on a cache hit, after the instance has been fetched, so the
            // returned comparator can be one that was just evicted; it still works, and the next
            // call for that key creates a new one.
            cleanInstanceMap();
            return tsComparator;
        }
        
        // A cache miss stores a new instance without running a cleanup.
        TimestampComparator tsComparator = new TimestampComparator(timestampIndex, timestampFormat);
        instanceMap.put(key, tsComparator);
        
        return tsComparator;
    }
    
    /**
     * To prevent non-garbage-collected static instances in
     * JVM memory we need a cleaner on the static application-wide instance map.
     */
    private static void cleanInstanceMap() {
        final long currentTime = System.currentTimeMillis();
        // Iterates over a copy of the keys so that entries can be removed from the map inside the
        // loop.
        String[] keySet = instanceMap.keySet().toArray(new String[0]);
        
        for (String key : keySet) {
            TimestampComparator tsComparator = instanceMap.get(key);
            // Drops entries created more than one week (604800000 ms) ago, however recently they
            // were used.
            if (currentTime - tsComparator.dateInstanceCreated > CLEAN_INSTANCE_INTERVAL) {
                instanceMap.remove(key);
            }
        }
    }
}
