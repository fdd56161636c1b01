package com.ixderex.commons.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixderex.commons.IxderexApplication;

public class SystemUtils {

    private static final String DEVICE_ID = "System.DeviceId";

    /**
     * True when the active network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The version name of the installed package, e.g. "1.7.1".
     */
    public static String getAppVersion() {
        Context context = IxderexApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's ANDROID_ID. When the system gives none, a random id is made once and stored.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = StorageUtils.getString(DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = GuidUtils.newUUID();
            StorageUtils.setString(DEVICE_ID, id);
        }
        return id;
    }
}
