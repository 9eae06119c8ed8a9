/*
 * Checks whether the app may use the user's location, asks for it, and reports the outcome to
 * registered listeners. On Android M and above, requestPermission shows a rationale dialog and
 * then the system prompt; the host activity must pass its onRequestPermissionsResult call to this
 * singleton, which turns the first grant result into locationGranted or locationDenied. Below M
 * the permission comes with installation, so a yes/no dialog takes the place of the prompt, and
 * the answer is stored in AppData and sent to listeners directly. Listeners stay registered until
 * removeListener is called.
 */
package com.dranovan.classifieds.location;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v13.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.AppData;

import java.util.ArrayList;

public class LocationGrantRequester {

    /**
     * Request code given to the OS prompt; onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 35001;

    private static LocationGrantRequester sInstance;
    /**
     * Shared by both paths: OS results and pre-M dialog answers notify the same listeners.
     */
    private ArrayList<LocationGrantListener> mLocationGrantListeners = new ArrayList<LocationGrantListener>();

    private LocationGrantRequester() {
    }

    public static LocationGrantRequester getInstance() {
        if (sInstance == null) {
            sInstance = new LocationGrantRequester();
        }

        return sInstance;
    }

    public void addListener(LocationGrantListener listener) {
        mLocationGrantListeners.add(listener);
    }

    public void removeListener(LocationGrantListener listener) {
        mLocationGrantListeners.remove(listener);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only the first result is read because the request asks for one permission; an empty
            // array, as on cancellation, counts as denied.
            case PERMISSION_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    notifyLocationGranted();
                } else {

                    notifyLocationDenied();
                }
                return;
            }
        }
    }

    private void notifyLocationGranted() {
        for (LocationGrantListener listener : mLocationGrantListeners) {
            listener.locationGranted();
        }
    }

    private void notifyLocationDenied() {
        for (LocationGrantListener listener : mLocationGrantListeners) {
            listener.locationDenied();
        }
    }

    public boolean hasPermissions(final Activity activity) {
        // The OS check is computed first but only decides the result on M and above.
        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Below M the saved choice decides: with no choice saved,
        // AppData.setLocationRequested(false) is called and false returned; otherwise the stored
        // usingUserLocation value is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Permissions were granted at installation time - we need to rely on the local setting
            if (!AppData.hasSetUserLocation(activity)) {
                AppData.setLocationRequested(false);
                return false;
            } else {
                hasPermission = AppData.usingUserLocation(activity);
            }
        } else {
            // On M and above the OS answer is copied into AppData, so on the next call the stored
            // setting follows a permission granted or revoked in system settings.
            AppData.setUsingUserLocation(activity, hasPermission);
        }

        return hasPermission;
    }

    // This should be called when a location-based action is tapped and the user does not already
    // have permission to access location
    // Returns true if the permission is already granted (Android M and above only)
    public boolean requestPermission(final Activity activity) {
        // Below M this always returns false; the dialog shows only when no choice is saved, and if
        // one is saved nothing is shown and no listener is notified.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Permissions were granted at installation time - we need to rely on the local setting
            if (!AppData.hasSetUserLocation(activity)) {
                AppData.setLocationRequested(false);
                // Present an AlertDialog explaining the location rationale
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.location_permission_rationale_title));
                // Not cancelable, so the user must tap yes or no and each listener then gets
                // either locationGranted or locationDenied.
                builder.setCancelable(false);
                builder.setMessage(activity.getString(R.string.location_permission_enable_location));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppData.setUsingUserLocation(activity, true);
                        notifyLocationGranted();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppData.setUsingUserLocation(activity, false);
                        notifyLocationDenied();
                    }
                });
                builder.create().show();
            }

        } else {
            // Already granted: returns true at once without a dialog or any listener callback.
            if (hasPermissions(activity)) {
                return true;
            }

            // Present an AlertDialog explaining the location rationale and request the
            // permission from the OS once it is confirmed
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.location_permission_rationale_title));
            // The dialog has only an OK button and cannot be cancelled, so the OS prompt always
            // follows; its answer arrives later through onRequestPermissionsResult.
            builder.setCancelable(false);
            builder.setMessage(activity.getString(R.string.location_permission_pre_prompt));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissionFromOs(activity);
                }
            });
            builder.create().show();
        }

        return false;
    }

    private void requestPermissionFromOs(Activity activity) {
        // The result goes to the activity, which must forward it to onRequestPermissionsResult
        // here for listeners to hear of it.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_LOCATION);
    }

    /**
     * Implemented by callers waiting on the decision; the same callbacks serve OS results and the
     * pre-M dialog.
     */
    public interface LocationGrantListener {
        void locationGranted();

        void locationDenied();
    }
}
