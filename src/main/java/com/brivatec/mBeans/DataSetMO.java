/*
 * Acts as the management bean for one data set, identified by its id and registered as an agent
 * bean named "DataSet <id>" as soon as it is built. It holds two kinds of state. Per-job
 * statistics live only in memory: setStats and setObjectCounters update them, and the string
 * getters format them. Configuration attributes are read from and written to the data set's stored
 * parameters. The older accessors and the URI and schema accessors fetch fresh params through
 * ImsManager.igm on each call, while the newer ones share a lazily loaded cached DataSetParams and
 * write the whole cached object back.
 */
package com.brivatec.mBeans;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.invobroker.utils.NameValuePair;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DataSetMO implements DataSetMOMBean
{
    private String       id;
    /**
     * Latest size from setStats or setDataSetSize; accumSize sums every size passed to setStats so
     * getAverageSize can divide it by processedJobs.
     */
    private long         size = 0;
    private long         accumSize = 0;
    private int          processedJobs = 0;
    /**
     * Latest job time, narrowed to int by setStats and treated by formatTime as milliseconds.
     */
    private int          processingTime = 0;
    private long         accumProcessingTime = 0;

    /**
     * Holds the latest counts passed to setObjectCounters plus their running totals; it is created
     * lazily, so null means no counts were ever reported and the count getters answer "na" or 0.
     */
    private class ObjectCounters
    {
        public int created = 0;
        public int deleted = 0;
        public int updated = 0;
        public int accumCreated = 0;
        public int accumDeleted = 0;
        public int accumUpdated = 0;
    }

    private ObjectCounters objectCounters = null;

    /**
     * Cache shared by the newer accessors; null until retriveDataSetParams succeeds or
     * resetDataSetParams supplies an object.
     */
    private DataSetParams dataSetParams;



    /**
     * Registration happens here, so a failed registration makes construction fail with
     * ConfigurationException.
     */
    public DataSetMO(String id) throws ConfigurationException
    {
        this.id = id;
        register();
    }

    private void register() throws ConfigurationException
    {
        String beanId = "DataSet " + id;
        try
        {
            // A bean already registered under the same name is removed first, so creating another
            // object for the same id replaces the earlier registration.
            if (IgmMBeanManager.isRegisteredMBean(beanId, IgmMBeanManager.InstrumentType.AGENT))
                IgmMBeanManager.unregisterMBean(beanId, IgmMBeanManager.InstrumentType.AGENT);
            IgmMBeanManager.registerMBean(beanId, IgmMBeanManager.InstrumentType.AGENT, this);
        }
        catch(Exception e)
        {
            throw new ConfigurationException("can not register DataSetMOMBean: " + this.id + e.getMessage(), e);
        }
    }


    /**
     * Reads the configuration afresh on every call, bypassing the cache; any failure comes back as
     * the literal string "error" instead of an exception.
     */
    public String getDataSetUri()
    {
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            return dp.getDataSetUriString();
        }
        catch(Exception e)
        {
            return "error";
        }
    }

    public void setDataSetUri(String dsUri)
    {
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            dp.setDataSetUri( dsUri );
            // Any exception is rethrown unchecked, so the caller learns when the update was not
            // stored.
            ImsManager.igm.updateDataSetConfigData(this.id, dp, null, "mBeans");
        }
        catch(Exception e)
        {
            throw new RuntimeException("can not update data set uri: " + this.id, e);
        }
    }

    public String getDataSetSchemaFile()
    {
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            return dp.getDataSetSchemaFile();
        }
        catch(Exception e)
        {
            return "error";
        }
    }

    public void setDataSetSchemaFile(String schemaFile)
    {
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            dp.setDataSetSchemaFile( schemaFile );
            ImsManager.igm.updateDataSetConfigData(this.id, dp, null, "mBeans");
        }
        catch(Exception e)
        {
            throw new RuntimeException("can not update data set schema file: " + this.id, e);
        }
    }


    public long getDataSetSize()
    {
        return this.size;
    }
    
    public void setDataSetSize(long size)
    {
        this.size = size;
    }

    /**
     * Reads through ConfigurationManager rather than ImsManager.igm and returns null on any
     * failure.
     */
    public URI getUri()
    {
        try
        {
            DataSetParams dp = ConfigurationManager.getDataSetConfigData(this.id, "ConcertSystemManager");
            return dp.getDataSetUri();
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Object count rows appear only after setObjectCounters has run, each as latest/total, for
     * example "3/17".
     */
    public List getStats()
    {
        ArrayList dsStats = new ArrayList();
        dsStats.add(new NameValuePair("Host",            getShortUri()));
        dsStats.add(new NameValuePair("Processed",       Integer.toString(this.processedJobs)));
        dsStats.add(new NameValuePair("Data Set Size",   getSize()));
        dsStats.add(new NameValuePair("Average Size",    getAverageSize()));
        dsStats.add(new NameValuePair("Processing Time", getProcessingTime()));
        dsStats.add(new NameValuePair("Average Time",    getAverageTime() ));
        if (this.objectCounters != null)
        {
            dsStats.add(new NameValuePair("Objects Created", Integer.toString(this.objectCounters.created) + "/" + Integer.toString(this.objectCounters.accumCreated)));
            dsStats.add(new NameValuePair("Objects Deleted", Integer.toString(this.objectCounters.deleted) + "/" + Integer.toString(this.objectCounters.accumDeleted)));
            dsStats.add(new NameValuePair("Objects Updated", Integer.toString(this.objectCounters.updated) + "/" + Integer.toString(this.objectCounters.accumUpdated)));
        }
        return dsStats;
    }

    /**
     * Every per-job getter answers "na" until setStats has run at least once, which also keeps the
     * averages from dividing by zero.
     */
    public String getProcessingTime()
    {
        return (this.processedJobs == 0 ? "na" : formatTime(this.processingTime) );
    }

    public String getSize()
    {
        return (this.processedJobs == 0 ? "na" : Long.toString(this.size) );
    }
    
    public String getAverageTime()
    {
        // Integer division of total time by job count, so 2500 ms over 2 jobs gives 1250, shown as
        // "00:00:01.250".
        return (this.processedJobs == 0 ? "na" : formatTime((int)(this.accumProcessingTime / this.processedJobs)) );
    }

    public String getAverageSize()
    {
        return (this.processedJobs == 0 ? "na" : Long.toString(this.accumSize / this.processedJobs) );
    }

    /**
     * Counts one job and records size and time both as the latest value and into the running
     * totals.
     */
    public void setStats(long size, long time)
    {
         this.processedJobs++;
         this.size = size;
         this.accumSize += size;
         this.processingTime = (int)time;
         this.accumProcessingTime += (int)time;
    }

    /**
     * Splits milliseconds into HH:MM:SS.mmm; for 3723045 that is 3723 s and 45 ms, then 1 h, 2 min
     * and 3 s, giving "01:02:03.045". Hours are not capped, so they can run past two digits.
     */
    private String formatTime(int time)
    {
        int timeInSeconds = time/1000;
        int miliseconds = time - timeInSeconds*1000;
        int hours = timeInSeconds / 3600;
        timeInSeconds -= hours * 3600;
        int minutes = timeInSeconds / 60;
        timeInSeconds -= minutes * 60;
        int seconds = timeInSeconds;

        StringBuffer b = new StringBuffer();
        if (hours < 10) b.append('0');
        b.append(hours);
        b.append(':');
        if (minutes < 10) b.append('0');
        b.append(minutes);
        b.append(':');
        if (seconds < 10) b.append('0');
        b.append(seconds);
        b.append('.');
        // Pads milliseconds to three digits: 5 becomes "005", 45 becomes "045".
        if (miliseconds < 100)
        {
            b.append('0');
            if (miliseconds < 10) b.append('0');
        }
        b.append(miliseconds);
        return b.toString();
    }

    private String getShortUri()
    {
        String uri = getDataSetUri();
        int pos = uri.indexOf('@');
        if (pos == -1)
            return "@-";
        int end = uri.indexOf(':', pos);
        if (end == -1)
            end = uri.length();
        int scheme = uri.indexOf(':');
        return (scheme == -1 ? "" : uri.substring(0, scheme)) + uri.substring(pos, end);
    }

    /**
     * Overwrites the latest counts and adds them to the totals; it leaves processedJobs alone, so
     * getAverageObjectCount divides these totals by the job count that setStats keeps.
     */
    public void setObjectCounters(int create, int delete, int update)
    {
        if (this.objectCounters == null)
            this.objectCounters = new ObjectCounters();

        this.objectCounters.created = create;
        this.objectCounters.deleted = delete;
        this.objectCounters.updated = update;

        this.objectCounters.accumCreated += create;
        this.objectCounters.accumDeleted += delete;
        this.objectCounters.accumUpdated += update;
    }

     public int getProcessedJobs()
    {
        return this.processedJobs;
    }

    public String getObjectCount()
    {
        if (this.objectCounters == null)
            return "na";

        return "created: " + Integer.toString(this.objectCounters.created) + " deleted: " + Integer.toString(this.objectCounters.deleted) + " updated: " + Integer.toString(this.objectCounters.updated);
    }

    public int getCreatedTotal()
    {
        return (this.objectCounters == null ? 0 : this.objectCounters.accumCreated);
    }

    public int getDeletedTotal()
    {
        return (this.objectCounters == null ? 0 : this.objectCounters.accumDeleted);
    }

    public int getUpdatedTotal()
    {
        return (this.objectCounters == null ? 0 : this.objectCounters.accumUpdated);
    }

    public String getAverageObjectCount()
    {
        if (this.objectCounters == null || this.processedJobs == 0)
            return "na";

        // Integer division, so 17 objects created over 4 jobs shows as 4.
        return "created: " + Integer.toString(this.objectCounters.accumCreated / this.processedJobs) + " deleted: " + Integer.toString(this.objectCounters.accumDeleted / this.processedJobs) + " updated: " + Integer.toString(this.objectCounters.accumUpdated / this.processedJobs);
    }

    public String getId()
    {
        return this.id;
    }


    /**
     * Fresh read on each call, bypassing the cache; a failed read returns null, the same value as
     * an unset setting.
     */
    public Integer getNumRetryAttemptsOld() {
        // first get existing value from DB
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            return dp.getNumRetryAttempts();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Accepts -1 to 999, where -1 is stored as null to clear the setting; any exception from
     * reading or storing is ignored.
     */
    public void setNumRetryAttemptsOld(Integer val) {
        if (val < -1 || val > 999)
            throw new IllegalArgumentException("value out of range (-1, 999)");

        if (val == -1)
            val = null;

        // first get existing value from DB
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            dp.setNumRetryAttempts( val );
            ImsManager.igm.updateDataSetConfigData(this.id, dp, null, "mBeans");
        }
        catch(Exception e)
        {}
    }

    /**
     * Relies on retriveDataSetParams having filled the cache; the value reflects whatever was
     * loaded first, not a fresh read.
     */
    public Integer getNumRetryAttempts() {
        this.retriveDataSetParams();
        return this.dataSetParams.getNumRetryAttempts();
    }

    /**
     * Writes into the cached params, loading them first if they have not been loaded yet.
     */
    public void setNumRetryAttempts(Integer val) {
        // Accepts -1 to 9999, where -1 becomes null and clears the setting.
        if (val < -1 || val > 9999)
            throw new IllegalArgumentException("value out of range (0, 9999)");

        if (val == -1)
            val = null;

        this.retriveDataSetParams();
        this.dataSetParams.setNumRetryAttempts( val );
        this.storeDataSetParams();
    }


    public Integer getRetryAttemptIntervalOld() {
        // first get existing value from DB
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            return dp.getRetryAttemptInterval();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public void setRetryAttemptIntervalOld(Integer val) {

        // Rejects 0 to 9 as well as anything below -1 or above 9999, so valid input is -1 or 10 to
        // 9999.
        if (val < -1 || (val >= 0 && val < 10) || val > 9999)
            throw new IllegalArgumentException("value out of range (10, 9999)");

        if (val == -1)
            val = null;

        // first get existing value from DB
        try
        {
            DataSetParams dp = ImsManager.igm.retrieveDataSetConfigData(this.id);
            dp.setRetryAttemptInterval( val );
            ImsManager.igm.updateDataSetConfigData(this.id, dp, null, "mBeans");
        }
        catch(Exception e)
        {}
    }

    public Integer getRetryAttemptInterval() {
        this.retriveDataSetParams();
        return this.dataSetParams.getRetryAttemptInterval();
    }

    /**
     * Same accepted set as the old setter: anything outside 10 to 9999 is rejected unless it is
     * -1, which becomes null.
     */
    public void setRetryAttemptInterval(Integer val) {
        if (val < 10 || val > 9999)
        {
            if (val == -1)
                val = null;
            else
                throw new IllegalArgumentException("value out of range (10, 9999)");
        }

        this.retriveDataSetParams();
        this.dataSetParams.setRetryAttemptInterval(val);
        this.storeDataSetParams();
    }

    public Integer getNumRemoteFileSizeChecks() {
        this.retriveDataSetParams();
        return this.dataSetParams.getNumRemoteFileSizeChecks();
    }

    public void setNumRemoteFileSizeChecks(Integer val) {
        // Accepts -1 to 9, where -1 becomes null.
        if (val < -1 || val > 9)
            throw new IllegalArgumentException("value out of range (0, 9)");

        if (val == -1)
            val = null;

        this.retriveDataSetParams();
        this.dataSetParams.setNumRemoteFileSizeChecks( val );
        this.storeDataSetParams();
    }

    public Integer getRemoteFileSizeCheckInterval() {
        this.retriveDataSetParams();
        return this.dataSetParams.getRemoteFileSizeCheckInterval();
    }

    public void setRemoteFileSizeCheckInterval(Integer val) {
        // Valid input is 1 to 120, or -1 for null; 0 is rejected.
        if (val < 1 || val > 120)
        {
            if (val == -1)
                val = null;
            else
                throw new IllegalArgumentException("value out of range (1, 120)");
        }

        this.retriveDataSetParams();
        this.dataSetParams.setRemoteFileSizeCheckInterval(val);
        this.storeDataSetParams();
    }

    public Integer getNumUncompressedFilesToKeep() {
        this.retriveDataSetParams();
        return this.dataSetParams.getNumUncompressedFilesToKeep();
    }

    public void setNumUncompressedFilesToKeep(Integer val) {
        // Valid input is 1 to 999, or -1 for null; 0 is rejected.
        if (val < 1 || val > 999)
        {
            if (val == -1)
                val = null;
            else
                throw new IllegalArgumentException("value out of range (1, 999)");
        }

        this.retriveDataSetParams();
        this.dataSetParams.setNumUncompressedFilesToKeep(val);
        this.storeDataSetParams();
    }

    public Integer getNumZippedFilesToKeep() {
        this.retriveDataSetParams();
        return this.dataSetParams.getNumZippedFilesToKeep();
    }

    public void setNumZippedFilesToKeep(Integer val) {
        // Unlike the uncompressed count, 0 is accepted here; -1 still becomes null.
        if (val < -1 || val > 999)
            throw new IllegalArgumentException("value out of range (0, 999)");

        if (val == -1)
            val = null;

        this.retriveDataSetParams();
        this.dataSetParams.setNumZippedFilesToKeep(val);
        this.storeDataSetParams();
    }

    public String getDeleteRemoteFileAfterDownload() {
        this.retriveDataSetParams();
        return this.dataSetParams.getDeleteRemoteFileAfterDownload();
    }

    /**
     * An empty string clears the setting; any other value must pass isStringBoolean and is stored
     * as given, not normalised to one spelling.
     */
    public void setDeleteRemoteFileAfterDownload(String val) {
        if (val.equals(""))
            val = null;
        else
        if (!isStringBoolean(val))
            throw new IllegalArgumentException("value can be: yes/no/y/n/true/false/t/f/1/0");

        this.retriveDataSetParams();
        this.dataSetParams.setDeleteRemoteFileAfterDownload(val);
        this.storeDataSetParams();
    }

    public String getSuppressFileNotFoundAlarm() {
        this.retriveDataSetParams();
        return this.dataSetParams.getSuppressFileNotFoundAlarm();
    }

    public void setSuppressFileNotFoundAlarm(String val) {
        if (val.equals(""))
            val = null;
        else
        if (!isStringBoolean(val))
            throw new IllegalArgumentException("value can be: yes/no/y/n/true/false/t/f/1/0");

        this.retriveDataSetParams();
        this.dataSetParams.setSuppressFileNotFoundAlarm(val);
        this.storeDataSetParams();
    }

    /**
     * Wrapping the input in commas makes indexOf match only a whole entry of the list: "YES"
     * becomes ",yes," and matches, while "ye" becomes ",ye," and does not.
     */
    private boolean isStringBoolean(String s)
    {
        s = "," + s.toLowerCase() + ",";
        return ",yes,no,y,n,true,false,t,f,1,0,".indexOf(s) != -1;
    }

    public String getTimestampFormat() {
        this.retriveDataSetParams();
        return this.dataSetParams.getTimestampFormat();
    }

    /**
     * The SimpleDateFormat is built only to check the pattern; an invalid pattern throws
     * IllegalArgumentException before anything is stored. An empty string clears the setting.
     */
    public void setTimestampFormat(String val) {
        if (val.equals(""))
            val = null;
        else
            new SimpleDateFormat(val);

        this.retriveDataSetParams();
        this.dataSetParams.setTimestampFormat(val);
        this.storeDataSetParams();
    }


    // common methods
    public void retriveDataSetParams()
    {
        if (this.dataSetParams != null)
            return;

        try
        {
            this.dataSetParams = ConfigurationManager.getDataSetConfigData(this.id, "ConcertSystemManager");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole cached object back. Failures are printed and rethrown unchecked.
     */
    private void storeDataSetParams()
    {
        try
        {
            ImsManager.igm.updateDataSetConfigData(this.id, this.dataSetParams, null, "mBeans");
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("can not store data set params: " + this.id, e);
        }
    }

    /**
     * Returns the cached object itself, so changes the caller makes are included in the next
     * store.
     */
    public DataSetParams getDataSetParams()
    {
        this.retriveDataSetParams();
        return this.dataSetParams;
    }

    /**
     * Replaces the cache without storing it; passing null makes the next accessor reload from
     * ConfigurationManager.
     */
    public void resetDataSetParams(DataSetParams dp)
    {
        this.dataSetParams = dp;
    }
}
