/*
 * Checks that Stopwatch adds each start-stop span to its total until reset, that a second stop
 * without a start returns the same total, and that reset brings it to zero.
 */
package com.brivatec.invobroker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {

    /** Connector.startTimer resumes without clearing, FileTransferConnector stops twice. */
    @Test
    public void accumulatesUntilResetAndStopIsRepeatable() throws Exception {
        Stopwatch watch = new Stopwatch();
        watch.start();
        Thread.sleep(20);
        long first = watch.stop();
        assertTrue(first >= 20);
        assertEquals(first, watch.stop());
        watch.start();
        Thread.sleep(20);
        assertTrue(watch.stop() >= first + 20);
        watch.reset();
        assertEquals(0, watch.getElapsedTime());
    }
}
