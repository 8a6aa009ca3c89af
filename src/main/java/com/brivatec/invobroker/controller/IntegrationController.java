package com.brivatec.invobroker.controller;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.process.ModelUpdateProcess;
import com.brivatec.invobroker.process.ProcessIF;
import com.brivatec.log.InvobrokerLogger;

/**
 * IntegrationController is the target for all data received by IMS. It invokes the
 * processes that place the data in the central data store (repository).
 */
public class IntegrationController extends Controller {

    /**
     * modelUpdateProcess is the ProcessIF for this Controller.
     */
    private ProcessIF modelUpdateProcess;

    /**
     * A blocking queue is used by this controller for data to be asynchronously added to the
     * queue by integrateData and read from the queue by the controller thread. This protects
     * the agent thread from being blocked until the controller had managed to save the data
     * to the repository.
     */
    private BlockingQueue blockingQueue = new BlockingQueue();

    /**
     * Initialise the IntegrationController and create the model update process.
     *
     * @param ai AgentIF
     * @param controllerID String
     * @throws ConfigurationException
     */
    public void init(AgentIF ai, String controllerID) throws ConfigurationException {
        // Called first, so that getDataSetId below is read only after the superclass has taken the
        // agent and controller id.
        super.init(ai, controllerID);

        String dataset = this.getDataSetId();

        // Create the appropriate integration process instance
        this.modelUpdateProcess = new ModelUpdateProcess(ai.getId(), controllerID, dataset);
    }

    /**
     * Override the superclass integrateData method, as the integration controller needs to buffer
     * up the requests whilst waiting for the runProcess to become available. So add the data
     * into the blocking queue and let the run method dequeue the data and invoke runProcess with it.
     *
     * @param data Object
     */
    public void integrateData(Object data) {
        // This only enqueues the item. The save runs later on the controller thread in run(), so
        // any failure reaches the agent through controllerCallback and never reaches this caller.
        blockingQueue.put(data);
    }

    /**
     * Data is processed by runProcess(Object), so this method does nothing.
     */
    protected void runProcess() {
        // Do nothing
    }

    /**
     * Execute the runProcess that invokes the integration process to save the data to the repository.
     *
     * @param data Object
     */
    protected void runProcess(Object data) {
        // Null items, and calls made while busy, return at once with no callback and no stats
        // entry.
        if (data == null || isBusy(true)) return;
        //Run the controllerChain in this objects thread
        long startTime = System.currentTimeMillis();
        try {
            this.modelUpdateProcess.execute(data);
            // Cleared on success so that the callback and stats below report this run only, not an
            // earlier failure.
            this.exception = null;
        }
        catch (Exception ex) {
            // The exception is kept rather than rethrown. The agent learns of it through the
            // callback, and the stats count the run as failed.
            this.exception = ex;
            this.logError("IntegrationController.runProcess ", ex);
        }
        this.operationTimestamp = System.currentTimeMillis();
        this.agent.controllerCallback(this.controllerId, this.exception, null);
        // Elapsed time is end minus start, e.g. 1250 - 1000 = 250 ms. This controller has no
        // separate client step, so the second figure is 0.
        this.controllerMO.doStats(this.operationTimestamp - startTime, 0, this.exception == null);
        this.resetBusy();
    }

    /**
     * IntegrationController implements the run method so as to dequeue the call parameters from the
     * blocking queue and invoke runProcess(Object) for each unmarshalled data item.
     */
    public void run() {
        setLogCntxt();
        InvobrokerLogger.getCntxtLogger().info(this.controllerId +
                                               " integration controller is running and logging");
        this.log.info(this.controllerId +
                               " integration controller is running");
        while (isRunning()) {
            try {
                // Waits for the next item put by integrateData; items are handled one at a time.
                Object data = blockingQueue.get();
                this.runProcess(data);
            }
            catch (Throwable t) {
                this.log.error(this.controllerId +
                                        " integration controller run() has caught an error invoking runProcess()", t);
            }
        }
    }
}
