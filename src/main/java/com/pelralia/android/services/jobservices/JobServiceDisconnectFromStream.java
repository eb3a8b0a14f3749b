package com.pelralia.android.services.jobservices;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.base.IPlaybackRepository;

public class JobServiceDisconnectFromStream extends JobService {
    private static final String TAG = JobServiceDisconnectFromStream.class.getSimpleName();

    // Repositories
    private IPlaybackRepository playbackRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        playbackRepository = Playd.graph().getPlaybackRepository(getApplicationContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        String serviceListenId = params.getExtras().getString("SERVICE_LISTEN_ID");
        String username = params.getExtras().getString("USERNAME");
        String subscriptionId = params.getExtras().getString("SUBSCRIPTION_ID");

        // The backend call is keyed only by the "USERNAME" extra.
        playbackRepository.unlisten(username, result -> {
            // Finished without reschedule once unlisten reports back.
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
