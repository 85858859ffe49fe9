package sytazo.whoscalling.utils;

import android.util.Log;

import java.util.Random;

/**
 * Holds some information about backing off failed attempts.
 */
public class Backoff {

    private static final int INITIAL_BACKOFF = 1000; // 1 second

    private static final int BACKOFF_LIMIT = 32000; // 32 seconds

    private static final String TAG = Backoff.class.getSimpleName();

    /**
     * Starts at INITIAL_BACKOFF. Any value set through setValue must be positive, because
     * random.nextInt throws on zero or less.
     */
    private int value = INITIAL_BACKOFF;

    private final Random random = new Random();

    /**
     * Each call returns a fresh instance starting at INITIAL_BACKOFF, so backoff state is never
     * shared between callers.
     */
    public static Backoff getBackoff() {
        return new Backoff();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Sleeps for the current delay, then grows it. An interrupt is logged and the thread's
     * interrupt flag set again; the delay still grows.
     */
    public void sleep() {
        try {
            Log.d(TAG, "Backing of for " + (value / 1000.0)
                    + " seconds");

            // Blocks the calling thread, so this must not run on the main thread.
            Thread.sleep(value);

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // Grow the delay to between two and three times its current length
        value = random.nextInt(value) + (value * 2);
    }

    /**
     * With a 1000 ms start and growth of two to three times per sleep, the delay goes from at
     * least 2000 and under 3000 ms to at least 4000 and under 9000 ms. So this allows from three
     * up to five sleeps before the value reaches 32000.
     */
    public boolean shouldTry() {
        return value < BACKOFF_LIMIT;
    }

}
