/*
 * Schedules a task on the main thread after a hold time. reset() records a stop time and cancels
 * any posted run, extendHold() may raise the hold from a recent timestamp, and postIfPending()
 * then posts the task once with the largest hold collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts a task after a hold time counted from the last reset.
 */
public class GraceTimer
{

    private static final long TIMEOUT_MS = 30 * 1000L;

    public final Handler handler;

    public long holdMillis;
    public long lastStopTime;

    public boolean pending;

    public final Runnable task;

    public GraceTimer(Runnable task)
    {
        this.handler = new Handler(Looper.getMainLooper());
        this.task = task;
    }

    public boolean postIfPending()
    {
        if (pending)
        {
            boolean hasHoldTime = holdMillis > 0L;
            if (hasHoldTime)
            {
                handler.postDelayed(task, holdMillis);
            }
        }

        return pending;
    }

    public void reset()
    {
        holdMillis = 0L;
        pending = false;
        lastStopTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(task);
    }

    public void extendHold(boolean wasActive, long recentTimestamp)
    {
        if (!wasActive)
        {
            // Nothing to do.
            return;
        }

        long intervalSinceLastStop = lastStopTime - recentTimestamp;

        if (intervalSinceLastStop >= TIMEOUT_MS)
        {
            // Don't extend the hold time if we've previously passed the timeout.
            return;
        }

        long expectedCompletionTime = recentTimestamp + TIMEOUT_MS;
        // The hold is what remains of a 30-second window that starts at recentTimestamp, measured
        // from the last stop. With lastStopTime 100000 and recentTimestamp 90000 the hold is 20000
        // ms; a timestamp 30000 ms or more before the stop has already returned above.
        long holdTime = expectedCompletionTime - lastStopTime;

        holdMillis = Math.max(holdMillis, holdTime);
        pending = true;
    }
}
