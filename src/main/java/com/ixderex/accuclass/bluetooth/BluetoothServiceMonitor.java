/*
 * Watches for a device advertising one BLE service UUID and tells registered listeners when it
 * comes into range and when it leaves. Monitoring runs a repeating four-step cycle driven by
 * next(): a five-second filtered scan, then a five-second GATT connection attempt to the last
 * found device if the scan missed it, then two checks comparing this cycle's discovered flag with
 * the previous cycle's wasDiscovered to fire entry and exit events. Each step calls next() when it
 * finishes, either directly or from a scheduled executor thread, and the cycle keeps going until
 * stopMonitoring clears the monitoring flag. If Bluetooth is off, starting waits for the user's
 * answer to an enable request through MainActivity.
 */
package com.ixderex.accuclass.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluetoothServiceMonitor implements MainActivity.OnActivityResult {

    /**
     * Scanning is offered only from Android 6.0 (M) on, a stricter bound than the advertiser's
     * Lollipop check.
     */
    public static boolean supportBleScan() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public interface GattScannerCallback {
        void onStartMonitoring();

        void onDeviceEnterZone();

        void onDeviceExitZone();
    }

    private static BluetoothServiceMonitor instance;

    private List<GattScannerCallback> callbacks = new ArrayList<>();

    private ParcelUuid serviceUuid;
    private BluetoothDevice discoveredDevice;

    /**
     * Step indices of one cycle, run in this order; ACTIONS is their count, and action wraps back
     * to 0 when it reaches it.
     */
    private static final int ACTIONS = 4;
    private static final int ACTION_SCANNING = 0;
    private static final int ACTION_CONNECTING = 1;
    private static final int ACTION_DETECTING_ENTRIES = 2;
    private static final int ACTION_DETECTING_EXITS = 3;

    private boolean monitoring;
    /**
     * Starts at -1 so that the first next() call increments it to ACTION_SCANNING.
     */
    private int action = -1;
    private boolean discovered;
    /**
     * discovered holds this cycle's result and wasDiscovered the previous cycle's, copied over by
     * reset() when a new cycle begins.
     */
    private boolean wasDiscovered;
    private ScheduledThreadPoolExecutor scanningThread;
    private ScheduledThreadPoolExecutor connectingThread;

    private BluetoothServiceMonitor() {
    }

    public static BluetoothServiceMonitor getInstance() {
        if (instance == null) {
            instance = new BluetoothServiceMonitor();
        }
        return instance;
    }

    /**
     * Restarts from a clean state with both flags false, so a device already in range gives a
     * fresh entry event after the first cycle.
     */
    public void startMonitoringService(String serviceUuid) {
        if (isMonitoring())
            stopMonitoring();

        this.discovered = false;
        this.wasDiscovered = false;
        this.discoveredDevice = null;
        this.action = -1;
        this.monitoring = true;
        this.serviceUuid = ParcelUuid.fromString(serviceUuid);

        // If Bluetooth is off, start() is deferred to onActivityResult, which runs it only when
        // the user accepts; monitoring stays true meanwhile.
        if (isReadyForScan()) {
            start();
        }
    }

    private void start() {
        callOnStartMonitoring();
        next();
    }

    private boolean isReadyForScan() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            MainActivity activity = AccuClassApplication.getInstance().getActivity();
            activity.setWaiterForActivityResult(this);
            // The request code is 0, and onActivityResult ignores it and checks only the result
            // code.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity activity = AccuClassApplication.getInstance().getActivity();
        activity.setWaiterForActivityResult(null);
        if (resultCode == Activity.RESULT_OK) {
            start();
        }
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void stopMonitoring() {
        monitoring = false;

        if (scanningThread != null) {
            scanningThread.shutdownNow();
            scanningThread = null;
            // A scan under way is stopped too; its timer is gone, so it would run on for good.
            if (action == ACTION_SCANNING && BluetoothAdapter.getDefaultAdapter().isEnabled())
                stopScanning();
        }

        if (connectingThread != null) {
            connectingThread.shutdownNow();
            connectingThread = null;
        }
    }

    /**
     * Example: after ACTION_DETECTING_EXITS (3) the increment gives 4, which equals ACTIONS, so
     * reset() saves the cycle's result and action returns to 0 for a new scan.
     */
    private void next() {
        action++;
        if (action >= ACTIONS) {
            reset();
            action = 0;
        }
        executeNextStep();
    }

    private void reset() {
        this.wasDiscovered = discovered;
    }

    private void executeNextStep() {
        // Any next() that runs after stopMonitoring ends here, which is what halts the cycle.
        if (!monitoring)
            return;

        switch (action) {
            case ACTION_SCANNING:
                scan();
                break;
            case ACTION_CONNECTING:
                connect();
                break;
            case ACTION_DETECTING_ENTRIES:
                detectEntries();
                break;
            case ACTION_DETECTING_EXITS:
                detectExits();
                break;
        }
    }

    private void scan() {
        // Cleared before each scan, so the device counts as present only if this cycle finds it,
        // either through a scan result or through the connection step.
        this.discovered = false;
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(serviceUuid).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()
                .startScan(Collections.singletonList(filter), settings, scanCallback);

        // One executor serves every cycle until monitoring stops and shuts it down.
        if (scanningThread == null)
            scanningThread = new ScheduledThreadPoolExecutor(1);
        scanningThread.schedule(new Runnable() {
            @Override
            public void run() {
                stopScanning();
                next();
            }
        }, 5, TimeUnit.SECONDS);
    }

    private void stopScanning() {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
    }

    private void connect() {
        // The step is skipped when the scan already found the device, or when no device has been
        // found yet to try.
        if (discovered || discoveredDevice == null) {
            next();
            return;
        }
        // With autoConnect false this is a direct attempt, and the callback marks the device
        // discovered only if the link comes up during this step.
        final BluetoothGatt gatt = discoveredDevice.connectGatt(AccuClassApplication.getInstance(), false, connectCallback, BluetoothDevice.TRANSPORT_LE);
        if (connectingThread == null)
            connectingThread = new ScheduledThreadPoolExecutor(1);
        connectingThread.schedule(new Runnable() {
            @Override
            public void run() {
                // The GATT handle is closed after five seconds whether or not it connected, and
                // the cycle then moves on to the entry check.
                gatt.close();
                if (!monitoring)
                    return;

                next();
            }
        }, 5, TimeUnit.SECONDS);
    }

    private void detectEntries() {
        if (discovered && !wasDiscovered) {
            callOnDeviceEnterZone();
        }
        next();
    }

    private void detectExits() {
        if (!discovered && wasDiscovered) {
            callOnDeviceExitZone();
        }
        next();
    }

    public void addCallback(GattScannerCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(GattScannerCallback callback) {
        this.callbacks.remove(callback);
    }

    public void removeAllCallbacks() {
        this.callbacks.clear();
    }

    private void callOnStartMonitoring() {
        // Each call iterates over a copy, so a listener can add or remove listeners from inside
        // its callback.
        for (GattScannerCallback callback : new ArrayList<>(callbacks)) {
            callback.onStartMonitoring();
        }
    }

    private void callOnDeviceEnterZone() {
        for (GattScannerCallback callback : new ArrayList<>(callbacks)) {
            callback.onDeviceEnterZone();
        }
    }

    private void callOnDeviceExitZone() {
        for (GattScannerCallback callback : new ArrayList<>(callbacks)) {
            callback.onDeviceExitZone();
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Keeps the latest matching device so the connect step has a target in later cycles
            // when a scan misses it.
            discoveredDevice = result.getDevice();
            discovered = true;
        }
    };
    private BluetoothGattCallback connectCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection that completes after the cycle has moved past the connecting step is
            // not counted.
            if (action == ACTION_CONNECTING && newState == BluetoothProfile.STATE_CONNECTED) {
                discovered = true;
            }
            gatt.close();
        }
    };
}
