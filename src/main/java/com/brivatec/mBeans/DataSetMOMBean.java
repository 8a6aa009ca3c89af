/*
 * Declares what a JMX agent exposes for a data set: URI, schema file and tuning settings that can
 * be read and written, and formatted statistics that can only be read. Under standard MBean rules
 * only members listed here are managed, so other public methods of the implementing class, such as
 * setStats, stay outside the management interface.
 */
package com.brivatec.mBeans;

public interface DataSetMOMBean
{
    public String getDataSetUri();
    public void setDataSetUri(String dsUri);

    public String getDataSetSchemaFile();
    public void setDataSetSchemaFile(String schemaFile);

    public String getSize();
    public String getAverageSize();

    public String getProcessingTime();
    public String getAverageTime();

    public int getProcessedJobs();

    public String getObjectCount();
    public String getAverageObjectCount();

    /**
     * Integer setters take -1 to clear a value, so the getters can return null.
     */
    public Integer getNumRetryAttempts();
    public void setNumRetryAttempts(Integer val);

    public Integer getRetryAttemptInterval();
    public void setRetryAttemptInterval(Integer val);
    
    public Integer getNumRemoteFileSizeChecks();
    public void setNumRemoteFileSizeChecks(Integer val);

    public Integer getRemoteFileSizeCheckInterval();
    public void setRemoteFileSizeCheckInterval(Integer val);
    
    public Integer getNumUncompressedFilesToKeep();
    public void setNumUncompressedFilesToKeep(Integer val);
    
    public Integer getNumZippedFilesToKeep();
    public void setNumZippedFilesToKeep(Integer val);
    
    public String getDeleteRemoteFileAfterDownload();
    public void setDeleteRemoteFileAfterDownload(String val);
    
    public String getSuppressFileNotFoundAlarm();
    public void setSuppressFileNotFoundAlarm(String val);
    
    public String getTimestampFormat();
    public void setTimestampFormat(String val);
}
