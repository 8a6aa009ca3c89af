/*
 * Process-wide pool of 50 threads that run submitted Runnables. The first getInstance call creates
 * the pool, and every Worker takes jobs from one shared JobQueue; execute only enqueues. clean
 * calls pleaseStop on each worker and clears the singleton, so a later getInstance builds a new
 * pool.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

public class ImsThreadPool {
    private static ImsThreadPool instance = null;
    private static int POOL_SIZE = 50;
    private JobQueue jq = new JobQueue();
    private Worker workers[] = new Worker[POOL_SIZE];

    public static synchronized ImsThreadPool getInstance() {
	if (instance == null) {
	    instance = new ImsThreadPool();
	}
	return instance;
    }

    public void execute(Runnable job) {
	jq.put(job);
    }

    private ImsThreadPool() {
	for (int i = 0; i < ImsThreadPool.POOL_SIZE; ++i) {
	    workers[i] = new Worker(jq);
	    Thread t = new Thread(workers[i]);
	    t.start();
	}
    }

    public void clean() {
	for (int i = 0; i < POOL_SIZE; ++i) {
	    workers[i].pleaseStop();
	    workers[i] = null;
	}
	workers = null;
	jq = null;
	// Clearing the instance lets getInstance start a fresh pool after clean.
	instance = null;
    }
}
