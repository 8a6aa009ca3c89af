/*
 * Runs as a Quartz job that takes a logger and a ProtocolOps from the job's data map and triggers
 * one read on that protocol. The map must hold entries under "log" and "protocol" before the job
 * fires, because the logger is used without a null check.
 */
package com.brivatec.invobroker.gateway.protocol;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *
 * Class used to execute gateways in a scheduled
 * manner. This class is not intended to be
 * reusable and is specific to the task of writing
 * and scheduling the gateway.
 *
 */
public class InvoScheduledRun implements Job
{
    /**
     * Both fields are overwritten from the data map on every execute call.
     */
    Logger log = null; 
    ProtocolOps protocol = null;
    
    public InvoScheduledRun()
    {
    }
    
    public void execute(JobExecutionContext context) throws JobExecutionException
    {  
            final JobDataMap dataMap = context.getJobDetail().getJobDataMap();
            
            log = (Logger) dataMap.get("log");
            log.info("Gateway is executing in a scheduled manner");
            
            protocol = (ProtocolOps) dataMap.get("protocol");
            // A missing protocol is only logged, so the job still completes normally.
            if( protocol != null)
            {
                log.debug("InvoScheduledRun has obtained a reference to the Protocol");
                try
                {
                    protocol.read();
                }
                catch( java.lang.Throwable t)
                {        
                    log.error("InvoScheduledRun has caught an error invoking read() on the protocol",
                            t);
                }
            }
            
            else
            {
                log.error("The scheduler has a null reference to the protocol, will " +
                "not carry out any checking");
            }

            log.info("Gateway scheduled processing completed");
        }
}
