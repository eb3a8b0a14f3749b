/*
 * Timer that remembers the last runnable so it can be cancelled or rerun with a new delay, with a
 * flag recording whether the pending run was cancelled.
 */
package com.pelralia.android.util;

import java.util.Timer;
import java.util.TimerTask;

public class ReschedulingTimer extends Timer {

    private TimerTask timerTask;
    private boolean canceled;
    private Runnable task;

    public ReschedulingTimer() {
        super();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void schedule(Runnable runnable, long delay) {
        task = runnable;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        this.schedule(timerTask, delay);
        canceled = false;
    }

    /**
     * Must follow schedule(), since timerTask and task are dereferenced. A fresh TimerTask is
     * needed because a cancelled one cannot be scheduled again.
     */
    public void reschedule(long newDelay) {
        try {
            timerTask.cancel();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            };
            this.schedule(timerTask, newDelay);
            canceled = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the pending task, not the timer thread, so later schedule calls keep working.
     */
    @Override
    public void cancel() {
        if (timerTask != null)
            timerTask.cancel();
        canceled = true;
    }

    /**
     * Returns the pending task's scheduled execution time, or 0 if nothing was ever scheduled.
     */
    public long getPosition() {
        if (timerTask != null)
            return timerTask.scheduledExecutionTime();
        return 0;
    }
}
