/*
 * Turns any broadcast that carries an action into a one-off run of JobServiceWakeUp through
 * JobScheduler, due within 500 ms. If building or scheduling the job throws, it tries to start the
 * same service class directly instead, on API 26 and later.
 */
package com.pelralia.android.broadcastreceiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelralia.android.services.jobservices.JobServiceWakeUp;

import java.util.concurrent.ThreadLocalRandom;

public class BroadcastReceiverWakeUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null && intent.getAction() != null) {
                // The upper bound of nextInt is exclusive, so ids fall in 1 to 500 (10000 / 20 + 1
                // = 501); a repeated id replaces the job already scheduled under it.
                int jobServiceId = ThreadLocalRandom.current().nextInt(1, 10000 / 20 + 1);
                ComponentName componentName = new ComponentName(context, JobServiceWakeUp.class);

                JobInfo jobInfo;

                // setImportantWhileForeground exists only from API 28, so older versions build the
                // same job without it; neither version survives a reboot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                jobInfo = new JobInfo.Builder(jobServiceId, componentName)
                .setOverrideDeadline(500)
                        .setImportantWhileForeground(true)
                .setPersisted(false)
                .build();
                else
                    jobInfo = new JobInfo.Builder(jobServiceId, componentName)
                            .setOverrideDeadline(500)
                            .setPersisted(false)
                            .build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) jobScheduler.schedule(jobInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startService(new Intent(context, JobServiceWakeUp.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
