/*
 * Reads facts about the device through stateless static methods: screen metrics and size class
 * from the context's resources, network state from the connectivity service, the device's own
 * addresses from its network interfaces, and app and build details for support e-mails. Nothing is
 * cached, so each call reflects the current rotation or network. The security provider update, the
 * interface scan and the package lookup end in false or empty text rather than an exception.
 */
package com.dranovan.classifieds.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Facts about the device: screen size, network, addresses. */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    public static float dp2px(Context context, float dp) {
        // Scales by the display density, so 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the current orientation's pixels, so width and height swap when the device
        // rotates.
        return metrics.widthPixels;
    }

    public static float getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** A large or extra-large screen. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of the layout flags, and the size constants rise from
        // small to extra-large, so one comparison covers both large and extra-large screens.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // Missing capabilities, as with no active network, count as no connection.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Brings the security provider up to date through Play services; false when that can't be done. */
    public static boolean initGooglePlayServicesIfNeeded(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
            return true;
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            return false;
        }
    }

    /** The first non-loopback address of the device (IPv4 or IPv6), or "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback addresses are skipped, so the result is one another device could
                    // see.
                    if (address.isLoopbackAddress()) continue;
                    String host = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) return host;
                    if (!useIPv4 && !isIPv4) {
                        // An IPv6 address may carry a zone after '%', so "fe80::1%wlan0" is
                        // returned as "FE80::1".
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces to read
        }
        // Also reached when no interface has an address of the wanted family.
        return "";
    }

    /** Device and app facts appended to support and feedback e-mails. */
    public static String getDeviceInfoText(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            // version stays blank
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Opens with blank lines and a rule so these facts sit apart, below whatever the user
        // writes in the e-mail.
        return "\n\n-----\n"
            + "App version: " + version + "\n"
            + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
            + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
            + "Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + "\n";
    }
}
