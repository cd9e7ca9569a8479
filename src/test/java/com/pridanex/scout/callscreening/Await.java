package com.pridanex.scout.callscreening;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for work on Room, AsyncTask and provider threads, idling the main looper meanwhile. */
final class Await {
    private Await() {
    }

    /** Fails when the condition does not hold within a minute of real time (Robolectric's clock is fake). */
    static void until(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 60_000_000_000L; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
