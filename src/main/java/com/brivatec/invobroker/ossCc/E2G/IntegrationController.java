/*
 * Runs one load per call: the data object is taken as an input file path, Oss2gCcLoader parses it
 * into the database, and the outcome is reported to the agent, recorded in stats and logged before
 * the busy flag is released.
 */
package com.brivatec.invobroker.ossCc.E2G;

import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends com.brivatec.invobroker.networkConfiguration.E2G.IntegrationController {

    public IntegrationController() {
        super();
    }

    @Override
    protected void runProcess(Object data) {
        if (data == null || isBusy(true)) {
            return;
        }
        long opStartTime = System.currentTimeMillis();
        long duration = 0;
        exception = null;
        try {
            // A non-String data object throws ClassCastException here, which is caught and
            // reported like any failed load.
            String inFileName = (String) data;
            new Oss2gCcLoader(getDbUri()).run(inFileName);
        } catch (Exception ex) {
            exception = ex;
            logError("OssCc E2G IntegrationController.runProcess ", ex);
        }
        System.gc();
        operationTimestamp = System.currentTimeMillis();
        agent.controllerCallback(controllerId, exception, null);
        duration = operationTimestamp - opStartTime;
        controllerMO.doStats(duration, 0, exception == null);
        InvobrokerLogger.stat("data integrated in " + duration + " milliseconds, (" + controllerMO.getProcessingTime() + " h.m.s.ms)");
        resetBusy();
    }

    @Override
    public void audit() {
    }
}
