package com.solvonex.translator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: one stand-in server for the whole run, every request of the app pointed
 * at it, and a wait that lets worker threads finish while the paused main looper runs what they
 * post.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once and points the app's requests at it; drops the database
     * instance that an earlier test's application opened, so that this test's opens its own.
     */
    public static synchronized void server() {
        try {
            Field database = HistoryDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (System.getProperty("stubs.server") == null) {
            try {
                System.setProperty("stubs.server", StubServer.start());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the steps with the app's requests pointed at a closed port, so that each one is
     * refused, then points them back at the stand-in.
     */
    public static <T> T offline(Callable<T> steps) throws Exception {
        String server = System.getProperty("stubs.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("stubs.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            return steps.call();
        } finally {
            System.setProperty("stubs.server", server);
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met within 10 s");
    }

    /**
     * Activities that earlier tests started are never stopped; stopping them in the count puts the
     * app in the background.
     */
    public static void toBackground() {
        ForegroundAdCallbacks callbacks = new ForegroundAdCallbacks();
        while (ForegroundAdCallbacks.isForeground()) {
            callbacks.onActivityStopped(null);
        }
    }
}
