package com.ixderex.accuclass.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.Splash;
import com.ixderex.accuclass.activities.SyncActivity;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.AttendanceLogSave;
import com.ixderex.accuclass.utils.SwipeUploader;
import com.ixderex.accuclass.utils.SyncUtils;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.StorageUtils;
import com.ixderex.stubserver.Store;
import com.ixderex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker's offline copy: SyncActivity from the app's start and from the drawer, its failure
 * menu, and sending the database as diagnostics.
 */
public class SyncTest extends AppTestBase {

    private static final String[] TABLES = {"Semester", "User", "Clazz", "Classroom", "Session", "Enrollment"};

    /** A first sync from the app's start: Splash opens SyncActivity, which fills the database and opens the main screen. */
    @Test
    public void firstSyncFillsEveryTableFromTheServerAndLandsOnMain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SPLASH", Context.MODE_PRIVATE)
                .edit().putBoolean("launched", true).apply();
        signIn(INSTRUCTOR, "teach123");
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity sync = openSync(() -> launchStarted(splash));
        assertEquals(SyncActivity.class, sync.getClass());

        mainAfter(sync);

        Store store = server.getStore();
        // The instructor teaches every seeded class, so every record of the college is theirs.
        long[] expected = {store.semesters.size(), store.users.size(), store.classes.size(), store.classrooms.size(),
                store.sessions.size(), store.enrollments.size()};
        assertEquals(Arrays.toString(expected), Arrays.toString(counts()));
        assertEquals("true", StorageUtils.getString("SendDiagnostics"));
        assertEquals(store.statusesOf("cls-bio101").toString(), StorageUtils.getString("AttendanceStatuses_cls-bio101"));
        assertFalse(SyncUtils.syncRequired());

        // The app's own factories read what the sync stored: the session held now, its class's
        // current students (one dropped ten days ago left out), a student by card.
        Session now = Factory.getInstance().getSessionFactory().getById("ses-bio-now");
        assertEquals("room-a101", now.getClassroomId());
        assertEquals(store.enrolled("cls-bio101").size(), Factory.getInstance().getClassFactory().getEnrollments(now).size());
        assertFalse(Factory.getInstance().getClassFactory().isUserEnrolled("u-barbara", "cls-bio101"));
        String card = store.user("u-katherine").getString("CardNumber");
        assertEquals("u-katherine", Factory.getInstance().getStudentFactory().getByCardNumber(card).getId());
    }

    /**
     * A sync from the drawer whose server fails part way shows the failure and the menu; Cancel puts
     * back the data of the sync before and opens the main screen. Before a first sync the menu has
     * no Cancel, and Retry runs the sync again; Logout signs out.
     */
    @Test
    public void failedSyncShowsTheMenuAndCancelRestoresTheEarlierData() throws Exception {
        signIn(ADMINISTRATOR, "admin123");
        Activity sync = openSync(() -> Robolectric.buildActivity(SyncActivity.class).setup().get());
        Runnable heal = failService("session.list");
        try {
            waitFor(() -> menu() != null);
            assertTrue(shows(sync, sync.getString(R.string.sync_error)));
            assertEquals(Arrays.asList(sync.getString(R.string.retry), sync.getString(R.string.logout)), menuTexts());
        } finally {
            heal.run();
        }
        clickMenu(sync.getString(R.string.retry));
        MainActivity main = mainAfter(sync).get();
        long[] synced = counts();
        assertTrue(synced[0] > 0);

        // The server gains a semester, then fails after the semesters are stored.
        JSONObject added = new JSONObject().put("Id", "sem-added").put("Name", "Added Semester")
                .put("Start", Store.now()).put("End", Store.now());
        server.getStore().semesters.add(added);
        heal = failService("session.list");
        try {
            MainActivity home = main;
            sync = openSync(() -> fromDrawer(home, R.string.sync_action));
            waitFor(() -> menu() != null);
            assertEquals(synced[0] + 1, count("Semester"));
            assertEquals(0, count("Session"));
            assertTrue(shows(sync, sync.getString(R.string.sync_error)));
            assertEquals(Arrays.asList(sync.getString(R.string.cancel), sync.getString(R.string.retry),
                    sync.getString(R.string.logout)), menuTexts());

            clickMenu(sync.getString(R.string.cancel));
            main = mainAfter(sync).get();
        } finally {
            heal.run();
            server.getStore().semesters.remove(added);
        }
        assertEquals(Arrays.toString(synced), Arrays.toString(counts()));
        assertFalse(SyncUtils.syncRequired());

        // Logout from the menu signs out and empties the local copy.
        heal = failService("session.list");
        try {
            MainActivity home = main;
            sync = openSync(() -> fromDrawer(home, R.string.sync_action));
            waitFor(() -> menu() != null);
            clickMenu(sync.getString(R.string.logout));
        } finally {
            heal.run();
        }
        assertEquals(LoginActivity.class, launchStarted(sync).getClass());
        assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(counts()));
        assertEquals(0, count("Account"));
    }

    /** A retry that fails again keeps the backup of the data before the sync: Cancel still puts that back. */
    @Test
    public void cancelAfterAFailedRetryRestoresTheEarlierData() throws Exception {
        MainActivity main = syncedMain(ADMINISTRATOR, "admin123").get();
        long[] synced = counts();
        Runnable heal = failService("session.list");
        try {
            Activity sync = openSync(() -> fromDrawer(main, R.string.sync_action));
            waitFor(() -> menu() != null);
            clickMenu(sync.getString(R.string.retry));
            waitFor(() -> menu() != null);
            clickMenu(sync.getString(R.string.cancel));
            mainAfter(sync);
        } finally {
            heal.run();
        }
        assertEquals(Arrays.toString(synced), Arrays.toString(counts()));
    }

    /** Swipes and attendance taken offline since the last sync reach the server when the next one runs. */
    @Test
    public void nextSyncUploadsPendingSwipesAndAttendance() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();

        // Stored as the station and the roll call store them while the server cannot be reached.
        storePendingSwipe();
        AttendanceLog log = new AttendanceLog();
        log.setId(GuidUtils.newUUID());
        log.setSession("ses-bio-now");
        log.setUserId("u-edsger");
        log.setDate(new Date());
        log.setStatus("late");
        log.setNotes("bus strike");
        log.setUploaded(false);
        Factory.getInstance().getAttendanceLogFactory().updateOrInsert(log);
        int swipes = server.getStore().swipes.size(), logs = server.getStore().attendanceLogs.size();

        mainAfter(openSync(() -> fromDrawer(main, R.string.sync_action)));

        Store store = server.getStore();
        assertEquals(swipes + 1, store.swipes.size());
        JSONObject sent = store.swipes.get(swipes);
        assertEquals("u-katherine", sent.getString("UserId"));
        assertEquals("ses-bio-now", sent.getString("SessionId"));
        assertEquals(Swipe.IN, sent.getInt("Type"));
        assertEquals(logs + 1, store.attendanceLogs.size());
        JSONObject sentLog = store.attendanceLogs.get(logs);
        assertEquals("u-edsger", sentLog.getString("UserId"));
        assertEquals("late", sentLog.getString("Status"));
        assertEquals("bus strike", sentLog.getString("Notes"));
        // What they sent names the student and holds the notes: a release build logs none of it.
        assertTrue(ShadowLog.getLogsForTag(AttendanceLogSave.class.getName()).isEmpty());
        assertEquals(0, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());
        assertEquals(0, Factory.getInstance().getAttendanceLogFactory().getPendingForUploadCount());
    }

    /**
     * A backlog of swipes taken offline goes up one swipe after another, not each inside the last:
     * every request asks the default ProxySelector from the same depth of the uploading thread.
     */
    @Test
    public void backlogOfSwipesIsUploadedOneAfterAnother() throws Exception {
        syncedMain(INSTRUCTOR, "teach123");
        int swipes = server.getStore().swipes.size(), backlog = 25;
        for (int i = 0; i < backlog; i++) {
            storePendingSwipe();
        }

        Set<Integer> depths = new HashSet<>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                depths.add(Thread.currentThread().getStackTrace().length);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            SwipeUploader.getDefault().execute();
        } finally {
            ProxySelector.setDefault(system);
        }
        assertEquals(1, depths.size());
        assertEquals(swipes + backlog, server.getStore().swipes.size());
        assertEquals(0, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());
    }

    /** Stores a swipe of Katherine's in the session happening now, not yet uploaded. */
    private static void storePendingSwipe() {
        Swipe swipe = new Swipe();
        swipe.setId(GuidUtils.newUUID());
        swipe.setType(Swipe.IN);
        swipe.setTime(new Date());
        swipe.setSession("ses-bio-now");
        swipe.setClassroom("room-a101");
        Student katherine = Factory.getInstance().getStudentFactory().getById("u-katherine");
        swipe.setUser(katherine);
        swipe.setCardNumber(katherine.getCardNumber());
        swipe.setUploaded(false);
        Factory.getInstance().getSwipeFactory().insert(swipe);
    }

    /** Send diagnostics zips the synced database and uploads it; a failed upload shows the failure. */
    @Test
    public void sendDiagnosticsUploadsAZipHoldingTheDatabase() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        long[] synced = counts();
        int uploads = server.getStore().uploads.size();

        runAction(main, R.string.send_diagnostics_action);
        waitFor(() -> dialogShown(main.getString(R.string.send_diagnostics_success)));

        Store store = server.getStore();
        assertEquals(uploads + 1, store.uploads.size());
        JSONObject upload = store.uploads.get(uploads);
        assertEquals("diagnostics", upload.getString("Kind"));
        assertEquals("u-instructor", upload.getString("UserId"));
        assertEquals("application/zip", upload.getString("ContentType"));
        File db = unzipOnly(store.files.get(upload.getString("Id")), "AccuClass.db");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            for (int i = 0; i < TABLES.length; i++) {
                assertEquals(TABLES[i], synced[i], DatabaseUtils.queryNumEntries(copy, TABLES[i]));
            }
        } finally {
            copy.close();
            db.delete();
        }

        Runnable heal = failService("support.uploaddb");
        try {
            runAction(main, R.string.send_diagnostics_action);
            waitFor(() -> dialogShown(main.getString(R.string.send_diagnostics_failure)));
        } finally {
            heal.run();
        }
        assertEquals(uploads + 1, store.uploads.size());
    }

    // -- helpers -------------------------------------------------------------------------------------------------------

    /** Runs a drawer action of the main screen as a tap on it does; returns the activity it starts. */
    private static Activity fromDrawer(MainActivity main, int title) throws Exception {
        runAction(main, title);
        return launchStarted(main);
    }

    private static long count(String table) {
        SQLiteDatabase db = AccuClassApplication.getInstance().getHelper().getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private static long[] counts() {
        long[] counts = new long[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) counts[i] = count(TABLES[i]);
        return counts;
    }

    /** Takes one service off the server stand-in (it then answers 404) until the returned runnable runs. */
    @SuppressWarnings("unchecked")
    private static Runnable failService(String name) throws Exception {
        Field field = StubServer.class.getDeclaredField("handlers");
        field.setAccessible(true);
        Map<String, Object> handlers = (Map<String, Object>) field.get(server);
        Object real = handlers.remove(name);
        return () -> handlers.put(name, real);
    }

    /** The open boom menu of the sync screen, or null. */
    private static AlertDialog menu() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null
                ? (AlertDialog) dialog : null;
    }

    private static List<String> menuTexts() {
        ListView list = menu().getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    private static void clickMenu(String text) {
        ListView list = menu().getListView();
        int index = menuTexts().indexOf(text);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private static boolean dialogShown(String message) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), message) != null;
    }

    /** Writes the one entry of a zip to a file and returns it. */
    private static File unzipOnly(byte[] zip, String name) throws Exception {
        assertNotNull(zip);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(name, entry.getName());
            File file = File.createTempFile("diagnostics", ".db");
            Files.write(file.toPath(), in.readAllBytes());
            assertNull(in.getNextEntry());
            return file;
        }
    }
}
