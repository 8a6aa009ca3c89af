/*
 * Builds one Quartz scheduler on first request from a properties path relative to the working
 * directory, starts it, and returns that instance until shutdown clears it; both methods lock the
 * class, so creation and teardown never overlap.
 */
package com.brivatec.invobroker.controller;

import com.brivatec.log.InvobrokerLogger;

import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Holds the shared Quartz scheduler, created and started on first use.
 */
public class JobScheduler  {
    private static Scheduler scheduler = null;
    
    public static synchronized Scheduler getInstance() {
        if (scheduler == null) 
        try {
            String quartzPropsFilename = "../etc/imsquartz.properties";
            SchedulerFactory schedFact = new StdSchedulerFactory(quartzPropsFilename);
            scheduler = schedFact.getScheduler();
            scheduler.start();
        } catch (Exception e){
            InvobrokerLogger.getDefaultLogger().error ("JobScheduler.getInstance ", e );            
        }
        // When the factory cannot build a scheduler this stays null and the next call tries again.
        return scheduler;
    }
            
    public static synchronized void shutdown() {
        if (scheduler != null) 
        try {
            scheduler.shutdown();
         } catch (Exception e){
            InvobrokerLogger.getDefaultLogger().error ("JobScheduler.shutdown ", e );            
        }
        // Cleared even if shutdown threw, so the next getInstance builds a fresh scheduler.
        scheduler = null;
    }

}
