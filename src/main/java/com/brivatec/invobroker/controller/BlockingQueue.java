/*
 * Thread-safe first-in first-out queue in which consumers block until a value arrives; put adds at
 * the head and get removes from the tail, so values come out in insertion order.
 */
package com.brivatec.invobroker.controller;

import com.brivatec.log.InvobrokerLogger;

import java.util.LinkedList;

public class BlockingQueue {

    private LinkedList list = new LinkedList();

    public synchronized void put(Object v) {
        list.addFirst(v);
        notify();
    }

    public synchronized Object get() {
        // An interrupt while waiting makes get return null and sets the thread's interrupt flag
        // again, so callers must treat null as a stop signal.
        try {
            while (list.isEmpty()) wait();
        } catch (InterruptedException e) {
            InvobrokerLogger.getCntxtLogger().info("thread is stopping");
            Thread.currentThread().interrupt();
            return (null);
        }
        return (list.removeLast());
    }

    public synchronized boolean isEmpty() {
        return (list.isEmpty());
    }
}
