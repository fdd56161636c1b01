/*
 * Advertises a BLE service UUID from this device so nearby scanners can detect it, through one
 * shared instance. isSupported should be checked before use, since it needs Lollipop or later, the
 * BLE system feature and multiple-advertisement support on the adapter. startBroadcasting records
 * the UUID and asks the system to advertise. The broadcasting flag turns true only when the system
 * reports that the start succeeded, and stopBroadcasting does nothing until then.
 */
package com.ixderex.accuclass.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.ixderex.accuclass.AccuClassApplication;

public class BluetoothAdvertiser {

    public static boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        boolean hasBLEFeature = AccuClassApplication.getInstance().getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBLEFeature) {
            return false;
        }
        // Reached only on Lollipop or newer with BLE present, where the adapter reports whether it
        // can advertise.
        return BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported();
    }

    private static BluetoothAdvertiser instance;

    private AdvertiseCallback callback;
    private ParcelUuid serviceUuid;
    private boolean broadcasting;

    private BluetoothAdvertiser() {
    }

    public static BluetoothAdvertiser getInstance() {
        if (instance == null) {
            instance = new BluetoothAdvertiser();
        }
        return instance;
    }

    public void startBroadcasting(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .build();
        // No device name: with the flags and a 128-bit UUID only 8 characters of it fit in the 31
        // bytes, so most names failed with DATA_TOO_LARGE. Scanners filter by the UUID alone.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(serviceUuid)
                .build();
        // Kept in a field because stopAdvertising must be given the same callback object that
        // started advertising.
        callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                broadcasting = true;
            }

            @Override
            public void onStartFailure(int errorCode) {
                broadcasting = false;
            }
        };
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()
                .startAdvertising(settings, data, callback);
    }

    public void stopBroadcasting() {
        // A start that failed or is not yet confirmed leaves broadcasting false, so this returns
        // early and keeps the UUID and callback as they were.
        if (!isBroadcasting())
            return;

        BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser().stopAdvertising(callback);
        serviceUuid = null;
        callback = null;
        broadcasting = false;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }
}
