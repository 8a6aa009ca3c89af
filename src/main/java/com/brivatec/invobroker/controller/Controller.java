/*
 * Runs a subclass's runProcess either repeatedly on its own polling thread or on a Quartz cron
 * schedule, and reports state, status and statistics about those runs. A subclass loads
 * configuration through getDataSetId or getDataSets after init and before start, because those
 * calls set the polling interval and schedule that start uses to pick a mode. Both the polling
 * loop and the scheduled job go through runProcessIfOk, whose busy flag stops overlapping runs and
 * whose start time lets check restart a polling thread that has run too long. keepRunning,
 * disabled and busy are read and written only under the instance lock.
 */
package com.brivatec.invobroker.controller;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.invobroker.utils.Item;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.ControllerMO;
import com.brivatec.mBeans.MoManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public abstract class Controller implements Runnable, Job {
  protected AgentIF agent;
  protected String controllerId;
  private Thread thread;
  private int pollingInterval;
  protected String schedule;
  private boolean keepRunning = false;
  protected Exception exception;
  protected Logger log;
  private Scheduler scheduler;
  private boolean disabled = false;
  private boolean busy = false;
  protected long operationTimestamp = 0;
  protected ControllerMO controllerMO;
    
  private synchronized void setDisabled(boolean b) {
    disabled = b;
  }
  
  private synchronized boolean isDisabled() {
    return(disabled);
  }
  
  protected synchronized void resetBusy() {
    busy = false;
  }

  /**
   * With set false this only reads the flag; with set true it is an atomic test-and-set that
   * returns true if a run is already active and false if the caller has just claimed the flag.
   */
  protected synchronized boolean isBusy(boolean set) {
    if (!set) return busy;
    if (busy) return true;
    busy = true;
    return false;
  }

  /**
   * Gate for every run path (polling loop, scheduled job and audit): a second caller arriving
   * mid-run logs and returns instead of running concurrently.
   */
  private void runProcessIfOk() {
    if (isBusy(true)) {
      log.info("Controller is busy");
      return;
    }
    // Marks the run start for check(); the finally block zeroes it and clears busy even when
    // runProcess throws, so a failed run never leaves the controller stuck as busy.
    startTime = System.currentTimeMillis();
    try {
      runProcess();
    } finally {
      startTime = 0;
      resetBusy();
    }
  }

  public synchronized Exception getException() {
    return(exception);
  }

  public String getId() {
    return(controllerId);
  }
  
  private synchronized void stopThread() {
    keepRunning = false;
  }
  
  private synchronized void setStarted() {
    keepRunning = true;
  }
  
  protected synchronized boolean isRunning() {
    return(keepRunning);
  }

  private boolean isScheduled() {
    return((schedule != null) && !schedule.equals(""));
  }
  
  private void sleep() {
    sleep(pollingInterval);
  }

  /**
   * On interrupt the flag is restored and the method returns early, so after stop() the run loop
   * wakes at once and sees isRunning false.
   */
  protected void sleep(long pollingInterval) {
    try {
      log.debug("Controller.sleep " + pollingInterval);  
      Thread.sleep(pollingInterval);
    } catch (InterruptedException e) {
      log.info("thread is stopping");
      Thread.currentThread().interrupt();
    }
   }  
  
  /*
   * Polling thread exection method
   */

  @Override
  public void run() {
    setLogCntxt();
    log.info("Controller is running in a polling manner");
    // The loop ends only when stop clears keepRunning; any Throwable from a run is logged so one
    // failure does not end polling.
    while(isRunning()) {
      try {
	      if (isDisabled()) {
	        log.info("Controller is disabled");
	        sleep();
	      } else {  
	        long start = System.currentTimeMillis();
	        runProcessIfOk();
	        long elapsed = System.currentTimeMillis() - start;
	        // The wait is counted from the start of the run; for example with a 60000 ms interval
	        // and a 15000 ms run it sleeps 45000 ms, and a run longer than the interval starts the
	        // next one immediately.
	        if (pollingInterval > elapsed) {
	  	        sleep(pollingInterval - elapsed);
	          }
	      }  
      } catch (Throwable t) {
        log.error("Controller run() has caught an error invoking runProcess()", t);
      }  
    }  
  }
    
  /*
   * Scheduling job execution
   */

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    setLogCntxt();
    log.info("Controller is executing in a scheduled manner");
    // A disabled controller skips the scheduled run entirely rather than waiting, unlike the
    // polling loop.
    if (isDisabled()) {
      log.info("Controller is disabled");
      return;
    }  
    // Throwables are caught and logged so none of them reaches Quartz as a job failure.
    try {
      runProcessIfOk();  
    } catch(Throwable t) {
      log.error("Controller job execute() has caught an error invoking runProcess()", t);
    }  
    log.info("Controller scheduled processing completed");
  }    

  
  /*
   * This method should be overriden by the derived class to provide functionality for controller
   */
  
  protected abstract void runProcess();

  

  /**
   * Takes the logger from the agent id and registers the management object, but loads no
   * configuration, so pollingInterval stays 0 and schedule stays null until getDataSetId or
   * getDataSets runs.
   */
  public void init(AgentIF agent, String id) throws ConfigurationException {
    this.agent = agent;
    controllerId = id;
    log = InvobrokerLogger.getExistingLogger(agent.getId());
    resetBusy();
    controllerMO = new ControllerMO(this);
    controllerMO.register();
    createTmpDir();
  }

  protected String getDataSetId() throws ConfigurationException {
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, true, "DEFAULT_IGM");
      // The configured poll interval is in seconds; for example 30 becomes 30000 ms.
      pollingInterval = configParams.getPollInterval() * 1000;
      schedule = configParams.getSchedule();
      createDataSetMOs(configParams);
      // Only the first configured data set is returned; an empty data set list makes this get(0)
      // throw.
      return((String) configParams.getDataSets().get(0));
    } catch (RepositoryLocateException e) {
      throw (new ConfigurationException(e));
    }
  }
  
  /**
   * Same loading side effects as getDataSetId, but returns every configured data set id in order.
   */
  protected String[] getDataSets() throws ConfigurationException {
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, true, "DEFAULT_IGM");
      pollingInterval = configParams.getPollInterval() * 1000;
      schedule = configParams.getSchedule();
      createDataSetMOs(configParams);
      return((String[]) configParams.getDataSets().toArray(new String[0]));
    } catch (RepositoryLocateException e) {
      throw (new ConfigurationException(e));
    }
  }
  
  private void createDataSetMOs(ControllerParams cp) throws ConfigurationException {
    // One management object is created for each configured data set id.
    for(int i=0; i<cp.getDataSets().size(); i++) {
      MoManager.instance.createDataSetMo((String) cp.getDataSets().get(i));
    }
  }

  
  public void start() throws ImsException {
    // A non-empty schedule selects cron mode; otherwise a polling thread runs only if a positive
    // poll interval has been loaded.
    if (isScheduled()) {
      scheduleJob(); 
    }
    // before a polling thread's run loop first asks isRunning()
    setStarted();
    if (!isScheduled() && !isEmpty()) {  
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public void stop() {
    // keepRunning is cleared before the interrupt so the woken polling thread leaves its loop
    // instead of running again.
    stopThread();
    if (isScheduled()) {
      stopJob();
    } else {  
      if (thread != null) {
        thread.interrupt();
        thread = null;
      }
    }    
  }
  
  private void scheduleJobOld() throws ImsException {
    try {
      System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
      System.setProperty("org.quartz.scheduler.instanceName", controllerId);
      
      String quartzPropsFilename = "../etc/imsquartz.properties";
      
      scheduler = new StdSchedulerFactory().getScheduler();
      scheduler.start();
      
      scheduler.deleteJob("imsJob","DEFAULT");
      JobDetail jobDetail = new JobDetail("imsJob","DEFAULT",ControllerJob.class);
      jobDetail.getJobDataMap().put("controller", this);
      CronTrigger trigger =  new CronTrigger("imsTrigger","DEFAULT",schedule);
      scheduler.scheduleJob(jobDetail, trigger);
    } catch (Throwable t) {
      log.error("Unable to initialise controller scheduler", t);
      throw(new ImsException("Unable to initialise imsJob scheduler, root cause is " + t.getMessage(), t));
    }
  }

  
  /**
   * Full name made of the agent id and controller id, e.g. "a1/c2"; it is used as both the Quartz
   * job name and the trigger name.
   */
  public String getFdn() {
    return(agent.getId() + "/" + controllerId);
  }
  
  private void scheduleJob() throws ImsException {
    try {
      //NOTE: jobId and triggerId are the same.
      String jobId = getFdn(); 
                  
      // Any existing job with this name is removed first, because Quartz refuses to schedule a job
      // whose name is already registered, as happens when a controller is started again.
      JobScheduler.getInstance().deleteJob(jobId,"DEFAULT");
      JobDetail jobDetail = new JobDetail(jobId,"DEFAULT", ControllerJob.class);
      // ControllerJob reads this entry to find the controller to call.
      jobDetail.getJobDataMap().put("controller", this);
      String triggerId = jobId;
      CronTrigger trigger =  new CronTrigger(triggerId,"DEFAULT",schedule);
      JobScheduler.getInstance().scheduleJob(jobDetail, trigger);
    } catch (Throwable t) {
      // Any failure, including an invalid cron expression, is logged and rethrown as ImsException.
      log.error("Unable to initialise controller scheduler", t);
      throw(new ImsException("Unable to initialise imsJob scheduler, root cause is " + t.getMessage(), t));
    }      
  }
    
  private void stopJob() {
    try {
      // Failures here are only logged, so stop() always completes.
      JobScheduler.getInstance().deleteJob(getFdn(), "DEFAULT");
    } catch (Throwable t) {
      log.error("Unable to shutdown imsJob scheduler", t);
    }
  }
  
  public void disable() {
    setDisabled(true);
  }
  
  public void enable() {
    setDisabled(false);
  }
  
  /**
   * Runs once on the caller's thread; it obeys the busy guard but not the disabled flag.
   */
  public void audit() {
    setLogCntxt();
    runProcessIfOk();
  }
  
  public State getState() {
    // Checks run in priority order, so a stopped controller reports DOWN even if disabled, and a
    // running busy one reports BUSY even if disabled.
    if (!isRunning()) return(State.DOWN);
    if (isBusy(false)) return(State.BUSY);
    if (isDisabled()) return(State.DISABLED);
    return(State.UP);
  }
  
  
  /**
   * Uses the same lookup with false instead of true; a failed lookup is logged and gives an empty
   * array.
   */
  protected String[] getCashedDataSets() {
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, false, "DEFAULT_IGM");
      return((String[]) configParams.getDataSets().toArray(new String[0]));
    } catch (RepositoryLocateException e) {
      log.error("getCashedDataSets", e);
      return(new String[0]);
    }
  }


  
  
  public ArrayList getOverviewNoStatus() {
    ArrayList data = new ArrayList();
    // The state is at index 0 and the data set ids follow it.
    data.add(0, getState());
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, false, "DEFAULT_IGM");
      data.addAll(configParams.getDataSets());
    } catch (RepositoryLocateException e) {
      log.error("getData", e);
    }
    return(data);
  }

  
  protected void setLogCntxt() {
    InvobrokerLogger.setLogCntxt(agent.getId() + "/" + controllerId);
  }
  
  public String getOperationalStatus() {
    // Zero means no run has finished yet; otherwise the text is "completed" or "failed", chosen by
    // whether the last run left an exception, followed by the end time of that run.
    if (operationTimestamp == 0) return("scheduled");
    DateFormat shortTime = new SimpleDateFormat("HH:mm:ss dd/MM");
    return((exception == null ? "completed " : "failed ") + shortTime.format(new Date(operationTimestamp))); 
  }
  
  public ArrayList getOverview() {
    ArrayList data = new ArrayList();
    data.add(0, getState());
    data.add(1, getOperationalStatus());
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, false, "DEFAULT_IGM");
      Enumeration e = configParams.getDataSets().elements();
      while (e.hasMoreElements()) {
        String dsId = (String) e.nextElement();
        String dsUri = ConfigurationManager.getDataSetConfigData(dsId, "DEFAULT_IGM").getDataSetUriString();
        // host part of the data set uri, from '@' up to the port or path
        int pos = dsUri.indexOf('@');
        // Worked example: uri "u@h:99/d" gives pos at '@' and pos2 at ':', so the entry is dsId +
        // "@h"; "u@h/d" falls back to '/', giving the same entry; a uri with no '@', or no ':' or
        // '/' after it, gives dsId + "@-".
        if (pos == -1) {
          data.add(dsId + "@" + "-");
        } else {  
          int pos2 = dsUri.indexOf(':',pos);
          if (pos2 == -1) {
            pos2 = dsUri.indexOf('/',pos);
            if (pos2 == -1) {
              data.add(dsId + "@" + "-");
            } else {  
              data.add(dsId + dsUri.substring(pos,pos2));
            }  
          } else {  
            data.add(dsId + dsUri.substring(pos,pos2));
          }  
        }  
      }  
    } catch (RepositoryLocateException e) {
      log.error("getData", e);
    }  
    return(data);
  }
  
  /**
   * True until configuration sets a positive poll interval, and also when the interval is 0, so
   * start creates no polling thread in either case.
   */
  public boolean isEmpty() {
    return(pollingInterval <= 0);
  }
 
  /**
   * Timing entries come from the management object, the transformation figures appear only when it
   * tracks them, and one Item per configured data set follows.
   */
  public ArrayList getStats() {
    ArrayList stats = new ArrayList();
    stats.add(new NameValuePair("State", getState().toString()));
    stats.add(new NameValuePair("Status", getOperationalStatus()));
    stats.add(new NameValuePair("Processed Jobs", Long.toString(controllerMO.getProcessedJobs())));
    stats.add(new NameValuePair("Processing Time", controllerMO.getProcessingTime()));
    stats.add(new NameValuePair("Mean Processing Time", controllerMO.getMeanProcessingTime()));
    if (controllerMO.isTransformTime()) {
      stats.add(new NameValuePair("Data Transformation Time", controllerMO.getTransformTime()));
      stats.add(new NameValuePair("Mean Transformation Time", controllerMO.getMeanTransformTime()));
    }  
    
    try {
      ControllerParams configParams = ConfigurationManager.getControllerConfigData(controllerId, false, "DEFAULT_IGM");
      Enumeration e = configParams.getDataSets().elements();
      while (e.hasMoreElements()) {
        String dsId = (String) e.nextElement();
        stats.add(new Item(dsId, MoManager.instance.getDataSetStats(dsId)));
      }    
    } catch (RepositoryLocateException e) {
      log.error("Controller.getStats", e);
    }
    
    return(stats);
  }
  
  /**
   * Throws unless a subclass overrides it.
   */
  public void integrateData(Object data) {
    throw(new UnsupportedOperationException());
  }
 
  public void newOutputDataAvaliable() {
    throw(new UnsupportedOperationException());
  }
  
  public void shutdown() {
    log.info("Controller.shutdown()  id: "+controllerId);
  }

  /**
   * The full stack trace is logged only when debug is enabled; otherwise only the message and the
   * exception's toString are logged.
   */
  protected void logError(String message, Exception e) {
    if (log.isDebugEnabled())
      log.error(message, e);
    else
      log.error(message + " " + e.toString());
  }
  
  public void sync() {
    throw(new UnsupportedOperationException());
  }

  /**
   * creating the controller specific tmp dir
   */
  private void createTmpDir() {
    // The path is relative to the process working directory; a failure to create it is only
    // logged, and init continues.
    final File tmpCtrlDir = new File("../tmp/" + agent.getId() + "/" + controllerId);
    if (tmpCtrlDir.exists()) {
      log.debug("Tmp controller dir " + tmpCtrlDir.getPath() + " exists.");
      return;
    }
    log.debug("Tmp controller dir " + tmpCtrlDir + " does not exist -> create");
    final boolean dirsCreated = tmpCtrlDir.mkdirs();
    if(dirsCreated) {
      log.debug("Created the tmp controller dir:" + tmpCtrlDir.getPath());
    } else {
      log.error("Could not create the tmp controller dir: " + tmpCtrlDir.getPath());
    }
  } 
  
  /**
   * Volatile because the worker thread writes it while check() reads it from another thread; 0
   * means no run is in progress.
   */
  private volatile long startTime = 0;
  /**
   * A value of 0 turns off the stuck-run check.
   */
  private long maxRunningTime = ImsManager.SYS_CHECK_INTERVAL;


  /**
   * Applies only to polling-thread controllers; returns false only when a run has exceeded
   * maxRunningTime and the old thread survives the restart attempt, and returns true in every
   * other case.
   */
  public boolean check() throws Exception {
    Logger sysLog = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
    if (thread != null) {
      sysLog.debug("Check " + agent.getId() + "/" + getId() + " thread state " + thread.getState() + " startTime " + startTime + " runningTime " + (startTime == 0 ? 0 : (System.currentTimeMillis() - startTime)) + " maxRunningTime " + maxRunningTime);
      if (maxRunningTime != 0 && startTime != 0 && (System.currentTimeMillis() - startTime > maxRunningTime)) {
        sysLog.error(agent.getId() + "/" + getId() + " thread inactive for too long, restart ... ");
        // The thread is kept in a local variable because stop() sets the field to null.
        Thread t = thread;
        stop();
        // At most five rounds of a 3-second join followed by an interrupt, so the wait is about 15
        // seconds at most.
        for (int i=0; i<5; i++) {
          t.join(3000);
          if (!t.isAlive()) break;
          t.interrupt();
        }  
        if (t.isAlive()) {
          sysLog.error("Controller check, thread is still alive, removing controller instance ...");
          return(false);
        }  
        // Clears the old run's start time so the restarted thread is not judged stuck at once;
        // start() then creates a new polling thread.
        startTime = 0;
        start();
        return(true);
      }
    }
    return(true);
  }
  
  /**
   * Lets a subclass reset the running-time clock that check() measures.
   */
  protected void setStartTime() {
    startTime = System.currentTimeMillis();
  }
  
 
}
