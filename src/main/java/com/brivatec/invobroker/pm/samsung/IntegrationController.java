package com.brivatec.invobroker.pm.samsung;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

import java.util.Arrays;

public class IntegrationController extends Controller
{
	/**
	 * Decouples integrateData() callers from the thread in run() that processes the data.
	 */
	private BlockingQueue  blockingQueue  = new BlockingQueue() ;
    private String dataSetId ;
    private StateLoader sl ;

    @Override
    public void init(AgentIF agent, String controllerId) throws ConfigurationException
    {
        super.init(agent, controllerId) ;
        dataSetId = getDataSetId() ;        
    }
    
    /* implementation of abstract method in Controller
     * 	 Queues the data; it is processed by runProcess(Object) in this controller's thread.
     */
    @Override
    public void integrateData(Object data){ blockingQueue.put(data);} 
    
    /* implementation of abstract method in Controller
     * 	This method not used by this type of controller
     */
    @Override
    protected void runProcess() {}
    
    public void runProcess(Object xmlFile)
    {
        // Data arriving while isBusy(true) returns true is dropped, not re-queued. resetBusy()
        // runs only on the path that passed this check.
        if(xmlFile!=null && !isBusy(true))
        {
            long start = System.currentTimeMillis() ;
            long duration = 0 ;
            try
            { 
                // hard-wired for localhost socket
                String pref = "lftp://localhost" ;
                // The loader is created once and reused. If creation fails, it is retried on the
                // next file set.
                if(sl==null)
                {
                    sl = new StateLoader(getDbUri().substring(pref.length())) ;
                }
                if(xmlFile instanceof String) // a trigger (BizMaps): its data set names the folder of logs
                {
                    System.out.println("Samsung IntegrationControler.runProcess() "+xmlFile) ;
                    sl.run(getDbUri((String)xmlFile).substring(pref.length())) ;
                }
                else
                {
                    String inputFileNames[] = (String[])xmlFile ;
                    System.out.println("Samsung IntegrationControler.runProcess() "+Arrays.toString(inputFileNames)) ;
                    sl.run(inputFileNames) ;
                }
                exception = null ; // since no exception
            }
            catch(Exception e) // save last exception
            {
                exception = e ;
                logError("Samsung IntegrationController.runProcess ", e) ;
            }
            operationTimestamp = System.currentTimeMillis() ; // record operation completion time 
            // No data is passed on, since this controller is the last to handle the files.
            agent.controllerCallback(controllerId, exception, null) ;  
            // record processing stats
            duration = operationTimestamp - start ;
        	controllerMO.doStats(duration, 0L, (exception==null)) ;
        	InvobrokerLogger.stat("data integrated in "+duration+" milliseconds, ("+
                              controllerMO.getProcessingTime()+" h.m.s.ms)");  
            resetBusy() ;            
        }
    }
    
    public Agent getAgent(){return (Agent)agent;}
    
    public void run()
    {
        setLogCntxt();
        InvobrokerLogger.getCntxtLogger().
        		info(controllerId+" integration controller is running and logging");
        log.info(controllerId+" integration controller is running"); 
        Object data ;
        while(isRunning())
        {
            // Throwable is caught so that one bad item does not end the controller thread.
            try
            {
            	data =blockingQueue.get() ;
            	runProcess(data);           	
            }
            catch(Throwable t)
            {
                // Log the error but continue running
                log.error(controllerId+" integration controller run() has caught an error invoking " +
                          "runProcess()",t); 
            }
        } 
    }
    
    // overrides Controller.shutdown() 
    public void shutdown()
    {
        log.info("samsung.IntegrationController.shutdown() invoked") ;
        super.shutdown() ;
        stop() ;
    }
    
    /** Get the dataSetConfigData uri string for the dataSet of this controller
     * @return the uri string for the database.
     */
    public String getDbUri(){return getDbUri(dataSetId);}
    
    /** Get the dataSetConfigData uri string for the database
     * @param dataSetId identifies the dataset. 
     * @return the uri string for the database.
     */
    public String getDbUri(String dataSetId)
    {
        // Returns null when the config lookup fails; the error is logged.
        try
        {
            return  ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetUriString(); 
        }
        catch(Exception e)
        {
            log.error("getDbUri "+e, e) ;
        }
        return null ;
    }

    /** Get the dataSetConfigData schema file for the dataSet of this controller
     * @return the schema file name for the dataSet uri.
     */
    public String getDsSchema(){return getDsSchema(this.dataSetId) ;}
    
    /** Get the dataSetConfigData schema file for the given dataSet
     * @param dataSetId identifies the dataset.
     * @return the schema file name for the dataSet uri.
     */
    public String getDsSchema(String dataSetId)
    {
        try
        {
            return  ConfigurationManager.getDataSetConfigData(dataSetId, log.getName()).getDataSetSchemaFile();
        }
        catch(Exception e)
        {
            log.error("getDsSchema "+e, e) ;
        }       
        return null ;
    }
    
  
}
