package com.brivatec.invobroker.networkConfiguration.atoll;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

/**
 * Integration side of the atoll agent. integrateData() only queues items; the controller thread in
 * run() takes and processes them one at a time.
 */
public class IntegrationController extends Controller
{
    //private member variables
    private BlockingQueue blockingQueue = new BlockingQueue();
    private String dataSetId;

    //public methods
    @Override
    public void init(AgentIF agent,String controllerId) throws ConfigurationException
    {
        super.init(agent,controllerId);
        dataSetId = getDataSetId();
    }
    
    @Override
    public void integrateData(Object data)
    {
        // Only enqueues the item. Loading happens later on the run() thread.
        blockingQueue.put(data);
    }
    /**
     * Not used; queued data is processed by runProcess(Object)
     */
    @Override
    protected void runProcess()
    {
    }

    protected void runProcess(Object data)
    {
        // When busy or given null, the item is dropped, not requeued.
        if (data == null || isBusy(true))
        {
            return;
        }
        long start = System.currentTimeMillis();
        long duration =0;
        exception = null;
        try
        {
            // The item must be a data set id String. Any other type throws ClassCastException,
            // which is caught below and reported as this run's exception.
            String inDataSetId = (String)data;
            //only run atoll config loader for non inter system datasets 
            if (isNotInterSys())
            {
                // The atoll database loader is built with this controller's data set URI and run
                // with the incoming data set's URI. Either may be null if its configuration lookup
                // failed.
                new AtollConfigLoader(getDbUri(dataSetId)).run(getDbUri(inDataSetId));
            }
            // Topology build and report groups run for every data set, inter-system ones included.
            getAgent().buildTopology();
            getAgent().executeAgentReportGroups();
        }
        catch(Exception e)
        {
            exception = e;
            logError("NC Atoll IntegrationController.runProcess ",e);
        }

        System.gc();

        operationTimestamp = System.currentTimeMillis();
        // This controller reports a null data set id to the agent, unlike the input controller.
        agent.controllerCallback(controllerId,exception,null);

        // Measured from start to the callback, e.g. start 1000 and end 4500 give 3500 ms.
        duration=operationTimestamp - start;

        //update the number of stats in mo
        controllerMO.doStats(duration,0L,(exception==null));
        InvobrokerLogger.stat("data integrated in " + duration + " milliseconds," + " ("+controllerMO.getProcessingTime()+" h.m.s.ms)");

        resetBusy();

    }
    
    public Agent getAgent()
    {
        return (Agent)agent;
    }

    /**
     * Overridden run method that waits on the blocking queue for data to be integrated
     */
    @Override
    public void run()
    {
        setLogCntxt();
        InvobrokerLogger.getCntxtLogger().info(controllerId + " integration controller is running and logging");
        log.info(controllerId + " integration controller is running");

        while(isRunning())
        {
            try
            {
                // Takes the next queued item.
                Object data = blockingQueue.get();
                // A Throwable from one item is logged and the loop goes on, so one bad item does
                // not stop the thread.
                runProcess(data);
            }
            catch(Throwable t)
            {
                //log an Throwable thrown by runProcess(), and recover
                log.error(controllerId + " integration controller run() has caught an error invoking runProcess()",t);
            }
        }
    }
    
    /**
     * Used to notify controller thread that it is being shutdown and should exit
     */
    @Override
    public void shutdown()
    {
        log.info("networkConfiguration.IntegrationController.shutdown() invoked");
        super.shutdown();
        // The base shutdown runs first, then stop().
        stop();
    }

    /**
     * Run Report Groups when invoked by audit
     */
    @Override
    public void audit()
    {
        System.out.println("NC IntegrationControler.audit() is called.");
        try
        {
            // An audit only re-runs the report groups. There is no load and no topology rebuild.
            getAgent().executeAgentReportGroups();
        }
        catch (Exception e)
        {
            System.out.println("NC IntegrationControler.audit() " + e);
            e.printStackTrace();
        }
    }
    
    //private member methods
    private boolean isNotInterSys()
    {
        //return an 'if not' 'if ne' 'if other than' comparison
        return (dataSetId.toLowerCase().contains("intersystem") ? false : true);
    }
    
    private boolean isNotInterSysTest()
    {
        return true;
    }

    private boolean isNewAtollTest()
    {
        return true;
    }

    /**
     * Returns null when the configuration lookup fails. The error is only logged.
     */
    private String getDbUri(String dataSetId)
    {
        String uri = null;
        try
        {
            uri = ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString();
        }
        catch (Exception e)
        {
           log.error("getDbUri " + e,e);
        }
        return uri;
    }
}
