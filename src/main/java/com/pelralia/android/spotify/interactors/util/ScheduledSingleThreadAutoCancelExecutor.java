/*
 * Scheduled executor in which each new schedule or submit call first cancels, with interruption,
 * the future from the latest submit and the latest schedule-family call. It then hands the task to
 * the base ScheduledThreadPoolExecutor and records the new future. Because cancelPrevious reads
 * both recorded futures, a new task of either kind also cancels the last pending task of the other
 * kind.
 */
package com.pelralia.android.spotify.interactors.util;

import android.util.Log;

import com.pelralia.android.spotify.interactors.SpotifySDKManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledSingleThreadAutoCancelExecutor extends ScheduledThreadPoolExecutor {

    private final String TAG = ScheduledSingleThreadAutoCancelExecutor.class.getSimpleName();
    private final String PARENT_TAG = SpotifySDKManager.class.getSimpleName();

    /**
     * Future of the latest submit call; cancelPrevious reads and cancels it on the next submit or
     * schedule call.
     */
    private Future lastExecution;
    /**
     * Future of the latest schedule, scheduleAtFixedRate or scheduleWithFixedDelay call;
     * cancelling a periodic future stops its further repetitions.
     */
    private ScheduledFuture lastScheduledExecution;

    public ScheduledSingleThreadAutoCancelExecutor() {
        super(0);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // Cancelling before handing the task to the base executor ensures the new future is never
        // the one cancelled.
        cancelPrevious();
        ScheduledFuture<?> submittedCommand = super.schedule(command, delay, unit);
        lastScheduledExecution = submittedCommand;
        return submittedCommand;
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        cancelPrevious();
        ScheduledFuture<V> submittedCallable = super.schedule(callable, delay, unit);
        lastScheduledExecution = submittedCallable;
        return submittedCallable;
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        cancelPrevious();
        ScheduledFuture<?> submittedCommand = super.scheduleAtFixedRate(command, initialDelay, period, unit);
        lastScheduledExecution = submittedCommand;
        return submittedCommand;
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        cancelPrevious();
        ScheduledFuture<?> submittedCommand = super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
        lastScheduledExecution = submittedCommand;
        return submittedCommand;
    }

    @Override
    public Future<?> submit(Runnable task) {
        cancelPrevious();
        Future<?> submittedTask = super.submit(task);
        lastExecution = submittedTask;
        return submittedTask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        cancelPrevious();
        Future<T> submittedTask = super.submit(task, result);
        lastExecution = submittedTask;
        return submittedTask;
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        cancelPrevious();
        Future<T> submittedCallable = super.submit(callable);
        lastExecution = submittedCallable;
        return submittedCallable;
    }

    /**
     * cancel(true) interrupts a task that is already running and returns false for a future that
     * has already completed or been cancelled, so each message is logged only when a task was
     * actually stopped. Old futures stay recorded, so later calls find them finished and log
     * nothing.
     */
    private void cancelPrevious() {
         if (lastExecution != null && lastExecution.cancel(true)) {
             Log.d(TAG, " - " + PARENT_TAG + " - Last Execution was canceled");
         }
         if (lastScheduledExecution != null && lastScheduledExecution.cancel(true)) {
             Log.d(TAG, " - " + PARENT_TAG + " - Last Scheduled Execution was canceled");
         }
    }
}
