/*
 * Reacts to a beacon-disabled push by detaching every registered callback from the shared
 * Bluetooth monitor and then stopping its monitoring; no notification is shown.
 */
package com.ixderex.accuclass.fcm.notifications;

import android.content.Context;

import com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor;
import com.ixderex.accuclass.fcm.NotificationHandling;

import java.util.Map;

/**
 * Beacondisabled notification callback
 */
public class Beacondisabled implements NotificationHandling {

    @Override
    public void onHandle(Context context, Map<String, String> message) throws Exception {
        BluetoothServiceMonitor.getInstance().removeAllCallbacks();
        BluetoothServiceMonitor.getInstance().stopMonitoring();
    }

}
