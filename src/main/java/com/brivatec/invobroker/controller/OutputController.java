package com.brivatec.invobroker.controller;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.process.ClientDataProvisionService;
import com.brivatec.invobroker.process.ClientDataSetGenerationProcess;
import com.brivatec.invobroker.process.OutputModelDataSetGenerationProcess;

/**
 * OutputController generates output data sets from the repository data and hands
 * them on to the client data provision service.
 */
public class OutputController extends Controller {

    /**
     * Set when new output data is available; cleared when runProcess handles it.
     */
    private boolean newDataAvailable = false;

    /**
     * Process to generate a source independent data set by executing the mappings for the data model
     */
    private OutputModelDataSetGenerationProcess outputModelDataSetGenerationProcess;

    /**
     * Process to generate a client dependent data set from the source independent data set
     */
    private ClientDataSetGenerationProcess clientDataSetGenerationProcess;

    /**
     * Service call to handle the dataflow after the client data set has been generated
     * by datamanglers in a pipe
     */
    private ClientDataProvisionService clientDataProvisionService;

    /**
     * Initialise the OutputController and create the model set generation process.
     *
     * @param ai AgentIF
     * @param controllerID String
     * @throws ConfigurationException
     */
    public void init(AgentIF ai, String controllerID) throws ConfigurationException {
        super.init(ai, controllerID);

        String dataSets[] = this.getDataSets();

        // dataSets must hold at least one id; element 0 is the output data set.
        String outDataSet = dataSets[0];
        // When isEmpty() is true, the output data set doubles as the integration data set.
        // Otherwise a second id must be present at index 1.
        String intDataSet = isEmpty() ? outDataSet : dataSets[1];

        log.info("Integration dataset (usually LDAP/JDBC) is " + intDataSet);
        log.info("Output dataset (various) is " + outDataSet);

        // Create the appropriate integration process instances
        this.outputModelDataSetGenerationProcess = new OutputModelDataSetGenerationProcess(ai.getId(), controllerID, intDataSet);
        // Model generation reads the integration data set, while client generation and provision
        // both use the output data set.
        this.clientDataSetGenerationProcess = new ClientDataSetGenerationProcess(ai.getId(), controllerID, outDataSet);
        this.clientDataProvisionService = new ClientDataProvisionService(ai.getId(), controllerID, outDataSet);
    }

    /**
     * Only raises the flag; the output processes run on the next runProcess call.
     */
    public void newOutputDataAvaliable() {
        this.newDataAvailable = true;
    }

    /**
     * This method invokes the output processes to generate output data
     * from data in the repository.
     */
    protected void runProcess() {
        if (this.newDataAvailable) {
            // Cleared before the work starts, so a notification arriving during the run triggers
            // another run. A failed run is not retried until new data is flagged again.
            this.newDataAvailable = false;
            long startTime = System.currentTimeMillis();
            long sourceIndependantTime = startTime;
            try {
                // The input is null, so the first step starts from repository data; each step's
                // result feeds the next one.
                Object returnObject = this.outputModelDataSetGenerationProcess.execute(null);
                sourceIndependantTime = System.currentTimeMillis();
                returnObject = this.clientDataSetGenerationProcess.execute(returnObject);
                // Now holds only the client data set generation time, e.g. finishing at 1400 after
                // starting at 1000 gives 400 ms.
                sourceIndependantTime = System.currentTimeMillis() - sourceIndependantTime;
                this.clientDataProvisionService.execute(returnObject);
                this.exception = null;
            }
            catch (Exception ex) {
                this.exception = ex;
                this.logError("OutputController.runProcess ", ex);
            }
            this.operationTimestamp = System.currentTimeMillis();
            this.agent.controllerCallback(this.controllerId, this.exception, null);
            // The first figure covers all three steps; the second is the client generation time
            // alone.
            this.controllerMO.doStats(this.operationTimestamp - startTime, sourceIndependantTime, this.exception == null);
        }
        else {
            this.log.info("new data not ready yet, nothing to do");
        }
    }
}
