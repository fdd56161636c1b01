/*
 * Tests the roll call by status flow against the stub server. The instructor syncs through
 * SyncActivity, opens the drawer action, accepts the date picker as it opens, taps the biology
 * session, and then works in RollCallFragment. Each change is checked twice: once on the rows
 * shown, and once in what AttendanceLogList returns from the server. The server check runs only
 * after no attendance log is pending upload. The midnight test edits the shared seed session in
 * place and puts it back afterwards.
 */
package com.ixderex.accuclass.attendance;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.RollCallFragment;
import com.ixderex.accuclass.fragments.SessionsFragment;
import com.ixderex.accuclass.services.AttendanceLogList;
import com.ixderex.accuclass.views.RollCallDetailView;
import com.ixderex.commons.utils.DateUtils;
import com.ixderex.stubserver.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RollCallByStatusTest extends AttendanceTestBase {

    /**
     * The seeded session happening now, the same id AppTestBase's swipe helpers use.
     */
    private static final String SESSION = "ses-bio-now";
    /**
     * The four enrolled user ids; every one must appear in the server's list after a mark all or
     * clear all.
     */
    private static final String[] ENROLLED = {"u-ada", "u-charles", "u-katherine", "u-edsger"};

    /** Drawer action → date picker (today): the sessions listed for the day. */
    private static RecyclerView todaysSessions(MainActivity main) {
        // The drawer action opens a DatePickerDialog. Its positive button accepts the date the
        // picker opened with.
        runAction(main, R.string.roll_call_by_status_action);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return ((SessionsFragment) visible(main)).getView().findViewById(R.id.sessions_view);
    }

    /** The sessions of today → the session happening now → its roll call. */
    static RollCallFragment openRollCall(MainActivity main) {
        // Tapping the session row opens its roll call through work posted to the main looper, so
        // the fragment is awaited rather than read at once.
        row(todaysSessions(main), "Introduction to Biology").performClick();
        waitFor(() -> visible(main) instanceof RollCallFragment);
        return (RollCallFragment) visible(main);
    }

    static RecyclerView students(RollCallFragment rollCall) {
        return rollCall.getView().findViewById(R.id.students_view);
    }

    private static void waitForUploads() {
        // Logs are saved locally first and uploaded in the background. Waiting until none is
        // pending means the server already has every change before listed() asks for them.
        waitFor(() -> Factory.getInstance().getAttendanceLogFactory().getPendingForUploadCount() == 0);
    }

    /** What the server's attendancelog.list returns for the session, by user id. */
    private static Map<String, AttendanceLog> listed(String sessionId) throws Exception {
        // A single page request sized at 1000, which covers every log of the seeded session. The
        // logs are keyed by user id, so a later log for the same user replaces an earlier one in
        // the map.
        AttendanceLogList request = new AttendanceLogList(sessionId);
        request.setPage(0, 1000);
        Map<String, AttendanceLog> logs = new HashMap<>();
        for (AttendanceLog log : request.execute().logs) {
            logs.put(log.getUserId(), log);
        }
        return logs;
    }

    private static FloatingActionButton statusButton(RollCallFragment rollCall, String label) {
        // Searches only the direct children of the status menu, matching the label text exactly. A
        // missing label fails the test.
        FloatingActionMenu menu = rollCall.getView().findViewById(R.id.status_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("no status button " + label);
    }

    @Test
    public void tapSetsStatusAndNotesAreSavedThenUploaded() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        RollCallFragment rollCall = openRollCall(main);

        // The search narrows the list by name.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Only Lovelace matches "love", so the list narrows to one row.
        search.setQuery("love", false);
        settle();
        assertEquals(1, students(rollCall).getAdapter().getItemCount());

        // A tap marks the student with the selected status, the class's first one.
        row(students(rollCall), "Lovelace").performClick();
        settle();
        // The tap applied the selected status, which starts as the class's first one: Present.
        assertNotNull(findText(row(students(rollCall), "Lovelace"), "Present"));
        search.setQuery("", false);
        settle();
        // Clearing the query brings back all four enrolled students.
        assertEquals(4, students(rollCall).getAdapter().getItemCount());

        // A long press opens the notes panel; saving stores the notes on that student's log.
        row(students(rollCall), "Babbage").performLongClick();
        settle();
        RollCallDetailView notes = rollCall.getView().findViewById(R.id.notes_view);
        assertTrue(notes.isShowing());
        ((EditText) notes.findViewById(R.id.detail_notes)).setText("  Left early  ");
        // The notes were typed with spaces around them; the server check below expects "Left
        // early" without them.
        notes.findViewById(R.id.detail_save).performClick();
        settle();
        assertFalse(notes.isShowing());
        assertNotNull(findText(row(students(rollCall), "Babbage"), "Left early"));

        waitForUploads();
        Map<String, AttendanceLog> logs = listed(SESSION);
        // The server stores the status in lower case even though the row shows "Present".
        assertEquals("present", logs.get("u-ada").getStatus());
        assertEquals("Left early", logs.get("u-charles").getNotes());
    }

    /** The picked day starts at its very midnight: a session starting then is one of that day's. */
    @Test
    public void sessionStartingAtMidnightIsListedForItsDay() throws Exception {
        // The store's session object is edited in place, so the server answers with the new
        // StartTime. The finally block restores it because the server and its seed data last for
        // the whole test class.
        JSONObject session = server.getStore().session(SESSION);
        String start = session.getString("StartTime");
        // removeTime drops the time of day from now, giving midnight at the start of today,
        // written in the store's date format.
        session.put("StartTime", Store.format(DateUtils.removeTime(new Date()).getTime()));
        try {
            // Syncing after the edit makes the app download the session with its midnight start.
            RecyclerView sessions = todaysSessions(syncedMain(INSTRUCTOR, "teach123").get());
            assertNotNull(findRow(sessions, "Introduction to Biology"));
        } finally {
            session.put("StartTime", start);
        }
    }

    @Test
    public void markAllAndClearAll() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        RollCallFragment rollCall = openRollCall(main);

        // Mark all as Late: every enrolled student shows it, and the server lists it for all.
        statusButton(rollCall, "Late").performLongClick();
        // A long press on a status button asks to mark every student with that status; pressYes
        // confirms it.
        pressYes();
        for (String name : new String[]{"Lovelace", "Babbage", "Johnson", "Dijkstra"}) {
            assertNotNull(name, findText(row(students(rollCall), name), "Late"));
        }
        waitForUploads();
        Map<String, AttendanceLog> logs = listed(SESSION);
        for (String userId : ENROLLED) {
            assertEquals("late", logs.get(userId).getStatus());
        }

        // With notes in the session, marking all keeps each student's notes.
        row(students(rollCall), "Johnson").performLongClick();
        settle();
        RollCallDetailView notes = rollCall.getView().findViewById(R.id.notes_view);
        ((EditText) notes.findViewById(R.id.detail_notes)).setText("Doctor's note");
        notes.findViewById(R.id.detail_save).performClick();
        settle();
        // Johnson's row holds u-katherine, whose notes the assertion below expects to survive
        // marking everyone Excused.
        statusButton(rollCall, "Excused").performLongClick();
        pressYes();
        waitForUploads();
        logs = listed(SESSION);
        for (String userId : ENROLLED) {
            assertEquals("excused", logs.get(userId).getStatus());
        }
        assertEquals("Doctor's note", logs.get("u-katherine").getNotes());

        // Clear all: no student has a status, here or on the server.
        statusButton(rollCall, main.getString(R.string.clear_all_attendance)).performClick();
        // Clear all takes a plain click, not a long press, and also asks for confirmation.
        pressYes();
        for (String name : new String[]{"Lovelace", "Babbage", "Johnson", "Dijkstra"}) {
            assertNotNull(name, findText(row(students(rollCall), name), main.getString(R.string.no_status)));
        }
        waitForUploads();
        logs = listed(SESSION);
        for (String userId : ENROLLED) {
            // After a clear, the server still returns a log for each student, but its status is
            // the empty string.
            assertEquals("", logs.get(userId).getStatus());
        }
    }
}
