/*
 * Polls a condition every 20 ms for at most 15 seconds, sleeping the test thread so workers get
 * time, then idling the main looper 20 ms so callbacks they posted run.
 */
package com.drarizo.natives;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock too, while worker threads finish.
 */
final class Wait {

    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The next activity that the app starts.
     */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array carries the polled intent out of the lambda, since getNextStartedActivity
        // removes the intent it returns.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
