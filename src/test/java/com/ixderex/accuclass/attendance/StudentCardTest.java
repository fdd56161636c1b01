/*
 * Covers the per-student menu in the roll call list: showing a student's profile card, sending
 * that student a notification, and the failure paths for an unreachable server and a blank
 * message. Every test reaches the menu through pickFromRowMenu, which opens a row's popup and
 * clicks the item matched by title. The tests then check the views embedded in the roll call
 * fragment and the stub server's announcement list.
 */
package com.ixderex.accuclass.attendance;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.RollCallFragment;
import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.UserView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.ixderex.accuclass.attendance.RollCallByStatusTest.openRollCall;
import static com.ixderex.accuclass.attendance.RollCallByStatusTest.students;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentCardTest extends AttendanceTestBase {

    /** Opens a student row's menu and picks the item with the given title. */
    private static void pickFromRowMenu(RollCallFragment rollCall, String student, String item) {
        // The popup is looked up as the application's latest popup window, so the click and settle
        // have to come before reading it.
        row(students(rollCall), student).findViewById(R.id.action_menu).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // Items are matched by title with contentEquals because MenuItem titles are CharSequences;
        // the first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.contentEquals(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // Reached only if no item carried the title, so a renamed or missing menu item fails the
        // test here.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void profileShowsTheStudentCardAndNotificationIsSentToTheStudent() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        RollCallFragment rollCall = openRollCall(main);

        // Profile: the card is filled from user.get.
        pickFromRowMenu(rollCall, "Lovelace", main.getString(R.string.profile_action));
        UserView card = rollCall.getView().findViewById(R.id.user_view);
        assertTrue(card.isShowing());
        // The email line appears only after the user fetch returns, so it is polled for; the name
        // line is checked once it is there.
        waitFor(() -> findText(card, "ada.lovelace@" + DOMAIN) != null);
        assertNotNull(findText(card, "Ada Lovelace (Ada)"));

        // Send notification: the card closes, the message goes to Ada only.
        pickFromRowMenu(rollCall, "Lovelace", main.getString(R.string.send_notification));
        NotificationView notification = rollCall.getView().findViewById(R.id.notification_view);
        assertTrue(notification.isShowing());
        assertFalse(card.isShowing());
        ((EditText) notification.findViewById(R.id.notification_message)).setText("Please bring your lab book.");
        List<JSONObject> announcements = server.getStore().announcements;
        // Size is taken before sending so the new announcement can be picked out as the one
        // appended after it.
        int before = announcements.size();
        notification.findViewById(R.id.notification_send).performClick();
        waitFor(() -> announcements.size() == before + 1 && !notification.isShowing());
        JSONObject sent = announcements.get(announcements.size() - 1);
        // Target "user" with the student's id as TargetArg addresses the message to that one
        // student.
        assertEquals("user", sent.getString("Target"));
        assertEquals("u-ada", sent.getString("TargetArg"));
        assertEquals("Please bring your lab book.", sent.getString("Text"));
        // The title is expected to carry the sending instructor's name through the
        // notification_title format.
        assertEquals(main.getString(R.string.notification_title, "Grace Hopper"), sent.getString("Title"));
        assertFalse(notification.isShowing());
        assertTrue(shows(main, main.getString(R.string.notification_sent)));
    }

    @Test
    public void profileThatCannotBeFetchedShowsWhy() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        RollCallFragment rollCall = openRollCall(main);
        // Set after the roll call has loaded, so only the profile fetch goes to this address,
        // where the test expects no server to answer.
        setServerUrl("http://127.0.0.1:1");

        pickFromRowMenu(rollCall, "Lovelace", main.getString(R.string.profile_action));
        waitFor(() -> shows(main, main.getString(com.android.engineerica.commons.R.string.connection_error)));
    }

    @Test
    public void emptyNotificationIsRefused() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        RollCallFragment rollCall = openRollCall(main);
        int before = server.getStore().announcements.size();

        pickFromRowMenu(rollCall, "Babbage", main.getString(R.string.send_notification));
        NotificationView notification = rollCall.getView().findViewById(R.id.notification_view);
        EditText message = notification.findViewById(R.id.notification_message);
        // Whitespace only: the test expects this to count as no message at all.
        message.setText("   \n ");
        notification.findViewById(R.id.notification_send).performClick();
        // Drains any background work a send might start, so the unchanged announcement count
        // checked below means something.
        waitForBackgroundTasks();
        // getError returns a CharSequence; String.valueOf turns it into a String and gives "null"
        // when no error is set.
        assertEquals(main.getString(R.string.notification_message_required), String.valueOf(message.getError()));
        assertTrue(notification.isShowing());
        assertEquals(before, server.getStore().announcements.size());
    }
}
