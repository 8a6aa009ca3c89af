package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

class Worker implements Runnable {
	
	private boolean keepRunning = true;
	private JobQueue jq;
	
	public synchronized void pleaseStop() {
		keepRunning = false;
	}
	
	public synchronized boolean isRunning() {
		return keepRunning;
	}
	
	public Worker(JobQueue jq) {
		this.jq = jq;
	}
	
	public void run() {
		while (isRunning() == true) {
			// Keep consuming jobs until stopped
			try {
				Runnable job = jq.get();
				
				// Run the job
				job.run();
			} catch (Throwable t) { // catch ALL exceptions
				handleException(t);
			}
		}
	}

	// Exceptions are ignored so the worker keeps running.
	private void handleException(Throwable e) {
	}
}
