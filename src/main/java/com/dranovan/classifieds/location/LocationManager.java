/*
 * Gets a location fix through the fused location provider and hands it to registered listeners.
 * startUpdatingLocation builds and connects a GoogleApiClient when none is connected; onConnected
 * then registers for updates, and the first onLocationChanged notifies every listener and calls
 * stopUpdatingLocation, which removes the updates and discards the client. Two status fields drive
 * this: mConnectionStatus tracks the client, and mUpdatingStatus tells whether updates are wanted
 * (RequestedUpdates) or registered (RequestingUpdates). init must be called with a context before
 * the first start, because the client is built from it.
 */
package com.dranovan.classifieds.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.ArrayList;

/*
 * Used to manage all location access and distribution.
 */
public class LocationManager implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final int LOCATION_REQUEST_FASTEST_INTERVAL_MS = 5 * 1000;  // 5 seconds
    /**
     * The requested interval is twice the fastest one: 10000 ms requested, never more often than
     * every 5000 ms.
     */
    private static final int LOCATION_REQUEST_INTERVAL_MS = 2 * LOCATION_REQUEST_FASTEST_INTERVAL_MS;  // in milliseconds
    private static final String TAG = "LocationManager";

    private static LocationManager sLocationManager;
    private Context mAppContext;
    private Location mCurrentLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private ConnectionStatus mConnectionStatus = ConnectionStatus.Disconnected;
    private UpdatingStatus mUpdatingStatus = UpdatingStatus.Stopped;
    private ArrayList<LocationManagerListener> mListeners = new ArrayList<>();

    // We want to use the singleton pattern throughout this class, but we need
    // a non-null context to initialize the class, so we can't
    // use the getInstance pattern directly to initialize the member var
    private LocationManager() {

    }

    public static LocationManager getInstance() {
        if (sLocationManager == null) {
            sLocationManager = new LocationManager();
        }

        return sLocationManager;
    }

    public void init(Context appContext) {
        mAppContext = appContext;
        initLocationManager();
    }

    public void addListener(LocationManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(LocationManagerListener listener) {
        mListeners.remove(listener);
    }


    public void startUpdatingLocation() {
        Log.v(TAG, "startUpdatingLocation");
        // If already updating, or in the process of updating the location, don't request again.
        if (mUpdatingStatus == UpdatingStatus.RequestingUpdates) {
            return;
        }

        // Recording the wish before connecting lets onConnected resume it: from Stopped and
        // Disconnected this sets RequestedUpdates, initLocationRequest moves to Attempting, and
        // onConnected calls back here to register and reach RequestingUpdates.
        mUpdatingStatus = UpdatingStatus.RequestedUpdates;

        if (mConnectionStatus == ConnectionStatus.Connected) {
            // Make the request for getting the location since there is a connection
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                mUpdatingStatus = UpdatingStatus.RequestingUpdates;
            } catch (SecurityException exception) {
                notifyLocationUpdateError();
            }
        } else if (mConnectionStatus == ConnectionStatus.Attempting) {
            // Do nothing

        } else {
            // Attempt to initiate the connection for it to become connected
            initLocationRequest();
        }
    }

    public void stopUpdatingLocation() {
        Log.v(TAG, "stopUpdatingLocation");
        // Updates are removed only if they were registered on an existing client; reset runs in
        // both branches, so the client is dropped either way.
        if (mUpdatingStatus == UpdatingStatus.RequestingUpdates && mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            reset();
        } else {
            reset();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.v(TAG, "onConnected");
        mConnectionStatus = ConnectionStatus.Connected;

        // The last known location is read only while no fix is stored yet.
        if (mCurrentLocation == null) {
            try {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException exception) {
                notifyLocationUpdateError();
            }
        }

        // Resumes a start that arrived before the connection finished, or one demoted by a
        // suspension.
        if (mUpdatingStatus == UpdatingStatus.RequestedUpdates) {
            startUpdatingLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.v(TAG, "onConnectionSuspended");
        // Demoting to RequestedUpdates makes the onConnected that follows the reconnect register
        // updates again.
        if (mUpdatingStatus == UpdatingStatus.RequestingUpdates) {
            mUpdatingStatus = UpdatingStatus.RequestedUpdates;
        }
        mConnectionStatus = ConnectionStatus.Connected;
        mConnectionStatus = ConnectionStatus.Disconnected;
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.v(TAG, "onConnectionFailed");
        mConnectionStatus = ConnectionStatus.Connected;
        mConnectionStatus = ConnectionStatus.Disconnected;
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // The updating status is left as it was, so a later startUpdatingLocation finds
        // Disconnected and builds a new client.
        notifyLocationUpdateError();
    }

    @Override
    public void onLocationChanged(final Location location) {
        Log.v(TAG, "onLocationChanged " + location.toString());
        // Every listener gets the fix, and then updates are stopped after this first one.
        for (LocationManagerListener listener : mListeners) {
            listener.onLocationUpdated(location);
        }

        stopUpdatingLocation();
    }

    private void reset() {
        mUpdatingStatus = UpdatingStatus.Stopped;
        mConnectionStatus = ConnectionStatus.Disconnected;

        // Disconnects only a client that is connected or connecting, then drops it so the next
        // start builds a fresh one.
        if (mGoogleApiClient != null &&
                (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = null;
    }

    private void notifyLocationUpdateError() {
        for (LocationManagerListener listener : mListeners) {
            listener.onLocationUpdateError();
        }
    }

    private synchronized void initLocationManager() {
    }

    /**
     * Needs mAppContext from init; connect() returns at once and the outcome arrives through
     * onConnected or onConnectionFailed.
     */
    private synchronized void initLocationRequest() {
        mConnectionStatus = ConnectionStatus.Attempting;
        mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_REQUEST_INTERVAL_MS);
        mLocationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL_MS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        mGoogleApiClient.connect();
    }

    private enum UpdatingStatus {
        RequestedUpdates,
        RequestingUpdates,
        Stopped
    }

    /**
     * Attempting covers the time between connect() and the connection callback.
     */
    private enum ConnectionStatus {
        Attempting,
        Connected,
        Disconnected
    }

    /**
     * onLocationUpdateError fires for a missing permission or a failed connection.
     */
    public interface LocationManagerListener {
        void onLocationUpdated(Location location);

        void onLocationUpdateError();
    }
}
