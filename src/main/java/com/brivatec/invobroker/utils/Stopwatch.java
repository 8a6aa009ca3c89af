package com.brivatec.invobroker.utils;

/**
 * Accumulates elapsed milliseconds over start/stop intervals; only reset clears it.
 */
public class Stopwatch
{
    private long elapsed;
    private long startedAt = -1;

    /** Starts, or resumes, timing. */
    public void start()
    {
        if (startedAt < 0)
        {
            startedAt = System.currentTimeMillis();
        }
    }

    /** Stops timing and returns the total; a second stop returns the same total. */
    public long stop()
    {
        if (startedAt >= 0)
        {
            elapsed += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
        return elapsed;
    }

    public void reset()
    {
        elapsed = 0;
        startedAt = -1;
    }

    /** The total so far, counting a running interval. */
    public long getElapsedTime()
    {
        return startedAt < 0 ? elapsed : elapsed + System.currentTimeMillis() - startedAt;
    }
}
