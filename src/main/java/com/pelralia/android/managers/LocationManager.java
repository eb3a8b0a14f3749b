/*
 * Tracks device location for the app: it reports whether location is switched on and permitted,
 * and pushes location-mode changes into a BehaviorSubject. It also schedules a periodic background
 * job that retrieves location, and it runs one-off fixes through LocationHandling.
 * LocationHandling listens to the GPS and network providers on its own handler thread and arms a
 * ten-second timer; whichever source answers first delivers the Location. The fix is stored in
 * shared preferences as a JSON [longitude, latitude] array together with a derived country code,
 * which getCurrentGeolocation later reads back and reverse-geocodes. onCleared undoes the job,
 * receiver and listener registrations.
 */
package com.pelralia.android.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.broadcastreceiver.base.DebounceBroadcastReceiver;
import com.pelralia.android.managers.base.IManager;
import com.pelralia.android.services.jobservices.JobServiceRetrieveLocation;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LocationManager implements IManager {

    private static final String TAG = LocationManager.class.getSimpleName();

    private android.location.LocationManager locationManager;
    private Context applicationContext;

    private Handler mainHandler;

    private SharedPreferences sharedPreferencesMyData;

    /**
     * May be null when the service is unavailable; the subscribe and unsubscribe methods check for
     * this before use.
     */
    private final JobScheduler scheduler;

    private DebounceBroadcastReceiver broadcastReceiverChangeLocationProvider;

    private LocationListener locationListener;

    public LocationManager(final Context applicationContext, final SharedPreferences sharedPreferencesMyData, final android.location.LocationManager locationManager) {
        this.applicationContext = applicationContext;
        this.sharedPreferencesMyData = sharedPreferencesMyData;
        this.locationManager = locationManager;
        this.scheduler = (JobScheduler) applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCleared() {
        // Cancels the periodic job with id 1001 so it no longer runs once the manager is cleared.
        unsubscribeFromLocationUpdates();

        if (broadcastReceiverChangeLocationProvider != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is caught so the rest of the clearing still happens.
            try {
                broadcastReceiverChangeLocationProvider.unregister();
                applicationContext.unregisterReceiver(broadcastReceiverChangeLocationProvider);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (locationListener != null) locationManager.removeUpdates(locationListener);
        locationListener = null;

        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isGpsEnabled() {
        try {
            // Any mode other than off counts as enabled, and a missing setting counts as off.
            return Settings.Secure.getInt(applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isGpsPermissionGranted() {
        // Before API 23, permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public String getCurrentGeolocation() {
        // The stored array is [longitude, latitude], as written by getSingleLocationUpdate. A
        // missing key yields an empty string, and the length check below rejects anything without
        // two values.
        double[] currentLocation = JacksonFactory.fromString(double[].class, sharedPreferencesMyData.getString("MyLastKnownLocation", ""));

        Geocoder geocoder = new Geocoder(Playd.context(), Locale.getDefault());
        List<Address> addresses;
        String countryCode = "";

        if (currentLocation != null && currentLocation.length > 1) {
            try {
                // Geocoder takes latitude first, hence index 1 then index 0: a stored [2.0, 48.0]
                // becomes getFromLocation(48.0, 2.0, 1).
                addresses = geocoder.getFromLocation(currentLocation[1], currentLocation[0], 1);
                if (!addresses.isEmpty()) {
                    // Returns the country code of the first address.
                    countryCode = addresses.get(0).getCountryCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Stays empty when nothing is stored, no address is found or the geocoder throws
        // IOException.
        return countryCode;
    }

    public void registerChangeLocationProviderBroadcastReceiver(BehaviorSubject<Boolean> isGpsEnabled) {
        // Register new broadcast
        isGpsEnabled.onNext(isGpsPermissionGranted() && isGpsEnabled());

        broadcastReceiverChangeLocationProvider = new DebounceBroadcastReceiver() {
            @Override
            public void onReceiveNotNull(Context context, Intent intent) {
                isGpsEnabled.onNext(LocationManager.this.isGpsEnabled());
            }
        };
        // PROVIDERS_CHANGED_ACTION fires when location providers are switched on or off. The
        // receiver stays registered until onCleared.
        applicationContext.registerReceiver(broadcastReceiverChangeLocationProvider, new IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public void subscribeToLocationUpdates() {
        if (!isGpsPermissionGranted()) return;

        if(scheduler == null) {
            Log.e(TAG, "JobScheduler Execution was not started, Scheduler is null");
            return;
        }

        // Cancelling first replaces any existing job with id 1001 rather than leaving an older
        // schedule in place.
        unsubscribeFromLocationUpdates();

        ComponentName componentName = new ComponentName(applicationContext, JobServiceRetrieveLocation.class);
        // Id 1001 is the same one unsubscribeFromLocationUpdates cancels. setPersisted keeps the
        // job across device reboots, and 15 minutes is the shortest period JobScheduler allows for
        // a periodic job.
        JobInfo jobInfo = new JobInfo.Builder(1001, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .build();

        // A failed schedule is only logged, and the method returns normally.
        int resultCode = scheduler.schedule(jobInfo);
        if (resultCode != JobScheduler.RESULT_SUCCESS) {
            Log.e(TAG, "JobScheduler Execution was not successful");
        }
    }

    private void unsubscribeFromLocationUpdates() {
        if (scheduler != null) scheduler.cancel(1001);
    }

    public void getSingleLocationUpdate(final SimpleCallback<Void> callback) {
        // Without permission the method returns at once and the callback is never called.
        if (!isGpsPermissionGranted()) return;

        LocationHandling.LocationResult locationResult = new LocationHandling.LocationResult() {
            @Override
            public void gotLocation(Location location){
                // A null fix is replaced by the fixed fallback location, so coordinates are always
                // written.
                if (location == null) location = LocationHandling.getFallbackLocation();

                // commit writes synchronously and returns whether it succeeded. The country code
                // is written only after the coordinates, and the callback runs only when both
                // writes succeed. It runs on whichever thread delivered the location (the handler
                // thread or the Timer thread), not the main thread.
                if (sharedPreferencesMyData.edit().putString("MyLastKnownLocation", JacksonFactory.fromObject(new double[] {location.getLongitude(), location.getLatitude()})).commit()) {
                    if (sharedPreferencesMyData.edit().putString("MyCountryCode", BasicToolkit.getCurrentCountryCodeByLocation(location.getLongitude(), location.getLatitude())).commit()) {
                        callback.onResult(null);
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "getSingleLocationUpdate", "SharedPreferencesMyData could not be edited"));
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "getSingleLocationUpdate", "SharedPreferencesMyData could not be edited"));
                }
            }
        };
        LocationHandling locationHandling = new LocationHandling();
        // A fresh LocationHandling is used each time, so its one-shot delivered flag starts false.
        // The boolean result is ignored: when neither provider is enabled, no location and no
        // callback follow.
        locationHandling.getLocation(Playd.context(), locationResult);
    }


    /**
     * One-shot request in which three sources race: the GPS listener, the network listener and the
     * ten-second timer. claimDelivery lets only the first of them hand a Location to
     * locationResult.
     */
    private static class LocationHandling {
        Timer locationTimer;
        android.location.LocationManager locationManager;
        LocationResult locationResult;
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        boolean delivered = false;

        HandlerThread handlerThread;

        /**
         * Synchronized because the listeners run on the handler thread and GetLastLocation on the
         * Timer thread. The check and the set must be atomic so that exactly one source delivers.
         */
        private synchronized boolean claimDelivery() {
            if (delivered) return false;
            delivered = true;
            return true;
        }

        public abstract static class LocationResult{
            public abstract void gotLocation(Location location);
        }

        public boolean getLocation(Context context, LocationResult result)
        {
            locationResult = result;
            if (locationManager == null) locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //exceptions will be thrown if provider is not permitted.
            try{
                // isProviderEnabled can throw when the provider is not permitted; the flag then
                // keeps its false default.
                gpsEnabled=locationManager.
                        isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            }catch(Exception ex){}
            try{
                networkEnabled = locationManager.
                        isProviderEnabled (android.location.LocationManager.NETWORK_PROVIDER);
            }catch(Exception ex){}

            // Returns before any thread or timer is created, so nothing is left to clean up.
            if (!gpsEnabled && !networkEnabled) return false;

            // The timestamp suffix gives each thread a distinct name. Its looper receives the
            // listener callbacks, keeping them off the main thread.
            handlerThread = new HandlerThread("LocationHandlerThread" + System.currentTimeMillis());
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            // A minimum time and distance of 0 ask for updates as fast as the provider sends them;
            // the first one ends the request.
            if (gpsEnabled) locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps, looper);
            if (networkEnabled) locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, looper);
            locationTimer = new Timer();
            // After 10000 ms without a fix, GetLastLocation falls back to the providers' last
            // known locations.
            locationTimer.schedule(new GetLastLocation(), 10000);

            return true;
        }

        LocationListener locationListenerGps = new LocationListener(){
            public void onLocationChanged(Location location){
                // Only the first result is delivered; a later one from GetLastLocation or the
                // other listener is dropped.
                if (!claimDelivery()) return;
                // Cancelling the timer keeps GetLastLocation from running later; claimDelivery
                // already stops it if it has started.
                locationTimer.cancel();
                locationResult.gotLocation(location);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(locationListenerNetwork);
                if (handlerThread != null) handlerThread.quit();
            }
            public void onProviderDisabled(String provider){
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "locationListenerGps", "onProviderDisabled : " + provider));
                // A disabled GPS provider ends the whole request with the fallback location, even
                // while the network provider is still listening.
                if (!claimDelivery()) return;
                locationTimer.cancel();
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(locationListenerNetwork);
                if (handlerThread != null) handlerThread.quit();
                locationResult.gotLocation(getFallbackLocation());
            }
            public void onProviderEnabled(String provider){}
            public void onStatusChanged(String provider, int status, Bundle extras){}
        };

        LocationListener locationListenerNetwork = new LocationListener(){
            public void onLocationChanged(Location location){
                if (!claimDelivery()) return;
                locationTimer.cancel();
                locationResult.gotLocation(location);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(locationListenerGps);
                if (handlerThread != null) handlerThread.quit();
            }
            public void onProviderDisabled(String provider){}
            public void onProviderEnabled(String provider){}
            public void onStatusChanged(String provider, int status, Bundle extras){}
        };

        @SuppressLint("LogNotTimber")
        class GetLastLocation extends TimerTask {
            @Override
            public void run() {
                Log.e(TAG, "Get Last Location");
                // Delivery is claimed before the listeners are removed, so a fix arriving
                // meanwhile is dropped by its own claimDelivery check.
                if (!claimDelivery()) return;

                locationManager.removeUpdates(locationListenerGps);
                locationManager.removeUpdates(locationListenerNetwork);
                if (handlerThread != null) handlerThread.quit();

                Location net_loc=null, gps_loc=null;
                if(gpsEnabled) gps_loc=locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                if(networkEnabled) net_loc=locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);

                //if there are both values use the latest one
                if(gps_loc!=null && net_loc!=null){
                    // Picks the newer fix by getTime; when both times are equal, the network fix
                    // wins.
                    if(gps_loc.getTime()>net_loc.getTime()) locationResult.gotLocation(gps_loc);
                    else locationResult.gotLocation(net_loc);
                    return;
                }

                if(gps_loc != null){
                    locationResult.gotLocation(gps_loc);
                    return;
                }
                if(net_loc!=null){
                    locationResult.gotLocation(net_loc);
                    return;
                }

                // Neither provider had a last known fix, so the fixed fallback is delivered.
                locationResult.gotLocation(LocationHandling.getFallbackLocation());
            }
        }

        public static Location getFallbackLocation() {
            // Each use of the fallback is recorded as a non-fatal report.
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "getFallbackLocation", "Use Fallback"));
            Location noLocation = new Location(android.location.LocationManager.GPS_PROVIDER);
            noLocation.setLatitude(50.72136);
            noLocation.setLongitude(10.44386);
            return noLocation;
        }
    }
}
