package com.elvovik.mypictamil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.VideoServer;

/** Shared by the tests: the replacement server at the app's setting, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The replacement server on port 8765, where the app's settings point, with fresh data. */
    public static VideoServer startServer() throws Exception {
        return VideoServer.start(8765, Paths.get("stubs/server"));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
