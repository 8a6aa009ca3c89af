/*
 * Quartz job that takes the controller stored under "controller" in its job data map and runs that
 * controller's execute method.
 */
package com.brivatec.invobroker.controller;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *  Implementing the Quartz Job
 *
*/
public class ControllerJob implements Job {
    
  public ControllerJob() {
  }  
  
  public void execute(JobExecutionContext context) throws JobExecutionException {
    JobDataMap dataMap = context.getJobDetail().getJobDataMap();
    Controller ctrl = (Controller) dataMap.get("controller");
    // Null is passed as the context because Controller.execute does not use it.
    ctrl.execute(null);
  }

}
