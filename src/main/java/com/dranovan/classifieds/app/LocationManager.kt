/*
 * Keeps one shared, newest device location from the fused location provider and turns it into a
 * search location with city, state and zip. getDeviceLocation checks the fine-location permission
 * and asks for it through the launcher set by registerForDeviceLocationPermission. Once permission
 * is held, getLastLocation uses the cached fix if it is recent, and otherwise requestLocation asks
 * for one fresh update that arrives in locationCallback. Each outcome goes through
 * attemptUpdateBestLocation and locationRequestCompleted, which notifies the weakly held
 * listeners. An accepted fix also posts a reverse-geocode request, whose tagged reply comes back
 * on the bus to onLocationDetermined.
 */
package com.dranovan.classifieds.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.GeocodeRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.model.SearchLocation
import com.squareup.otto.Subscribe
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

object LocationManager {

    /**
     * onLocationResult fires once per completed attempt; when updated is false the location passed
     * is the previously kept fix, or null if none was ever kept.
     */
    interface Listener {
        fun onLocationResult(location: Location?, updated: Boolean)

        fun onLocationReverseGeocoded(response: GeocodeResponseEvents.LatLngToCityStateZip)
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Weak references do not keep listeners alive; a collected listener is skipped when notifying.
     */
    private val listeners = mutableListOf<WeakReference<Listener>>()
    private var bestLocation: Location? = null
    /**
     * Replaced with a fresh object for every accepted fix; city, state and zip are filled in later
     * by onLocationDetermined.
     */
    var bestSearchLocation: SearchLocation = SearchLocation.getUnknownDeviceLocation()
        private set

    var isLocationRequestActive = false
        private set

    /**
     * Registers the singleton on the bus the first time the object is touched, so geocode replies
     * reach onLocationDetermined.
     */
    init {
        ApiBus.register(this)
    }

    /**
     * Starting from a new unknown-device location drops the city, state and zip of the previous
     * fix; a null location leaves it without coordinates.
     */
    private fun setBestLocation(location: Location?) {
        bestLocation = location
        bestSearchLocation = SearchLocation.getUnknownDeviceLocation()
        location?.run {
            bestSearchLocation.setLatLng(latitude, longitude)
        }
    }

    /**
     * On grant the flow continues with getLastLocation; on denial the settings alert is shown and
     * listeners get a failed result.
     */
    fun registerForDeviceLocationPermission(fragment: Fragment, activity: Activity) {
        val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            logAnalyticsEvent(activity, isGranted)
            if (isGranted) {
                getLastLocation(activity.applicationContext)
            } else {
                displayPermissionRequiredAlert(activity)
                locationRequestCompleted(false)
            }
        }
        requestPermissionLauncher = launcher
        // Clears the launcher on destroy only if it is still this fragment's, so a launcher
        // registered later by another fragment survives.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && requestPermissionLauncher === launcher) {
                requestPermissionLauncher = null
            }
        })
    }

    fun getDeviceLocation(activity: Activity?) {
        activity ?: return
        // The client is created once from the application context and reused.
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity.applicationContext)
        }
        // Set before the permission check so that getLastLocation and the callbacks treat this
        // request as in progress.
        isLocationRequestActive = true
        if (ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSION) == PERMISSION_GRANTED) {
            getLastLocation(activity.applicationContext)
        } else {
            // Without a launcher from registerForDeviceLocationPermission, nothing is requested and
            // the request ends at once.
            requestPermissionLauncher?.launch(LOCATION_PERMISSION) ?: locationRequestCompleted(false)
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(WeakReference(listener))
    }

    /**
     * Removes only the first matching entry, so a listener added twice must be removed twice.
     */
    fun removeListener(listener: Listener) {
        val index = listeners.indexOfFirst { it.get() == listener }
        if (index >= 0) {
            listeners.removeAt(index)
        }
    }

    private fun displayPermissionRequiredAlert(activity: Activity) {
        val alert = AlertDialog.Builder(activity).apply {
            setTitle(R.string.permission_required)
            setMessage(R.string.allow_location_permission)
            // Opens this app's system details page, where the user can grant the permission by
            // hand.
            setPositiveButton(R.string.change_permissions) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }
        alert.create().show()
    }

    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Takes the first delivered fix and then removes itself, so each requestLocation call yields
     * one result.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult ?: run {
                locationRequestCompleted(false)
                return
            }
            attemptUpdateBestLocation(locationResult.lastLocation!!)
            fusedLocationClient?.removeLocationUpdates(this)
        }
    }

    private fun attemptUpdateBestLocation(location: Location) {
        val best = bestLocation
        when {
            // Only a strictly newer fix is kept: with a stored time of 5000 ms, a fix at 5000 ms
            // is rejected and listeners get the old one with updated false.
            best != null && location.time <= best.time -> locationRequestCompleted(false)
            else -> {
                setBestLocation(location)
                locationRequestCompleted(true)
            }
        }
    }

    private fun locationRequestCompleted(locationUpdated: Boolean) {
        isLocationRequestActive = false
        // The geocode request is posted before listeners are told, but its reply comes later
        // through onLocationDetermined.
        if (locationUpdated && bestLocation != null) {
            val latitude = bestLocation!!.latitude
            val longitude = bestLocation!!.longitude
            val reverseLookupRequest = GeocodeRequestEvents.LatLngToCityStateZip(latitude, longitude).apply {
                // The tag lets onLocationDetermined ignore geocode replies that other callers
                // requested.
                tag = LAT_LNG_REQUEST_LOCATION_MANAGER
            }
            ApiBus.postRequestWithoutId(reverseLookupRequest)
        }
        listeners.forEach { item ->
            item.get()?.onLocationResult(bestLocation, locationUpdated)
        }
    }
    
    private fun getLastLocation(context: Context) {
        // Goes ahead only with permission and a lastLocation task; otherwise an active request
        // ends as failed.
        if (ActivityCompat.checkSelfPermission(context, LOCATION_PERMISSION) == PERMISSION_GRANTED
                && fusedLocationClient?.lastLocation != null) {
            fusedLocationClient?.lastLocation?.addOnCompleteListener {
                when {
                    it.isSuccessful && it.result != null -> {
                        val location = it.result!!
                        val diff = Date().time - location.time
                        // toMinutes truncates, so a fix 20 min 50 s old counts as 20 and is used,
                        // while one 21 minutes old exceeds the limit and a fresh fix is requested.
                        val lastLocationAgeInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                        when (lastLocationAgeInMinutes > LAST_LOCATION_EXPIRE_MINUTES) {
                            true -> requestLocation(context)
                            else -> attemptUpdateBestLocation(it.result!!)
                        }
                    }
                    // A successful task with a null result means no cached fix, so a live update
                    // is requested.
                    it.isSuccessful -> requestLocation(context)
                    else -> {
                        it.exception?.printStackTrace()
                        // The error ends the request only if it is still marked active.
                        if (isLocationRequestActive) {
                            locationRequestCompleted(false)
                        }
                    }
                }
            }
        }
        else if (isLocationRequestActive) {
            locationRequestCompleted(false)
        }
    }

    private fun requestLocation(context: Context) {
        // The permission is checked again here as well, because requestLocationUpdates needs it.
        if (ActivityCompat.checkSelfPermission(context, LOCATION_PERMISSION) != PERMISSION_GRANTED) {
            return
        }
        // Default request settings are used; locationCallback stops the updates after the first
        // result.
        val request: LocationRequest = LocationRequest.create()
        fusedLocationClient?.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    private fun logAnalyticsEvent(context: Context, isGranted: Boolean) {
        // The analytics label depends only on whether the permission was granted.
        either(isGranted, "permission granted", "permission denied")
            .also { analyticsLabel ->
                Analytics.triggerGaEvent("use my location", analyticsLabel, AnalyticsFormat.getMemberIdString())
            }
    }
    
    @Subscribe
    fun onLocationDetermined(event: GeocodeResponseEvents.LatLngToCityStateZip) {
        // Only replies tagged by locationRequestCompleted are handled; the address is written into
        // the current bestSearchLocation before listeners are told.
        if (event.tag == LAT_LNG_REQUEST_LOCATION_MANAGER) {
            bestSearchLocation.setCityStateZip(event.city, event.state, event.zip, event.country, false)
            listeners.forEach { item ->
                item.get()?.onLocationReverseGeocoded(event)
            }
        }
    }

    private const val LAT_LNG_REQUEST_LOCATION_MANAGER = 101
    private const val LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
    /**
     * Compared with the truncated whole-minute age of the cached fix.
     */
    private const val LAST_LOCATION_EXPIRE_MINUTES = 20
}

/**
 * Returns the first string when the condition holds and the second otherwise.
 */
private inline fun either(condition: Boolean, eitherTrueValue: String, eitherFalseValue: String) = if (condition) eitherTrueValue else eitherFalseValue
