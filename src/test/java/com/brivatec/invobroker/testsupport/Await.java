package com.brivatec.invobroker.testsupport;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Waiting for what the system manager, an agent or a stand-in does in its own time: asks at once
 * and then every half second. An exception from the asking (e.g. a table not yet made, an agent
 * registered before its init has opened its database) counts as not yet; when the last ask throws,
 * that exception is thrown.
 */
public final class Await {

    private Await() {
    }

    /** Asks for a value until done accepts it, for up to the given seconds; returns the last value asked. */
    public static <T> T until(int seconds, Callable<T> ask, Predicate<T> done) throws Exception {
        T value = null;
        for (int i = 0; ; i++) {
            try {
                value = ask.call();
                if (done.test(value)) {
                    return value;
                }
            } catch (Exception notYet) {
                if (i == 2 * seconds) {
                    throw notYet;
                }
            }
            if (i == 2 * seconds) {
                return value;
            }
            Thread.sleep(500);
        }
    }

    /** A file's text, for a condition on what a program writes; a failed read counts as not yet. */
    public static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the condition comes to hold within a minute. */
    public static boolean holds(Callable<Boolean> condition) throws Exception {
        return until(60, condition, held -> held);
    }

    /** Waits up to a minute for the condition; fails naming what was awaited when it does not hold. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        if (!holds(condition)) {
            fail("waited in vain for " + what);
        }
    }
}
