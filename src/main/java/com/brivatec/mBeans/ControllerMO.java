/*
 * JMX managed object for one controller that combines live status, stored configuration and
 * in-memory job statistics. Configuration attributes re-read the ControllerParams for the
 * controller id from ImsManager.igm, and setters write the modified copy back tagged with
 * "mBeans". Getters return "error" or -1 on failure, while setters rethrow unchecked. doStats is
 * called per job and updates counters that the time getters format as hh:mm:ss.mmm, reporting "na"
 * until a successful job has been counted.
 */
package com.brivatec.mBeans;

import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.imsManager.ImsManager;

import java.util.StringTokenizer;
import java.util.Vector;

public class ControllerMO implements ControllerMOMBean {

    public ControllerMO(Controller controller) {
        this.controller = controller;
    }

    public String getState() {
        return controller.getState().toString();
    }

    public String getOperationalStatus() {
        return controller.getOperationalStatus();
    }

    public String getDataSets() {
        try {
	    ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
            StringBuffer ds = new StringBuffer();
            // Joins data sets with ';' placed before every entry but the first, so [a, b] gives
            // "a;b" and an empty list gives the empty string.
            for (int i = 0; i<cp.getDataSets().size(); i++) {
                if (i != 0)
                    ds.append(';');
                ds.append(cp.getDataSets().get(i));                    
            }
            return ds.toString();
        } catch (Exception e) {
            return "error";
        }
    }

    public void setDataSets(String datasets) {
        // Empty tokens are skipped, so "a;;b" stores [a, b] and an empty string stores an empty
        // list, replacing the previous data sets.
        StringTokenizer st = new StringTokenizer(datasets,";");
        Vector ds = new Vector();
        while (st.hasMoreTokens()) 
            ds.add(st.nextToken());

        try {
            ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
            cp.setDataSets(ds);
            ImsManager.igm.updateControllerConfigData(controller.getId(),cp,"","mBeans");
        } catch(Exception e) {
            throw new RuntimeException("can not update controller datasets: " + e.getMessage(), e);
        }
    }

    public void enable() {                             
        controller.enable();
    }    
	
    public void disable() {
	controller.disable();
    }


    public void audit() {
      controller.audit();
    }

    
    public void register() throws ConfigurationException {
        String beanId="Controller " + controller.getId();
        try { 
   	     if (IgmMBeanManager.isRegisteredMBean(beanId, IgmMBeanManager.InstrumentType.CONTROLLER))
                IgmMBeanManager.unregisterMBean(beanId, IgmMBeanManager.InstrumentType.CONTROLLER);
            
            IgmMBeanManager.registerMBean(beanId, IgmMBeanManager.InstrumentType.CONTROLLER, this);		
        } catch (Exception e) {
            throw new ConfigurationException("can not register ControllerMOMBean: " + e.getMessage(),e);
        }
    }

    public void setPollingInterval(int pollInt) {
        try {
            ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
  	    cp.setPollInterval(pollInt);
            ImsManager.igm.updateControllerConfigData(controller.getId(), cp, "", "mBeans");
        } catch (Exception e) {
            throw new RuntimeException("can not update controller polling interval: " + e.getMessage(), e);
        }
    }


    public int getPollingInterval() {
        try {
  	    ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
            return cp.getPollInterval();
        } catch (Exception e) {
            // -1 marks a failed lookup, since this int attribute cannot return "error".
            return -1;
        }
    }

    public void setSchedule(String schedule) {
        try {
            ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
            cp.setSchedule(schedule);
            ImsManager.igm.updateControllerConfigData(controller.getId(), cp, "", "mBeans");
        } catch(Exception e) {
            throw new RuntimeException("can not update controller schedule: " + e.getMessage(), e);
        }
    }

    public String getSchedule() {
        try {
  	    ControllerParams cp = ImsManager.igm.retrieveControllerConfigData(controller.getId());
            return cp.getSchedule();
        } catch (Exception e) {
            return "error";
        }

    }

    public String getProcessingTime() {
        // Gated on successful jobs, but the value shown is the latest time passed to doStats,
        // which is also set by failed jobs.
        if (processedJobs == 0)
            return "na"; 
        return calcElapsedTime(processingTime);
    }


    public String getMeanProcessingTime() {
        if (processedJobs == 0)
            return "na";
        // Integer division truncates to whole milliseconds: three jobs totalling 1000 ms give 333,
        // shown as 00:00:00.333.
        return calcElapsedTime((int)(accumProcessingTime/processedJobs));
    }


    public long getProcessedJobs() {
        return processedJobs;
    }


    public void doStatsOld(long startTime, long endTime) {
        processedJobs++;
        processingTime = (int)(endTime - startTime);
        accumProcessingTime += processingTime;
    }

      public void doStats(long processTime,  long transformTime, boolean successful) {
        // Set before the success check, so every call updates the latest time; only successful
        // calls add to the count and the totals.
        processingTime = (int)processTime;

        if (successful)	{          
          processedJobs++;
          accumProcessingTime += processingTime;

          // A transform time not below the processing time is stored as 0: process 800 with
          // transform 300 stores 300, process 500 with transform 800 stores 0.
          this.transformTime = processTime <= transformTime ? 0 : (int)transformTime;
          accumTransformTime +=this.transformTime;
        }
        else
          failedJobs++;
    }

    // formats a duration in milliseconds as hh:mm:ss.mmm
    private String calcElapsedTime(int time) {
        // For 3723456 ms this gives 3723 s and 456 ms; 1 hour leaves 123 s, that is 2 minutes and
        // 3 s, so the result is "01:02:03.456". Hours are not wrapped, so 100 hours or more print
        // three digits.
        int timeInSeconds = time/1000;
        int miliseconds = time - timeInSeconds * 1000;
        int hours = timeInSeconds/3600;
        timeInSeconds -= hours * 3600;
        int minutes = timeInSeconds/60;
        timeInSeconds -= minutes * 60;
        int seconds = timeInSeconds;
        return ((hours<10)?"0":"") + hours + ":" + ((minutes<10)?"0":"") + minutes + ":" + ((seconds<10) ? "0":"") + seconds + "." + ((miliseconds<100)?"0":"") + ((miliseconds<10)?"0":"") + miliseconds;
    }

    public String getTransformTime() {
        if (processedJobs == 0)
            return "na"; 
        return calcElapsedTime(transformTime);
    }


    public String getMeanTransformTime() {
      if (processedJobs == 0)
        return "na";
      return calcElapsedTime((int)(accumTransformTime / processedJobs));
    }

    public boolean isTransformTime() {
      // True before any job and whenever some transform time has accumulated; false once
      // successful jobs have all recorded zero transform time.
      return (accumTransformTime !=0 || processedJobs==0);
    }

    public void sync() {
        controller.sync();
    }

    private Controller controller;

    /**
     * Counts only successful jobs and is the divisor for both means.
     */
    private int processedJobs = 0;
    private int failedJobs = 0;
    private int processingTime = 0;
    private long accumProcessingTime = 0;

    private int transformTime=0;
    private long accumTransformTime=0;
}
