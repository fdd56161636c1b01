package com.ixderex.accuclass.push;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.bluetooth.BluetoothAdvertiser;
import com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.fragments.ManualSwipesFragment;
import com.ixderex.commons.utils.StorageUtils;
import com.ixderex.stubserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session beacon: an instructor turns it on and off from the manual swipes screen, and a
 * student's phone, told by push, watches for it and signs in and out. Bluetooth and location are
 * Robolectric's: the tests feed the scan results and location fixes the hardware would deliver.
 */
public class BeaconTest extends AppTestBase {

    private static final String SESSION = "ses-bio-now";
    private static final String CLASS_NAME = "Introduction to Biology";

    private ActivityController<MainActivity> controller;

    @After
    public void stopMonitoring() {
        BluetoothServiceMonitor.getInstance().stopMonitoring();
        server.getStore().beacons.remove(SESSION);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private MainActivity studentMain() {
        controller = openMain(STUDENT, "student1");
        return controller.get();
    }

    /** The student taps the beacon-enabled notification; the task runs in the open main screen. */
    private void tapBeaconNotification() throws Exception {
        PushTest.receive("beaconenabled", SESSION, CLASS_NAME, CLASS_NAME);
        List<Notification> notifications = PushTest.notifications();
        Notification notification = notifications.get(notifications.size() - 1);
        assertEquals(MessagingService.ATTENDANCE_CHANNEL, notification.getChannelId());
        PushTest.tap(notification);
        controller.newIntent(PushTest.started());
        idle();
    }

    /** Waits for the monitor's next 5 s scan and returns its scanner. */
    private static ShadowBluetoothLeScanner awaitScan() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        waitFor(() -> !scanner.getActiveScans().isEmpty());
        return scanner;
    }

    private static void awaitScanEnd(ShadowBluetoothLeScanner scanner) {
        waitFor(() -> scanner.getActiveScans().isEmpty());
    }

    /** The beacon is in range: the scanner reports it to the scans whose filters it matches. */
    private static void seeBeacon(ShadowBluetoothLeScanner scanner, BluetoothDevice device, String uuid) {
        UUID id = UUID.fromString(uuid);
        byte[] record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 17).put((byte) 0x07)
                .putLong(id.getLeastSignificantBits()).putLong(id.getMostSignificantBits()).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Sees the beacon in the scan under way; the next cycle, which has it on record, starts at once. */
    private static void seeBeaconUntilTheNextScan(ShadowBluetoothLeScanner scanner, BluetoothDevice device, String uuid) {
        List<ShadowBluetoothLeScanner.ScanParams> current = scanner.getActiveScans();
        seeBeacon(scanner, device, uuid);
        waitFor(() -> scanner.getActiveScans().stream().anyMatch(scan -> current.stream().noneMatch(seen -> seen == scan)));
    }

    /** Threads of scheduled pools made with the default thread factory, waiting for their next task. */
    private static long idlePoolThreads() {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getName().startsWith("pool-")
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue")))
                .count();
    }

    private static Location fix(double latitude, long minutes) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.1);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis() + minutes * 60_000);
        location.setElapsedRealtimeNanos(minutes * 60_000_000_000L);
        return location;
    }

    @Test
    public void studentEnteringThenLeavingTheBeaconsRangeIsSwipedInThenOut() throws Exception {
        String uuid = UUID.randomUUID().toString();
        server.getStore().beacons.put(SESSION, uuid);
        shadowOf(adapter()).setEnabled(false);
        MainActivity main = studentMain();
        int swipes = swipeCount("u-ada");
        long poolThreads = idlePoolThreads();

        // The roll call asks for the location permission, then to turn Bluetooth on.
        tapBeaconNotification();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A request cut short gives no result at all; the one answered next goes on.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);

        // In range: signed in ("0") on the server.
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ShadowBluetoothLeScanner scanner = awaitScan();
        seeBeacon(scanner, beacon, uuid);
        awaitScanEnd(scanner);
        waitFor(() -> swipeCount("u-ada") == swipes + 1);
        assertEquals(Store.IN, lastSwipe("u-ada").optInt("Type"));
        assertEquals("beacon", lastSwipe("u-ada").optString("Source"));
        waitFor(() -> shows(main, main.getString(R.string.signed_in_to_x, CLASS_NAME)));

        // The first fix after sign-in is where the class is.
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(fix(51.5, 0));

        // Out of range but still in the room: no sign-out. The next cycle's scan is the sign.
        awaitScan();
        awaitScanEnd(scanner);
        awaitScan();
        assertEquals(swipes + 1, swipeCount("u-ada"));

        // Back in range, then 300 m away with the beacon still seen: no sign-out either.
        seeBeaconUntilTheNextScan(scanner, beacon, uuid);
        shadowOf(locations).simulateLocation(fix(51.5027, 1));
        waitForBackgroundTasks();
        assertEquals(swipes + 1, swipeCount("u-ada"));

        // Away and out of range signs out ("1").
        awaitScanEnd(scanner);
        waitFor(() -> swipeCount("u-ada") == swipes + 2);
        assertEquals(Store.OUT, lastSwipe("u-ada").optInt("Type"));
        // Five scans and two connection tries later, the monitor holds one thread for each step.
        assertTrue(idlePoolThreads() - poolThreads <= 2);
    }

    @Test
    public void beaconDisabledPushOrAnInvalidBeaconStopsMonitoring() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
        MainActivity main = studentMain();
        int swipes = swipeCount("u-ada");

        // No beacon on the server for the session: nothing to watch for.
        tapBeaconNotification();
        waitFor(() -> shows(main, main.getString(R.string.proximity_not_available)));
        assertFalse(BluetoothServiceMonitor.getInstance().isMonitoring());

        String uuid = UUID.randomUUID().toString();
        server.getStore().beacons.put(SESSION, uuid);
        tapBeaconNotification();
        waitFor(() -> BluetoothServiceMonitor.getInstance().isMonitoring());
        ShadowBluetoothLeScanner scanner = awaitScan();
        PushTest.receive("beacondisabled", SESSION, CLASS_NAME, CLASS_NAME);
        assertFalse(BluetoothServiceMonitor.getInstance().isMonitoring());
        assertTrue(scanner.getActiveScans().isEmpty());

        // The beacon was turned off before this phone heard the push: the server refuses the
        // sign-in and monitoring stops.
        tapBeaconNotification();
        awaitScan();
        server.getStore().beacons.remove(SESSION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        synchronized (server.getStore()) {
            seeBeacon(scanner, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"), uuid);
            waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        }
        waitFor(() -> !BluetoothServiceMonitor.getInstance().isMonitoring());
        assertEquals(swipes, swipeCount("u-ada"));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * With location services off the student is still signed in, and so again when the beacon is
     * turned off and back on.
     */
    @Test
    public void eachNewBeaconSignsInEvenWithLocationOff() throws Exception {
        String uuid = UUID.randomUUID().toString();
        server.getStore().beacons.put(SESSION, uuid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
        MainActivity main = studentMain();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        int swipes = swipeCount("u-ada");
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

        for (int stay = 1; stay <= 2; stay++) {
            tapBeaconNotification();
            seeBeaconUntilTheNextScan(awaitScan(), beacon, uuid);
            int signedIn = swipes + stay;
            waitFor(() -> swipeCount("u-ada") == signedIn);
            PushTest.receive("beacondisabled", SESSION, CLASS_NAME, CLASS_NAME);
        }
    }

    @Test
    public void instructorTurnsTheBeaconOnAndOffWithEverybodySwipedOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(adapter()).setEnabled(false);
        controller = syncedMain(INSTRUCTOR, "teach123");
        MainActivity main = controller.get();

        // Roll call by times → the session happening now.
        runAction(main, R.string.roll_call_by_times_action);
        RecyclerView sessions = screen(main).findViewById(R.id.sessions_view);
        row(sessions, CLASS_NAME).performClick();
        waitFor(() -> main.getNavigation().getVisibleFragment() instanceof ManualSwipesFragment);
        View screen = screen(main);
        View fab = screen.findViewById(R.id.proximity_fab);

        // Bluetooth is off: the system's prompt turns it on first.
        fab.performClick();
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        waitFor(() -> server.getStore().beaconFor(SESSION) != null);
        String uuid = server.getStore().beaconFor(SESSION);
        waitFor(() -> SESSION.equals(StorageUtils.getString(ManualSwipesFragment.PROXIMITY_ACTIVE_SESSION)));
        assertEquals(new ParcelUuid(UUID.fromString(uuid)),
                shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids().get(0));
        assertTrue(BluetoothAdvertiser.getInstance().isBroadcasting());

        // Two students sign in by the beacon; the list shows it within the next 5 s refresh.
        for (String student : new String[]{"u-ada", "u-charles"}) {
            JSONObject user = server.getStore().user(student);
            server.getStore().addSwipe(System.currentTimeMillis(), Store.IN, user.optString("CardNumber"), user,
                    server.getStore().session(SESSION), null, "beacon", "phone", student);
        }
        RecyclerView students = screen.findViewById(R.id.students_view);
        String signedIn = main.getString(R.string.signed_x_at_x, main.getString(R.string.in), "");
        waitFor(() -> findText(row(students, "Ada"), signedIn) != null);

        // A tap while broadcasting, then leaving within 5 s: polling does not start again behind
        // the closed screen. The screen is opened again to turn the beacon off.
        ManualSwipesFragment swipes = (ManualSwipesFragment) visible(main);
        row(students, "Dijkstra").performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Field pool = ManualSwipesFragment.class.getDeclaredField("logsUpdatePool");
        pool.setAccessible(true);
        assertNull(pool.get(swipes));
        row(sessions, CLASS_NAME).performClick();
        waitFor(() -> visible(main) instanceof ManualSwipesFragment);
        fab = screen(main).findViewById(R.id.proximity_fab);

        // Turning it off, the instructor chooses to swipe everybody out.
        fab.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.getStore().beaconFor(SESSION) == null);
        for (String student : new String[]{"u-ada", "u-charles"}) {
            assertEquals(Store.OUT, lastSwipe(student).optInt("Type"));
            assertEquals("beacon-off", lastSwipe(student).optString("Source"));
        }
        waitFor(() -> StorageUtils.getString(ManualSwipesFragment.PROXIMITY_ACTIVE_SESSION) == null);
        assertFalse(BluetoothAdvertiser.getInstance().isBroadcasting());
    }
}
