/*
 * Runs one XML report load per call: the data object is taken as a file path, Oss3gCcLoader loads
 * it into the database, and the outcome goes to the agent callback, the stats and the log before
 * the busy flag is released.
 */
package com.brivatec.invobroker.ossCc.E3G;

import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends com.brivatec.invobroker.networkConfiguration.E2G.IntegrationController {

    public IntegrationController() {
        super();
    }

    @Override
    protected void runProcess(Object data) {
        // Null data or a busy controller returns at once; past this check, resetBusy is reached
        // whether the load succeeds or throws an Exception.
        if (data == null || isBusy(true)) {
            return;
        }
        long opStartTime = System.currentTimeMillis();
        long duration = 0;
        exception = null;
        try {
            String inFileName = (String) data;
            new Oss3gCcLoader(getDbUri()).run(inFileName);
        } catch (Exception ex) {
            exception = ex;
            logError("OssCc E3G IntegrationController.runProcess ", ex);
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
