package com.pelralia.android;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's services and its scheduled jobs as Android does, for AppHost. Robolectric only
 * records them: a bound service comes from Robolectric's own binding of real services (created on
 * the first bind, destroyed after the last unbind), started services get their start intents here
 * (a service nobody binds is created for them and ends when it stops itself), and a scheduled
 * one-off job runs once its service is created, with the job's extras. The services end with the
 * test's application, as they end with the app's process ({@link ProcessEnd}).
 */
public class ServiceHost {

    /** The host of the running test's application. */
    private static ServiceHost current;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<ComponentName, Service> startedOnly = new HashMap<>();
    private int startId;

    /** The start intents delivered to the app's services, oldest first. */
    public final List<Intent> started = new ArrayList<>();

    /** Whether the due one-off jobs run by themselves; a test that runs each job itself ({@link #runJob}) turns this off. */
    public boolean runsJobs = true;

    public ServiceHost() {
        // Robolectric's binding of the real service, read on every bindService
        System.setProperty("robolectric.bindRealServices", "true");
        current = this;
    }

    /** Delivers the start intents sent since the last call, ends stopped services and runs the due jobs (if it runs them). */
    public void run() {
        Intent intent;
        // Robolectric records a bindService among the started services too, so a bind intent gets
        // an onStartCommand as well; the app's services do nothing for an intent without category.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) continue;
            started.add(intent);
            Service service = running(intent.getComponent());
            if (service == null) {
                service = Robolectric.buildService(serviceClass(intent.getComponent()), intent).create().get();
                startedOnly.put(intent.getComponent(), service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }

        for (ComponentName component : new ArrayList<>(startedOnly.keySet())) {
            Service service = startedOnly.get(component);
            if (shadowOf(service).isStoppedBySelf()) {
                startedOnly.remove(component);
                service.onDestroy();
            }
        }

        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            // periodic and delayed jobs are not due while a test runs
            if (runsJobs && !job.isPeriodic() && job.getMinLatencyMillis() == 0) runJob(job.getId());
        }
    }

    /** Runs the pending job of this id as the job scheduler does once its constraints hold (a one-off job is then no longer pending); returns its service. */
    public JobService runJob(int jobId) {
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobScheduler.getPendingJob(jobId);
        if (job == null) throw new AssertionError("no pending job " + jobId);
        if (!job.isPeriodic()) jobScheduler.cancel(jobId);
        JobService jobService = (JobService) Robolectric.buildService(serviceClass(job.getService())).create().get();
        jobService.onStartJob(parameters(job));
        return jobService;
    }

    /** Ends the service as the system does unasked (a battery saver): destroyed at once, its bound clients told; a later start creates it anew. */
    public void kill(Class<? extends Service> type) {
        ComponentName component = new ComponentName(app, type);
        Service service = startedOnly.remove(component);
        if (service != null) service.onDestroy();
        try {
            Object record = boundRecords("records").remove(component);
            if (record == null) return;
            boundRecords("recordsByConnection").values().removeIf(bound -> bound == record);
            for (Object connection : (Set<?>) field(record, "connections")) ((ServiceConnection) connection).onServiceDisconnected(component);
            service = (Service) field(record, "service");
            if (service != null) service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric ends each test's application with onTerminate, as an emulated process ends; the
     * app's running services end with it (registered in robolectric.properties). Without this
     * their threads and timers run on into the later tests of the sandbox: a loop service's track
     * timer plays on the one Spotify player of the process.
     */
    @Implements(Application.class)
    public static class ProcessEnd extends ShadowApplication {

        @Implementation
        protected void onTerminate() {
            if (current != null && current.app == RuntimeEnvironment.getApplication()) current.end();
            current = null;
        }
    }

    /**
     * Destroys the started services and those Robolectric's binding holds; no turn of the main thread follows, as none
     * follows a process end. What their end sets off on other threads (the stream screen's debounced update once the
     * being-live service ends) gets half a second to reach the main thread's queue, which Robolectric then clears with
     * the rest of the test's state: arriving later, it would run while the next test is set up, without an application.
     */
    private void end() {
        boolean ended = !startedOnly.isEmpty();
        for (Service service : startedOnly.values()) service.onDestroy();
        startedOnly.clear();
        try {
            for (Object record : boundRecords("records").values()) {
                Service service = (Service) field(record, "service");
                if (service != null) {
                    service.onDestroy();
                    ended = true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!ended) return;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The instance of the service that runs now, or null. */
    public Service running(ComponentName component) {
        Service service = startedOnly.get(component);
        return service != null ? service : bound(component);
    }

    /** The instance of the app's service of this class that runs now, or null. */
    public <S extends Service> S running(Class<S> type) {
        return type.cast(running(new ComponentName(app, type)));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service Robolectric's binding of real services holds for this component, or null. */
    private static Service bound(ComponentName component) {
        try {
            Object record = boundRecords("records").get(component);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The records of Robolectric's binding of real services, by component ("records") or by connection ("recordsByConnection"). */
    private static Map<?, ?> boundRecords(String by) throws ReflectiveOperationException {
        return (Map<?, ?>) field(field(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "realBoundServices"), by);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignore) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static JobParameters parameters(JobInfo job) {
        try {
            return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class, Bundle.class,
                    ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, Network.class)
                    .newInstance(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
