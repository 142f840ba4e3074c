package com.elvovik.mypictamil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.VideoServer;

/** Shared by the tests: the replacement server at the app's setting, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The replacement server on port 8765, where the app's settings point, with fresh data. */
    public static VideoServer startServer() throws Exception {
        return VideoServer.start(VideoServer.DEFAULT_PORT, Paths.get("stubs/server"));
    }

    /** FileProvider keeps the roots it first saw for the JVM; each test has its own external folder. */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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
