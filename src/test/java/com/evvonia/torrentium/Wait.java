package com.evvonia.torrentium;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper (where Volley and the app's threads post their results) until a condition holds. */
final class Wait {

    private Wait() {
    }

    static void until(BooleanSupplier condition) {
        until(condition, Duration.ofMillis(10), 15000);
    }

    /** Advances the looper's clock by step each turn, for screens that poll at long intervals. */
    static void until(BooleanSupplier condition, Duration step, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
