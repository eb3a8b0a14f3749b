/*
 * Restarts the playback foreground service that the saved playback state calls for while the app
 * is in the background, and keeps repeating by rescheduling itself. wakeUp checks the keys LIVE,
 * then LISTENER, then LOOP, and the first one set picks the service, which is started only if it
 * is not already running. After any of those branches it schedules another run about ten seconds
 * later under a random job id from 1 to 500. If the app is in the foreground or no state is saved,
 * it cancels pending jobs with ids up to 501, which ends the chain. onTrimMemory and onTaskRemoved
 * post the same check one second later.
 */
package com.pelralia.android.services.jobservices;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.services.foreground.ForegroundServiceBeingLive;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.services.foreground.ForegroundServiceLoop;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.concurrent.ThreadLocalRandom;

public class JobServiceWakeUp extends JobService {
    private static final String TAG = com.pelralia.android.services.jobservices.JobServiceWakeUp.class.getSimpleName();

    // Managers
    private Handler mainHandler;
    private SharedPreferences sharedPreferences;

    /**
     * The handler and preferences are obtained at construction, before onCreate, so Playd.graph()
     * must already be usable at that point.
     */
    public JobServiceWakeUp() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sharedPreferences = Playd.graph().getSharedPreferencesMyPlaybackState();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.e(TAG, "onTrimMemory");

        // The return value of wakeUp is ignored here because no job parameters are involved.
        mainHandler.postDelayed(() -> wakeUp(), 1000);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.e(TAG, "onTaskRemoved");

        mainHandler.postDelayed(() -> wakeUp(), 1000);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // wakeUp returns false on every path, so each job ends at once. Repetition comes only from
        // wakeUpAgain scheduling a new job.
        return wakeUp();
    }

    private boolean wakeUp() {
        // The order of checks sets priority: with LIVE true, a saved LISTENER or LOOP is ignored.
        boolean live = sharedPreferences.getBoolean("LIVE", false);
        String serializedFeedItem = sharedPreferences.getString("LISTENER", null);
        String serializedLoop = sharedPreferences.getString("LOOP", null);

        // Checked first, so a foregrounded app both skips any restart and stops future runs.
        if (Playd.isAppInForeground()) {
            Log.d(TAG, "App is back in Foreground. Stop All.");
            // App running - all fine. Do not wakeUp
            cancelAllPendingWakeJobs();
            return false;
        }

        if (live) {
            // WAKE UP SERVICE BEING LIVE
            if (!BasicToolkit.isServiceRunning(Playd.context(), ForegroundServiceBeingLive.class)) {
                Log.e(TAG, "Live-Mode: Wake up Neo...");

                // The flag is read again immediately before the start.
                if (sharedPreferences.getBoolean("LIVE", false)) {
                    Intent serviceIntent = new Intent(this, ForegroundServiceBeingLive.class);
                    serviceIntent.addCategory("CATEGORY_START_SERVICE");
                    // On API 26 and later the started service must call startForeground soon after
                    // starting, which ForegroundServiceListen does at the top of onCreate.
                    ContextCompat.startForegroundService(this, serviceIntent);
                }
            }
        } else if (serializedFeedItem != null) {
            // WAKE UP SERVICE LISTEN
            if (!BasicToolkit.isServiceRunning(Playd.context(), ForegroundServiceListenLive.class)) {
                Log.e(TAG, "Listen-Mode: Wake up Neo...");

                if (sharedPreferences.getString("LISTENER", null) != null) {
                    // The JSON string is turned back into a FeedItem and passed as a Parcelable
                    // extra under SERVICE_LISTEN_FEEDITEM.
                    FeedItem feedItem = JacksonFactory.fromString(FeedItem.class, serializedFeedItem);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("SERVICE_LISTEN_FEEDITEM", feedItem);

                    Intent intent = new Intent(this, ForegroundServiceListenLive.class);
                    intent.addCategory("CATEGORY_START_SERVICE");

                    intent.putExtras(bundle);
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        } else if (serializedLoop != null) {
            // WAKE UP SERVICE LOOP
            if (!BasicToolkit.isServiceRunning(Playd.context(), ForegroundServiceLoop.class)) {
                Log.e(TAG, "Loop-Mode: Wake up Neo...");

                if (sharedPreferences.getString("LOOP", null) != null) {
                    // Same pattern as the listen branch: the Loop is deserialized from JSON and
                    // passed as a Parcelable extra under SERVICE_LISTEN_LOOP.
                    Loop loop = JacksonFactory.fromString(Loop.class, serializedLoop);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("SERVICE_LISTEN_LOOP", loop);

                    Intent intent = new Intent(this, ForegroundServiceLoop.class);
                    intent.addCategory("CATEGORY_START_SERVICE");

                    intent.putExtras(bundle);
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        } else {
            // No saved mode, so nothing needs waking and the chain stops here.
            cancelAllPendingWakeJobs();
            return false;
        }

        // Reached from all three mode branches, even when the service was already running, so the
        // check repeats about every ten seconds until the state is cleared or the app comes to the
        // foreground.
        wakeUpAgain();

        // Return true if your service might still be running and need to respond some time in the future
        return false;
    }

    /**
     * Static so other code can stop the chain. It cancels every pending job this app has scheduled
     * whose id is at most 501, whatever service it targets.
     */
    public static void cancelAllPendingWakeJobs() {
        JobScheduler jobScheduler = (JobScheduler) Playd.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() <= 501) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    private void wakeUpAgain() {
        // Ten seconds becomes a minimum latency of 10 000 ms. The scheduler may run the job later,
        // but never sooner.
        int delayInSec = 10;

        // Random job id in the range that cancelAllPendingWakeJobs() cancels
        int jobID = ThreadLocalRandom.current().nextInt(1, 501);

        // JobService
        ComponentName componentName = new ComponentName(Playd.context(), com.pelralia.android.services.jobservices.JobServiceWakeUp.class);

        JobInfo jobInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The job needs any network connection before it runs, and persistence keeps it across
            // reboots, which requires the RECEIVE_BOOT_COMPLETED permission.
            jobInfo = new JobInfo.Builder(jobID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true) // Job is persisted (and executed!) after reboot of the device until canceled
                    .setMinimumLatency((delayInSec) * 1000)
                    .build();
        } else {
            jobInfo = new JobInfo.Builder(jobID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true) // Job is persisted (and executed!) after reboot of the device until canceled
                    .setMinimumLatency((delayInSec) * 1000)
                    .build();
        }

        JobScheduler jobScheduler = (JobScheduler) Playd.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            try {
                // Scheduling with an id that is already pending replaces that job, so a random id
                // matching an earlier one supersedes it. An exception is printed and swallowed,
                // which leaves no next run scheduled.
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False means the system does not reschedule a stopped run; only wakeUpAgain continues the
     * chain.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // 'Return true if you would like the job to be rescheduled'
        return false;
    }
}
