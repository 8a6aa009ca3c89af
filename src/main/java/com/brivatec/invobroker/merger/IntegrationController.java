/*
 * Runs merge work on the controller's own thread. integrateData queues each downloaded file path,
 * and run takes items from the blocking queue while the controller is running, passing each one to
 * the agent's FileMerger through mergeFile. After each merge it reports to the agent and records
 * timing stats.
 */
package com.brivatec.invobroker.merger;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.log.InvobrokerLogger;

public class IntegrationController extends Controller{

	private BlockingQueue blockingQueue;

	public IntegrationController() {
		blockingQueue = new BlockingQueue();
	}

	public void init(AgentIF agent, String controllerId) throws ConfigurationException {
		super.init(agent, controllerId);
		getDataSetId();
	}

	@Override
	public void integrateData(Object data){
		blockingQueue.put(data);
	}

	@Override
	protected void runProcess(){} // work is done by run() through runProcess(Object)

	protected void runProcess(Object data){

		// Null items, and items for which isBusy(true) returns true, are skipped with no callback.
		// resetBusy runs only on the path past this check.
		if(data == null || isBusy(true)) return;
		long start = System.currentTimeMillis();
		long duration =0;

		try{
			String dataFile = (String)data;
			((Agent)agent).mergeFile(dataFile);
			exception = null;
		} catch (Exception e) {
			exception = e;
			logError("merger.IntegrationController.runProcess ", e);
		}

		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, null);

    	duration = (operationTimestamp - start);
    	controllerMO.doStats(duration, 0, (exception == null ? true:false));
    	InvobrokerLogger.stat("data merged in " + duration + " milliseconds, (" 
                + controllerMO.getProcessingTime() + " h.m.s.ms)");
    	resetBusy();
	}

	public void run() {

			setLogCntxt();

			InvobrokerLogger.getCntxtLogger().info(
					controllerId + " integration controller is running and logging" );

			log.info(controllerId + " integration controller is running");

			Object data;
			while (isRunning()) {
				try {
					data = blockingQueue.get();
					runProcess(data);

				} catch (Throwable t) {
					log.error(controllerId + " integration controller run() has caught an error invoking runProcess()", t);
				}

			}
		}


	public void shutdown(){
		log.info("merger.IntegrationController.shutdown() invoked");
		super.shutdown();
		stop();
	}
}
