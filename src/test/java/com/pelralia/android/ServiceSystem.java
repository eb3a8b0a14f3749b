package com.pelralia.android;

import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host for the app's own services, as the system runs them: a start or bind of a
 * service of the manifest creates it once, start intents reach onStartCommand and bindings get
 * the service's binder, each on the main thread after the caller's turn; the service ends when it
 * is stopped (stopSelf, stopService) and nothing is bound to it. Running services show in
 * ActivityManager.getRunningServices. Scheduled jobs run through {@link #runJob}.
 * <p></p>
 * Robolectric only records starts and binds; a test class hands them to this host with
 * {@code @Config(shadows = ServiceSystem.Services.class)}.
 */
public final class ServiceSystem {

    private static final class Running {
        final ComponentName name;
        final ServiceController<? extends Service> controller;
        final Set<ServiceConnection> connections = new LinkedHashSet<>();
        IBinder binder;
        boolean started;
        int startId;

        Running(ComponentName name, ServiceController<? extends Service> controller) {
            this.name = name;
            this.controller = controller;
        }
    }

    private static Context application;
    private static Context watched;
    private static final Map<ComponentName, Running> running = new LinkedHashMap<>();
    /** Connections bound to the app's services and not unbound, as the callers made the calls. */
    private static final Set<ServiceConnection> connections = new LinkedHashSet<>();

    private ServiceSystem() {
    }

    /** The running instance of this service of the app, or null. */
    public static <S extends Service> S service(Class<S> type) {
        Running record = state().get(new ComponentName(RuntimeEnvironment.getApplication(), type));
        return record == null ? null : type.cast(record.controller.get());
    }

    /**
     * The system ends the service without its asking, as an aggressive battery saver does: it is
     * destroyed at once, and clients still bound to it are told.
     */
    public static void kill(Class<? extends Service> type) {
        Running record = state().remove(new ComponentName(RuntimeEnvironment.getApplication(), type));
        if (record == null) return;
        for (ServiceConnection connection : record.connections) connection.onServiceDisconnected(record.name);
        synchronized (connections) {
            connections.removeAll(record.connections);
        }
        record.controller.destroy();
        publish();
    }

    /**
     * Runs the pending job of this id as the job scheduler does once its constraints hold: it
     * creates the job's service and calls onStartJob on the main thread. A job that is not
     * periodic is no longer pending then. Returns the job's service.
     */
    public static JobService runJob(int jobId) {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(jobId);
        if (job == null) throw new AssertionError("no pending job " + jobId);
        if (!job.isPeriodic()) scheduler.cancel(jobId);
        JobService service;
        try {
            service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null));
        return service;
    }

    /** The app's process ends with the test's application (ServiceHost.ProcessEnd): its running services end with it. */
    static void end() {
        for (Running record : new ArrayList<>(state().values())) record.controller.get().onDestroy();
        running.clear();
        synchronized (connections) {
            connections.clear();
        }
    }

    // =====================================================================================
    /** A fresh application (a new test) starts with no services. */
    private static Map<ComponentName, Running> state() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            running.clear();
            synchronized (connections) {
                connections.clear();
            }
        }
        return running;
    }

    /** After the caller's turn on the main thread, as the system answers; services that stop themselves end once it is idle. */
    private static void later(Runnable runnable) {
        Handler main = new Handler(Looper.getMainLooper());
        if (watched != RuntimeEnvironment.getApplication()) {
            watched = RuntimeEnvironment.getApplication();
            main.post(() -> Looper.myQueue().addIdleHandler(() -> {
                collectStopped();
                return true;
            }));
        }
        main.post(runnable);
    }

    /** The component of the app's own service this intent names, or null. */
    private static ComponentName own(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) return null;
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(name, 0);
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Running create(ComponentName name, Intent intent) {
        Running record = state().get(name);
        if (record != null) return record;
        try {
            Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
            record = new Running(name, Robolectric.buildService(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        state().put(name, record);
        record.controller.create();
        publish();
        return record;
    }

    private static void start(ComponentName name, Intent intent) {
        later(() -> {
            Running record = create(name, intent);
            record.started = true;
            record.controller.withIntent(intent).startCommand(0, ++record.startId);
        });
    }

    private static void stop(ComponentName name) {
        later(() -> {
            Running record = state().get(name);
            if (record == null) return;
            record.started = false;
            destroyIfUnused(record);
        });
    }

    private static void bind(ComponentName name, Intent intent, ServiceConnection connection, int flags) {
        later(() -> {
            Running record = state().get(name);
            if (record == null) {
                if ((flags & Context.BIND_AUTO_CREATE) == 0) return;
                record = create(name, intent);
            }
            if (record.binder == null) record.binder = record.controller.get().onBind(intent);
            record.connections.add(connection);
            connection.onServiceConnected(name, record.binder);
        });
    }

    private static void unbind(ServiceConnection connection) {
        later(() -> {
            for (Running record : new ArrayList<>(state().values())) {
                if (!record.connections.remove(connection) || !record.connections.isEmpty()) continue;
                record.controller.get().onUnbind(new Intent().setComponent(record.name));
                record.binder = null;
                destroyIfUnused(record);
            }
        });
    }

    /** Ends services that stopped themselves. */
    private static void collectStopped() {
        for (Running record : new ArrayList<>(state().values())) {
            if (record.started && shadowOf(record.controller.get()).isStoppedBySelf()) {
                record.started = false;
                destroyIfUnused(record);
            }
        }
    }

    private static void destroyIfUnused(Running record) {
        if (record.started || !record.connections.isEmpty() || state().get(record.name) != record) return;
        state().remove(record.name);
        record.controller.destroy();
        publish();
    }

    private static void publish() {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (Running record : state().values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = record.name;
            info.started = record.started;
            services.add(info);
        }
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(services);
    }

    // =====================================================================================
    /**
     * Hands the starts, stops and binds of the app's own services to the host; every other call
     * stays Robolectric's. Starts are still recorded as Robolectric records them.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName result = super.startService(intent);
            ComponentName name = own(intent);
            if (name != null) start(name, new Intent(intent));
            return result;
        }

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent intent) {
            ComponentName result = super.startForegroundService(intent);
            ComponentName name = own(intent);
            if (name != null) start(name, new Intent(intent));
            return result;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            ComponentName name = own(intent);
            if (name == null) return super.stopService(intent);
            stop(name);
            return true;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName name = own(intent);
            if (name == null) return super.bindService(intent, connection, flags);
            state();
            synchronized (connections) {
                connections.add(connection);
            }
            bind(name, new Intent(intent), connection, flags);
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            boolean own;
            synchronized (connections) {
                own = connections.remove(connection);
            }
            if (own) unbind(connection);
            else super.unbindService(connection);
        }
    }
}
