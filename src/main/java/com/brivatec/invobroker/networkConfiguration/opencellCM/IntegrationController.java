package com.brivatec.invobroker.networkConfiguration.opencellCM;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

/**
 * <p>Title: IntegrationController.java</p>
 * <p>Description: OpenCellCM specific version of networkConfiguration.IntegrationController</p>
 */
public class IntegrationController extends Controller {
    
  /** The buffer where the controller data is stored before
   * actual integration. */
  private BlockingQueue blockingQueue = new BlockingQueue();
  /** The data set to read data from */
  private String dataSetId;

  /**
   * The Constructor.
   */
  public IntegrationController() {
    System.out.println("OpenCellCM IntegrationController created");
    }

  /**
   * Controller initialization.
   * Stores the Controller internal data.
   *
   * @param agent Agent reference
   * @param controllerId Controller identifier
   * @throws ConfigurationException Thrown if the configuration fails.
   */
  public void init(AgentIF agent, String controllerId)
      throws ConfigurationException {
    super.init(agent, controllerId);
    dataSetId = getDataSetId();
  }

  @Override
  public void integrateData(Object data) {
    // Only queues the data; run() takes it off the queue on the controller thread and processes it
    // there.
    blockingQueue.put(data);
    }
  
/**
 * Integration without data is disabled by emptying this method;
 * runProcess(Object) loads the OpenCellCM data
 * and also invokes buildTopology()
 * and executeAgentReportGroups()
 */
  protected void runProcess() { }

    /**
     * data is the input file path. The request is dropped, not re-queued, when isBusy(true)
     * returns true or data is null.
     */
    protected void runProcess(Object data) {
        System.out.println("OpenCell Integration Controller runProcess() triggered!!");
        if (data == null || isBusy(true)) return;
        long start = System.currentTimeMillis(), duration = 0;
        exception = null;
        try {
            String inputFileName = (String)data;
            new CmConfigLoader(getDbUri()).run(inputFileName);
            // Topology and report groups run only if the load throws nothing.
            getAgent().buildTopology();
            getAgent().executeAgentReportGroups();
        } catch (Exception e) { exception = e; logError("OpenCellCM IntegrationController.runProcess ", e); }
        System.gc();     
        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, exception, null);
        duration = operationTimestamp - start;
        controllerMO.doStats(duration, 0L, exception == null);
        InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" 
            + controllerMO.getProcessingTime() + " h.m.s.ms)");       
        resetBusy();                  
    }

  /**
   * Gets the agent reference.
   *
   * @return The agent reference.
   */
  public Agent getAgent() {
    // The agent must be the opencellCM Agent, or this cast throws.
    return (Agent) agent;
  }
  
  /**
   * Run the blocking queue runner.
   */
  public void run() {
    setLogCntxt();
    InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
    log.info(controllerId + " integration controller is running");
    // Catching Throwable keeps the queue loop alive after any failed run.
    while (isRunning()) {
        try {
            Object data = blockingQueue.get();
            runProcess(data);
        } catch (Throwable t) {
            log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
            }
      }     
    }

  /**
   * Shuts down the integration controller thread. */
  public void shutdown() {
    log.info("networkConfiguration.IntegrationController.shutdown() invoked");
    /* Stops receiving data */
    super.shutdown();
    /* Shuts down the thread */
    stop();
  }
  
  /**
   * @return True if the component is not the IntersystemDataSet.
   */
  private boolean isNotInterSys() {
    // Case-insensitive substring match. dataSetId is set in init().
    return !dataSetId.toLowerCase().contains("intersystem");
    }
  
  private String getDbUri() {
    // Returns null if the data set configuration can't be read.
    try { return ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
      } catch (Exception e) { log.error("getDbUri " + e, e); }
      return null;
      }
  }
