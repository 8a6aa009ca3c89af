/*
 * Holds one data set's configuration as a map of named attributes, filled from name/value pairs
 * through the shared Params parsing and read back through typed getters and setters. The
 * constructor registers each key as a string, integer or vector attribute before calling
 * setParams, because Params keeps only names found in one of those lists. Integer settings have
 * two getters: the Integer form returns the stored value or null, and the Int form substitutes a
 * fixed default when the key is missing. The two URI getters parse their string lazily and cache
 * the result in a field, which the matching setters also update.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.log.InvobrokerLogger;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

public class DataSetParams extends Params implements Serializable
{
    /**
     * Params lowercases incoming names before matching them, so every key constant here is
     * lowercase; the data set ID is kept under "cn".
     */
    public static final String DATASETID = "cn";        
    public static final String DSAID = "dsaid";
    public static final String DATASETURI = "dataseturi";
    public static final String DATASETSCHEMAFILE = "datasetschemafile";
    public static final String DESCRIPTION = "description";
    public static final String SESSIONCONCURRENCY = "sessionconcurrrency";
    public static final String SESSIONTYPE = "sessiontype";
    public static final String MAXSESSIONS = "maxsessions";
    public static final String NUM_RETRY_ATTEMPTS = "numretryattempts";
    public static final String RETRY_ATTEMPT_INTERVAL = "retryattemptinterval";
    public static final String NUM_REMOTE_FILE_SIZE_CHECKS = "numremotefilesizechecks";
    public static final String REMOTE_FILE_SIZE_CHECK_INTERVAL = "remotefilesizecheckinterval";
    public static final String NUM_UNCOMPRESSED_FILES_TO_KEEP = "numuncompressedfilestokeep";
    public static final String NUM_ZIPPED_FILES_TO_KEEP = "numzippedfilestokeep";
    public static final String DELETE_REMOTE_FILE_AFTER_DOWNLOAD = "deleteremotefileafterdownload";
    public static final String SUPPRESS_FILE_NOT_FOUND_ALARM = "suppressfilenotfoundalarm";
    public static final String TIMESTAMP_FORMAT = "timestampformat";

    /**
     * Cached parse of the data set URI string; null until getDataSetUri succeeds or setDataSetUri
     * parses a value.
     */
    private URI dataSetUri = null;
    /**
     * Cache for the parsed schema file string, filled by getDataSetSchemaUri or
     * setDataSetSchemaFile.
     */
    private URI dataSetSchemaUri = null;
    
    public DataSetParams(Vector nameValues)
        {
        // Registration must come before setParams, since a name in none of the three lists is
        // dropped while parsing; the implicit Params constructor has already created the lists.
        stringAttrs.add(DATASETID);
        stringAttrs.add(DSAID);
        stringAttrs.add(DATASETURI);
        stringAttrs.add(DATASETSCHEMAFILE);
        stringAttrs.add(DESCRIPTION);
        stringAttrs.add(SESSIONCONCURRENCY);
        stringAttrs.add(SESSIONTYPE);
        stringAttrs.add(DELETE_REMOTE_FILE_AFTER_DOWNLOAD);
        stringAttrs.add(SUPPRESS_FILE_NOT_FOUND_ALARM);
        stringAttrs.add(TIMESTAMP_FORMAT);
        // OBJECTCLASS is a vector attribute, so repeated objectclass entries collect into one
        // Vector without duplicates.
        vectAttrs.add(OBJECTCLASS);
        // Integer attributes accept an Integer or a numeric string; a non-numeric string throws
        // NumberFormatException out of this constructor, and an empty string stores null, which
        // the Int getters treat as missing.
        intAttrs.add(MAXSESSIONS);
        intAttrs.add(NUM_RETRY_ATTEMPTS);
        intAttrs.add(RETRY_ATTEMPT_INTERVAL);
        intAttrs.add(NUM_REMOTE_FILE_SIZE_CHECKS);
        intAttrs.add(REMOTE_FILE_SIZE_CHECK_INTERVAL);
        intAttrs.add(NUM_UNCOMPRESSED_FILES_TO_KEEP);
        intAttrs.add(NUM_ZIPPED_FILES_TO_KEEP);
        // The attribute map is created by the first entry with a non-empty name, so the getters
        // below expect at least one such entry.
        setParams(nameValues);
        }
    
    public String getDataSetID()
        {
        return (String)attributes.get(DATASETID);
        }

    public String getDsaId()
        {
        return (String)attributes.get(DSAID);
        }


    public URI getDataSetUri()
        {
        // The URI is parsed once; a failed parse leaves the cache null, so the next call parses
        // and logs again.
        if(null == dataSetUri)
            {
            try
                {
                // spaces are not legal in a URI, so escape them first
                String escapedUriString = getDataSetUriString().replace(" ", "%20");
                dataSetUri = new URI(escapedUriString);
                }
            catch(java.net.URISyntaxException e)
                {
                // The error is logged, not thrown, so callers receive null for an unparsable URI
                // string.
                InvobrokerLogger.error("DataSetParams.getDataSetUri exception: "+e+" for uri string: "+getDataSetUriString());
                }
            }
        return dataSetUri;
        }
    
    public String getDataSetUriString()
        {
        return (String)attributes.get(DATASETURI);
        }
    
    public URI getDataSetSchemaUri() throws Exception
        {
        if(null == dataSetSchemaUri)
            {
            try
                {
                // Uses the same space escaping as getDataSetUri.
                String escapedUriString = getDataSetSchemaFile().replace(" ", "%20");
                dataSetSchemaUri = new URI(escapedUriString);
                }
            catch(URISyntaxException e)
                {
                // Unlike getDataSetUri, a parse failure here reaches the caller, wrapped in a
                // plain Exception.
                throw new Exception(e);
                }
            }
        return dataSetSchemaUri;
        }
        
    public String getDataSetSchemaFile()
        {
        return (String)attributes.get(DATASETSCHEMAFILE);
        }
        
    public String getDescription()
        {
        return (String)attributes.get(DESCRIPTION);
        }
        
    public String getSessionConcurrency()
        {
        return (String)attributes.get(SESSIONCONCURRENCY);
        }
        
    public String getSessionType()
        {
        return (String)attributes.get(SESSIONTYPE);
        }
        
    public int getMaxSessions()
        {
        // The default is 1 session when maxsessions was absent or given as an empty string.
        Integer i = (Integer)attributes.get(MAXSESSIONS); 
        if(null==i)
            return 1;
        else
            return i.intValue();
        }
    
    public String getMaxSessionssString()
        {
        // Concatenating with "" turns the int into text, for example "1" when the attribute is
        // unset.
        return ""+getMaxSessions();
        }

    public void setDescription(String aVal)
        {
        // Unlike the other string setters, this one stores null as given instead of ignoring it.
        attributes.put(DESCRIPTION,aVal);
        }
        
    public void setDsaId(String aVal)
        {
        // Null is ignored, so these setters cannot remove a stored value.
        if(null != aVal)
            attributes.put(DSAID,aVal);
        }

    public void setDataSetUri(String aVal)
        {
        if(null != aVal)
            {
            // The raw string is stored and parsed into the cache without the space escaping used
            // by getDataSetUri; if parsing fails the error is ignored and the cache keeps whatever
            // it held before.
            attributes.put(DATASETURI,aVal);
            try
                {
                dataSetUri = new URI(aVal);
                }
            catch(Exception e)
                {
                }
            }
        }
    
    public void setDataSetSchemaFile(String aVal)
        {
        if(null != aVal)
            {
            // Same storing and caching as setDataSetUri, applied to the schema file.
            attributes.put(DATASETSCHEMAFILE,aVal);
            try
                {
                dataSetSchemaUri = new URI(aVal);
                }
            catch(Exception e)
                {
                }
            }
        }
    
    public void setSessionConcurrency(String aVal)
        {
        if(null != aVal)
            attributes.put(SESSIONCONCURRENCY,aVal);
        }
    
    public void setSessionType(String aVal)
        {
        if(null != aVal)
            attributes.put(SESSIONTYPE,aVal);
        }
    
    public void setMaxSessions(Integer aVal)
        {
        if(null != aVal)
            attributes.put(MAXSESSIONS,aVal);
        }
    
    public void setMaxSessionsString(String aVal)
        {
        if(null != aVal)
            setMaxSessions(new Integer(aVal));
        }
    
    
    public int getNumRetryAttemptsInt() {
        Integer i = (Integer)attributes.get(NUM_RETRY_ATTEMPTS);
        if (i == null) {
            // Zero retries when the attribute is unset.
            return 0;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getNumRetryAttempts() {
        // Returns null when unset, so callers can tell a missing value from an explicit one.
        return (Integer)attributes.get(NUM_RETRY_ATTEMPTS);
    }

    public int getRetryAttemptIntervalInt() {
        Integer i = (Integer)attributes.get(RETRY_ATTEMPT_INTERVAL);
        if (i == null) {
            // Default interval of 120 when unset.
            return 120;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getRetryAttemptInterval() {
        return (Integer)attributes.get(RETRY_ATTEMPT_INTERVAL);
    }

    public int getNumRemoteFileSizeChecksInt() {
        Integer i = (Integer)attributes.get(NUM_REMOTE_FILE_SIZE_CHECKS);
        if (i == null) {
            // Zero size checks when unset.
            return 0;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getNumRemoteFileSizeChecks() {
        return (Integer)attributes.get(NUM_REMOTE_FILE_SIZE_CHECKS);
    }

    public int getRemoteFileSizeCheckIntervalInt() {
        Integer i = (Integer)attributes.get(REMOTE_FILE_SIZE_CHECK_INTERVAL);
        if (i == null) {
            // Default check interval of 20 when unset.
            return 20;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getRemoteFileSizeCheckInterval() {
        return (Integer)attributes.get(REMOTE_FILE_SIZE_CHECK_INTERVAL);
    }

    public int getNumUncompressedFilesToKeepInt() {
        Integer i = (Integer)attributes.get(NUM_UNCOMPRESSED_FILES_TO_KEEP);
        if (i == null) {
            // Keeps 2 uncompressed files by default.
            return 2;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getNumUncompressedFilesToKeep() {
        return (Integer)attributes.get(NUM_UNCOMPRESSED_FILES_TO_KEEP);
    }

    public int getNumZippedFilesToKeepInt() {
        Integer i = (Integer)attributes.get(NUM_ZIPPED_FILES_TO_KEEP);
        if (i == null) {
            // Keeps 10 zipped files by default.
            return 10;
        }
        else {
            return i.intValue();
        }
    }

    public Integer getNumZippedFilesToKeep() {
        return (Integer)attributes.get(NUM_ZIPPED_FILES_TO_KEEP);
    }

    public boolean getDeleteRemoteFileAfterDownloadBoolean() {
        String deleteRemoteFile = (String)attributes.get(DELETE_REMOTE_FILE_AFTER_DOWNLOAD);
        // A missing flag counts as false; a present value goes through stringToBoolean.
        if (deleteRemoteFile == null) {
            return false;
        }
        return stringToBoolean(deleteRemoteFile);
    }

    public String getDeleteRemoteFileAfterDownload() {
        return (String)attributes.get(DELETE_REMOTE_FILE_AFTER_DOWNLOAD);
    }
    
    public boolean getSuppressFileNotFoundAlarmBoolean() {
        String suppressAlarm = (String)attributes.get(SUPPRESS_FILE_NOT_FOUND_ALARM);
        if (suppressAlarm == null) {
            return false;
        }
        return stringToBoolean(suppressAlarm);
    }

    public String getSuppressFileNotFoundAlarm() {
        return (String)attributes.get(SUPPRESS_FILE_NOT_FOUND_ALARM);
    }

    private boolean stringToBoolean(String val) {
        // Accepts yes, y, true and t in any letter case, and "1" exactly; anything else yields
        // false, so "TRUE" gives true while "no", "0" or "yes " with a trailing space give false.
        return (val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("y")
                || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("t")
                || val.equals("1"));
    }

    public String getTimestampFormatDefault() {
        String timestampFormat = (String)attributes.get(TIMESTAMP_FORMAT);
        if (timestampFormat == null) {
            // This pattern is returned only when no timestampformat attribute is set;
            // getTimestampFormat returns null in that case.
            return "yyyyMMddHHmmss";
        }
        else {
            return timestampFormat;
        }
    }

    public String getTimestampFormat() {
        return (String)attributes.get(TIMESTAMP_FORMAT);
    }

    public void setNumRetryAttemptsInt(int val)
     {
     // Int setters always store a value and cannot clear one; the Integer setters remove the key
     // on null so the Int getters fall back to their defaults.
     attributes.put(NUM_RETRY_ATTEMPTS,new Integer(val));
     }
     
     public void setNumRetryAttempts(Integer val) {
         if (val == null) {
             // Removing the key restores the default of 0 in getNumRetryAttemptsInt.
             attributes.remove(NUM_RETRY_ATTEMPTS);
             return;
         }
         attributes.put(NUM_RETRY_ATTEMPTS,val);
     }
     
     public void setRetryAttemptIntervalInt(int val) {
         attributes.put(RETRY_ATTEMPT_INTERVAL,new Integer(val));
     }

     public void setRetryAttemptInterval(Integer val) {
         if (val == null) {
             attributes.remove(RETRY_ATTEMPT_INTERVAL);
         }
         else {
             attributes.put(RETRY_ATTEMPT_INTERVAL,val);
         }
     }

     public void setNumRemoteFileSizeChecksInt(int val) {
         attributes.put(NUM_REMOTE_FILE_SIZE_CHECKS,new Integer(val));
     }

     public void setNumRemoteFileSizeChecks(Integer val) {
         if (val == null) {
             attributes.remove(NUM_REMOTE_FILE_SIZE_CHECKS);
         }
         else {
             attributes.put(NUM_REMOTE_FILE_SIZE_CHECKS,val);
         }
     }

     public void setRemoteFileSizeCheckIntervalInt(int val) {
         attributes.put(REMOTE_FILE_SIZE_CHECK_INTERVAL,new Integer(val));
     }
     
     public void setRemoteFileSizeCheckInterval(Integer val) {
         if (val == null) {
             attributes.remove(REMOTE_FILE_SIZE_CHECK_INTERVAL);
         }
         else {
             attributes.put(REMOTE_FILE_SIZE_CHECK_INTERVAL,val);
         }
     }

     public void setNumUncompressedFilesToKeepInt(int val) {
         attributes.put(NUM_UNCOMPRESSED_FILES_TO_KEEP,new Integer(val));
     }

    public void setNumUncompressedFilesToKeep(Integer val) {
        if (val == null) {
            attributes.remove(NUM_UNCOMPRESSED_FILES_TO_KEEP);
        }
        else {
            attributes.put(NUM_UNCOMPRESSED_FILES_TO_KEEP,val);
        }
    }

     public void setNumZippedFilesToKeepInt(int val)
         {
         attributes.put(NUM_ZIPPED_FILES_TO_KEEP,new Integer(val));
         }
    
    public void setNumZippedFilesToKeep(Integer val) {
        if (val == null) {
            attributes.remove(NUM_ZIPPED_FILES_TO_KEEP);
        }
        else {
            attributes.put(NUM_ZIPPED_FILES_TO_KEEP,val);
        }
    }

    public void setDeleteRemoteFileAfterDownload(String val) {
        // Null or empty removes the flag, so getDeleteRemoteFileAfterDownloadBoolean returns false
        // afterwards.
        if ((val == null) || val.equals("")) {
            attributes.remove(DELETE_REMOTE_FILE_AFTER_DOWNLOAD);
        }
        else {
            attributes.put(DELETE_REMOTE_FILE_AFTER_DOWNLOAD,val);
        }
    }

    public void setSuppressFileNotFoundAlarm(String val) {
        if ((val == null) || val.equals("")) {
            // Null or empty removes the flag, so getSuppressFileNotFoundAlarmBoolean returns false
            // afterwards.
            attributes.remove(SUPPRESS_FILE_NOT_FOUND_ALARM);
        }
        else {
            attributes.put(SUPPRESS_FILE_NOT_FOUND_ALARM,val);
        }

    }


    public void setTimestampFormat(String val) {
        if (val == null || val.equals("")) {
            // Removing the key brings back the default pattern from getTimestampFormatDefault.
            attributes.remove(TIMESTAMP_FORMAT);
        }
        else {
            attributes.put(TIMESTAMP_FORMAT,val);
        }
    }
}
