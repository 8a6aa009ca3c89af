/*
 * Controller whose runs acquire data for one data set and pass the result to model update
 * generation, then report the outcome to the agent and to the statistics object.
 */
package com.brivatec.invobroker.controller;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.process.ExternalDataSetAcquisitionProcess;
import com.brivatec.invobroker.process.ModelUpdateGenerationProcess;
import com.brivatec.invobroker.process.ProcessIF;

public class InputController extends Controller {

  private ProcessIF acquisitionProcess;
  private ProcessIF modelUpdateGenerationProcess;
    
  
  
  @Override
  public void init(AgentIF agent, String controllerId) throws ConfigurationException {
    super.init(agent, controllerId);
    String dataSetId = getDataSetId();
    acquisitionProcess = new ExternalDataSetAcquisitionProcess(agent.getId(), controllerId, dataSetId);
    modelUpdateGenerationProcess = new ModelUpdateGenerationProcess(agent.getId(), controllerId, dataSetId);
  }
   
  
  @Override
  protected void runProcess() {
      Object data = null;
      long start = System.currentTimeMillis();
      long middle = start;
      try {
          // Acquisition starts from a null input, and its output becomes the input of model update
          // generation.
          data = acquisitionProcess.execute(data);
          middle = System.currentTimeMillis();
          data = modelUpdateGenerationProcess.execute(data);
          // A successful run clears the previous run's exception, which changes
          // getOperationalStatus from failed to completed.
          exception = null;
      } catch (Exception e) {
          exception = e;
          logError("InputController.runProcess ", e);
      }
      operationTimestamp = System.currentTimeMillis(); 
      // The agent is called back after every run, with the exception if one occurred and whatever
      // data was produced before it.
      agent.controllerCallback(controllerId, exception, data);
      // The first figure is the total run time and the second is the time after acquisition; for
      // example start 1000, middle 1400 and end 1900 give 900 and 500, and if acquisition fails,
      // middle stays equal to start.
      controllerMO.doStats(operationTimestamp-start, operationTimestamp-middle, exception == null);
  } 
   
}
