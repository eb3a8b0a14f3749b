package com.pelralia.android.services.jobservices;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.util.json.JacksonFactory;

/**
 * Job Service to update the information of the current playback manually.
 */
@Deprecated
public class JobServiceChangePlayback extends JobService {
    private static final String TAG = JobServiceChangePlayback.class.getSimpleName();

    private IPlaybackRepository playbackRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        playbackRepository = Playd.graph().getPlaybackRepository(getApplicationContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        // The extra "VAL_KEY" carries a JSON-serialized GraphQLChangePlaybackInput.
        final GraphQLChangePlaybackInput input = JacksonFactory.fromString(GraphQLChangePlaybackInput.class, params.getExtras().getString("VAL_KEY"));

        // jobFinished is called only from the success callback. If no result arrives, the job is
        // never reported finished from here.
        playbackRepository.changePlayback(input, result -> {
            Log.d(TAG, "Successfully changed playback with trackName " + input.getTrackName());
            // '@param wantsReschedule true if the service should be rescheduled (called again with the constraints
            // initially specified on the JobInfo) or false if the service is finished and should not be rescheduled.
            // In general, if the work didn't finish successfully but did make progress and the work can pick up from
            // where it left off, this rescheduling can be useful.'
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
        // A job stopped by the system is not rescheduled.
        return false;
    }
}
