package com.pelralia.android.services.jobservices;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.base.IPlaybackRepository;

/**
 * Job Service to stop the Live stream.
 */
public class JobServiceStopBeingLive extends JobService {
    private static final String TAG = JobServiceStopBeingLive.class.getSimpleName();

    private IPlaybackRepository playbackRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        playbackRepository = Playd.graph().getPlaybackRepository(getApplicationContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        // Ends the live stream and finishes the job without reschedule once the repository reports
        // back.
        playbackRepository.stop(result -> {
            jobFinished(params, false);
            Log.e(TAG, "Job " + TAG + " is done");
        });

        // Return true if your service might still be running and need to respond some time in the future
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // 'Return true if you would like the job to be rescheduled'
        Log.e(TAG, "Job " + TAG + " is stopped");
        // No reschedule when the system stops the job.
        return false;
    }
}
