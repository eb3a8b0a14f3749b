/*
 * Runs one location fix as a scheduled job. With fine-location permission it chooses the network
 * provider, or the best enabled provider if the network provider is off, and requests a single
 * update. The listener stores the coordinates and a derived country code in
 * sharedPreferencesMyData, sends the coordinates through userRepository, and finishes the job.
 * Without permission or a provider the job ends at once, and onStopJob removes the pending
 * listener if the system stops the job first.
 */
package com.pelralia.android.services.jobservices;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Job to retrieve the current location of the user. Stores it locally and sends it via the user repository.
 */
public class JobServiceRetrieveLocation extends JobService {
    private static final String TAG = JobServiceRetrieveLocation.class.getSimpleName();

    // Managers
    private SharedPreferences sharedPreferencesMyData;
    private LocationManager locationManager;
    /**
     * Kept as a field so onStopJob can unregister it. It stays null whenever the permission or
     * provider check ends the job early.
     */
    private LocationListener locationListener;

    // Repositories
    private IUserRepository userRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        // 0.1 Managers
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(getApplicationContext());
        locationManager = Playd.graph().getAndroidLocationManager(getApplicationContext());

        // 0.2 Repositories
        userRepository = Playd.graph().getUserRepository(getApplicationContext());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Check if Location Permission is given
        boolean locationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationPermission) {

            // The network provider is preferred. getBestProvider with an empty Criteria and
            // enabledOnly true returns null when no provider is enabled, which leads to the branch
            // below.
            String provider = LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = locationManager.getBestProvider(new Criteria(), true);
            }

            if (provider == null) {
                Log.e(TAG, "LocationProvider is null. Finish Job");
                // After this the method falls through to return false, telling the scheduler no
                // work is still running.
                this.jobFinished(params, false);
            } else {
                Log.d(TAG, "Subscribe to location updates to current Geolocation with location Provider " + provider);

                // Listener for a single location update
                locationListener = new LocationListener() {
                    // Called once per request. Because requestSingleUpdate received a null looper,
                    // the callback runs on the looper of the thread that made the request.
                    // jobFinished is called right after updateLocation is issued, without waiting
                    // for its result.
                    @Override
                    public void onLocationChanged(Location location) {
                        // Save current location to shared preferences
                        sharedPreferencesMyData.edit().putString("MyLastKnownLocation", JacksonFactory.fromObject(new double[]{location.getLongitude(), location.getLatitude()})).apply();

                        // Save country code (for ui purposes)
                        sharedPreferencesMyData.edit().putString("MyCountryCode", BasicToolkit.getCurrentCountryCodeByLocation(location.getLongitude(), location.getLatitude())).apply();

                        // Send location update
                        userRepository.updateLocation(location.getLongitude(), location.getLatitude(), result ->
                                Log.d(TAG, "Subscription: " + "Updated location with longitude " + location.getLongitude() + " and latitude " + location.getLatitude() + ". Finish Job"));

                        // FINISHING TASK
                        jobFinished(params, false);
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        Log.d(TAG, "Status changed " + s + " , new status: " + i);
                    }

                    @Override
                    public void onProviderEnabled(String s) {
                        Log.d(TAG, "Provider " + s + " is enabled");
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        Log.d(TAG, "Provider " + s + " is disabled");
                    }
                };

                // Returning true keeps the job open until the listener calls jobFinished, or until
                // onStopJob runs.
                locationManager.requestSingleUpdate(provider, locationListener, null);
                return true;
            }
        } else {
            Log.e(TAG, "Required Permission is not given. Finish Job");
            this.jobFinished(params, false);
        }

        // Return true if your service might still be running and need to respond some time in the future
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // 'Return true if you would like the job to be rescheduled'
        Log.e(TAG, "Job " + TAG + " is stopped");
        // The null check covers jobs that ended before a listener was created.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // False means a stopped fix is not rescheduled by the system.
        return false;
    }
}
