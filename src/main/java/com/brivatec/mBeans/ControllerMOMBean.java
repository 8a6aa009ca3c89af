/*
 * Management interface implemented by ControllerMO: read-only status and processing statistics,
 * read-write data sets, polling interval and schedule, and enable, disable, audit and sync
 * operations.
 */
package com.brivatec.mBeans;

public interface ControllerMOMBean {
    public String getState();
    public String getOperationalStatus();

    public String getDataSets();
    public void setDataSets(String datasets);

    public String getProcessingTime();
    public String getMeanProcessingTime();
    public long getProcessedJobs();

    public void setPollingInterval(int pollInt);
    public int getPollingInterval();

    public void setSchedule(String schedule);
    public String getSchedule();

    public void enable();
    public void disable();
    public void audit();
    public void sync();
}
