/*
 * Tracks whether a student is in class by combining beacon zone events from
 * BluetoothServiceMonitor with location fixes from LocationManager. start() first obtains
 * fine-location permission, calling itself again from the permission callback once it is granted,
 * and then registers for zone events and starts monitoring the service UUID. Entering the zone
 * sends a "0" swipe and starts location updates. The first fix after that becomes the reference
 * point. An exit ("1" swipe) is sent only when the beacon is lost and a later fix lies more than
 * CLASSROOM_SIZE meters from that reference, both while attending. An invalid server response to
 * any swipe stops monitoring and tracking.
 */
package com.ixderex.accuclass.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor;
import com.ixderex.accuclass.services.SwipeSaveByBeacon;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.services.base.Requester;

public class ProximityRollCall
        implements BluetoothServiceMonitor.GattScannerCallback, MainActivity.OnRequestPermissionsResult,
        LocationListener {

    /**
     * Used both as the minimum movement between location updates and as the distance from the
     * sign-in fix beyond which a fix counts as having left.
     */
    private static final int CLASSROOM_SIZE = 150; // meters
    /**
     * True from a sent sign-in swipe until a confirmed exit; it blocks duplicate sign-ins and a
     * second exit swipe.
     */
    private boolean attending = false;
    /**
     * The two exit conditions, which checkForExit needs together with attending; a new enter event
     * clears bluetoothDisconnected, and every fix after the first recomputes suspiciousMovement.
     */
    private boolean bluetoothDisconnected, suspiciousMovement;
    private final LocationManager locationManager;
    private final String serviceUUID, className;
    /**
     * Null until the first fix after a sign-in, then the point that later distances are measured
     * from.
     */
    private Location signInLocation;

    public ProximityRollCall(String serviceUUID, String className) {
        this.serviceUUID = serviceUUID;
        this.className = className;
        // Looked up once from the application; when it is null, startLocationTracking does
        // nothing.
        locationManager = (LocationManager) AccuClassApplication
                .getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        MainActivity activity = AccuClassApplication.getInstance().getActivity();
        // Without the grant, this object becomes the activity's permission waiter and the request
        // goes out with code 0; monitoring starts only when start runs again after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.setWaiterForPermissionsResult(this);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            // Registering before monitoring starts lets the first zone events reach this object.
            BluetoothServiceMonitor.getInstance().addCallback(this);
            BluetoothServiceMonitor.getInstance().startMonitoringService(serviceUUID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first result is read; a cancelled request
        // has none.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs start again, which now takes the granted branch.
            start();
        }
    }

    @Override
    public void onStartMonitoring() {
        // Posts the "beacon enabled" notice with a 500 ms delay on the calling thread's looper; it
        // is skipped when the visible fragment has no view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = AccuClassApplication.getInstance().getActivity()
                        .getNavigation().getVisibleFragment().getView();
                if (view != null) {
                    DefaultSnackbar.alert(view, R.string.beacon_enabled).show();
                }
            }
        }, 500);
    }

    @Override
    public void onDeviceEnterZone() {
        // The beacon is present again, even while attending. Repeated enter events while attending
        // are otherwise ignored, so only one "0" swipe goes out per stay.
        bluetoothDisconnected = false;
        if (attending) {
            return;
        }
        // Drops the old reference fix and both exit flags, so each stay is judged from its own
        // first fix.
        resetAccuracyValidations();
        attending = true;
        sendSwipe("0");
        startLocationTracking();
        MainActivity activity = AccuClassApplication.getInstance().getActivity();
        // runOnUiThread keeps the snackbar work on the UI thread, whichever thread delivers the
        // zone event.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultSnackbar.alert(activity.getNavigation().getVisibleFragment().getView(), activity.getString(
                        R.string.signed_in_to_x, className)).show();
            }
        });
    }

    private void resetAccuracyValidations() {
        signInLocation = null;
        bluetoothDisconnected = false;
        suspiciousMovement = false;
    }

    /**
     * Picks the best enabled provider for medium accuracy and power, without altitude, bearing or
     * speed. It then asks for updates at most every 10,000 ms and every 150 m of movement.
     */
    private void startLocationTracking() {
        if (locationManager == null) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        final String provider = locationManager.getBestProvider(criteria, true);
        // With location services off no provider is enabled, and there is nothing to track.
        if (provider == null) {
            return;
        }
        // Registering from the main looper makes location callbacks arrive on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                locationManager.requestLocationUpdates(provider,
                        10_000, CLASSROOM_SIZE, ProximityRollCall.this);
            }
        });
    }

    private void stopLocationTracking() {
        LocationManager locationManager = (LocationManager) AccuClassApplication
                .getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Unregisters this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onDeviceExitZone() {
        // Losing the beacon alone never signs out; a fix must also show suspiciousMovement.
        bluetoothDisconnected = true;
        checkForExit();
    }

    private void sendSwipe(String swipeType) {
        // Only the response's validity is checked; the swipe type is passed to the server request
        // as given.
        new Requester<>(new SwipeSaveByBeacon(serviceUUID, swipeType), new Requester.SimpleRequesterListener<SwipeSaveByBeacon.SwipeSaveByBeaconResponse>() {
            @Override
            public void onRequestFinish(SwipeSaveByBeacon.SwipeSaveByBeaconResponse response) {
                // An invalid response stops beacon monitoring and location tracking and unregisters
                // this callback, so no further swipes are sent.
                if (!response.isValid) {
                    BluetoothServiceMonitor.getInstance().removeCallback(ProximityRollCall.this);
                    BluetoothServiceMonitor.getInstance().stopMonitoring();
                    stopLocationTracking();
                }
            }
        }).execute();
    }

    private void confirmExit() {
        // Cleared first, so checkForExit cannot send a second exit swipe.
        attending = false;
        sendSwipe("1");
        MainActivity activity = AccuClassApplication.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultSnackbar.alert(activity.getNavigation().getVisibleFragment().getView(), activity.getString(
                        R.string.signed_out_from_x, className)).show();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Example: with the reference fix set, a fix 200 m away makes suspiciousMovement true,
        // while a later fix 100 m away sets it back to false and cancels that exit condition.
        if (signInLocation == null) {
            signInLocation = location;
        } else {
            suspiciousMovement = location.distanceTo(signInLocation) > CLASSROOM_SIZE;
            checkForExit();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void checkForExit() {
        // Example: beacon lost and a fix 160 m away while attending leads to a sign-out. Beacon
        // lost with a fix only 40 m away leads to nothing until a later fix or beacon event
        // changes a flag.
        if (bluetoothDisconnected && suspiciousMovement && attending) {
            stopLocationTracking();
            confirmExit();
        }
    }
}
