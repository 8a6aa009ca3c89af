/*
 * Blocking FIFO queue shared between the thread pool and its workers.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.util.LinkedList;

class JobQueue {

    private LinkedList list = new LinkedList();

    /**
     * Jobs are added at the front and taken from the back, which keeps them in submission order.
     */
    public synchronized void put(final Runnable r) {
        list.addFirst(r);
        notify();
    }

    public synchronized Runnable get() {
        while (list.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ex) {
                // An interrupted wait returns null, so callers must accept a null job.
                return null;
            }
        }
        return (Runnable) list.removeLast();
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }
}
