/*
 * Lets a test wait on work that background threads post to the paused main looper, polling a
 * condition between runs of the queue.
 */
package com.obmetra.globle.talkingcat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The main looper is paused: what the app's background threads post arrives only while a test
 * runs it.
 */
final class Idle {

    /**
     * Runs the main looper until the condition holds (true) or five seconds have passed (false).
     */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Draining before each check lets the condition see whatever was posted during the
            // previous 10 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
