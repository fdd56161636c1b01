/*
 * Walks the instructor's attendance viewer: a drawer action, the current semester, and a remote
 * class search, then a dialog that chooses a view by session or by student. The by-session sheet
 * is checked for per-student statuses, summary counts and the pie chart. The by-student sheet is
 * checked for one status per session. A class added to the stub store with no attendance is
 * expected to stay on the search screen and show a notice. openClass leaves the choice dialog open
 * for the caller to answer.
 */
package com.ixderex.accuclass.attendance;

import android.content.DialogInterface;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.RemoteSearchFragment;
import com.ixderex.accuclass.fragments.SemestersFragment;
import com.ixderex.accuclass.fragments.SheetSessionFragment;
import com.ixderex.accuclass.fragments.SheetSessionsFragment;
import com.ixderex.accuclass.fragments.SheetUserFragment;
import com.ixderex.accuclass.fragments.SheetUsersFragment;
import com.ixderex.accuclass.views.StatusSummaryView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ViewAttendanceTest extends AttendanceTestBase {

    /** Drawer action → the current semester → the class search result with the given title. */
    private static void openClass(MainActivity main, String title) {
        runAction(main, R.string.view_attendance_action);
        SemestersFragment semesters = (SemestersFragment) visible(main);
        row(semesters.getView().findViewById(R.id.semesters_view), "Current Semester").performClick();
        settle();
        RemoteSearchFragment search = (RemoteSearchFragment) visible(main);
        // The search results load from the server, so background tasks are drained before the row
        // is looked up.
        waitForBackgroundTasks();
        row(search.getView().findViewById(R.id.search_results_view), title).performClick();
        // The class click starts its own fetch; callers answer the dialog that follows it once
        // this wait returns.
        waitForBackgroundTasks();
    }

    /** The status shown next to the given text (a student or a session) in the visible sheet. */
    private static void assertStatus(MainActivity main, int listId, String who, String status) {
        // The assertion message names the row and the status, so a failure says which pair was
        // missing.
        assertNotNull(who + " " + status, findText(row(list(main, listId), who), status));
    }

    @Test
    public void classSheetBySessionShowsStatusesSummaryAndChart() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        openClass(main, "Introduction to Biology");

        // The positive button opens the sheet by session; the negative one, used in the next test,
        // opens it by student.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(visible(main) instanceof SheetSessionsFragment);
        row(list(main, R.id.sessions_view), "Lecture: Introduction").performClick();
        settle();
        SheetSessionFragment sheet = (SheetSessionFragment) visible(main);

        assertStatus(main, R.id.users_view, "Lovelace", "Present");
        assertStatus(main, R.id.users_view, "Babbage", "Late");
        assertStatus(main, R.id.users_view, "Johnson", "Absent");
        assertStatus(main, R.id.users_view, "Dijkstra", "Present");

        StatusSummaryView summary = sheet.getView().findViewById(R.id.summary);
        assertNotNull(findText(summary, main.getString(R.string.attendance_rate, 63L)));
        assertNotNull(findText(summary, main.getString(R.string.status_count, "Present", 2)));
        assertNotNull(findText(summary, main.getString(R.string.status_count, "Late", 1)));
        assertNotNull(findText(summary, main.getString(R.string.status_count, "Absent", 1)));

        PieDataSet slices = find(sheet.getView(), PieChart.class).getData().getDataSet();
        // Four students fall into three statuses (2 Present, 1 Late, 1 Absent), so there are three
        // slices whose values add up to 4.
        assertEquals(3, slices.getEntryCount());
        assertEquals(4f, slices.getYValueSum(), 0f);
    }

    @Test
    public void studentSheetPairsEachStatusWithItsSession() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        openClass(main, "Introduction to Biology");

        // By student: one row per session, read along the student's row of the sheet.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(visible(main) instanceof SheetUsersFragment);
        // In the by-student list the student rows are found under the sessions_view id as well.
        row(list(main, R.id.sessions_view), "Johnson").performClick();
        settle();
        assertTrue(visible(main) instanceof SheetUserFragment);
        assertStatus(main, R.id.sessions_view, "Lecture: Introduction", "Absent");
        assertStatus(main, R.id.sessions_view, "Lab: Microscopes", "Excused");
        // Back returns to the student list so the next student's row can be opened.
        main.onBackPressed();
        row(list(main, R.id.sessions_view), "Dijkstra").performClick();
        settle();
        assertStatus(main, R.id.sessions_view, "Lecture: Introduction", "Present");
        assertStatus(main, R.id.sessions_view, "Lab: Microscopes", "Present");
    }

    @Test
    public void classWithoutAttendanceShowsANotice() throws Exception {
        // Added with only class fields and the signed-in instructor, so the store holds no
        // attendance for it.
        JSONObject empty = new JSONObject().put("Id", "cls-empty").put("Code", "SEM100").put("Name", "Empty Seminar")
                .put("SemesterId", "sem-current").put("Instructors", new JSONArray().put("u-instructor"));
        server.getStore().classes.add(empty);
        // The class is removed in finally so it does not stay in the store if an assertion fails.
        try {
            MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
            openClass(main, "Empty Seminar");
            // Without attendance the app is expected to stay on the search results instead of
            // offering the sheet dialog.
            assertTrue(visible(main) instanceof RemoteSearchFragment);
            assertTrue(shows(main, main.getString(R.string.no_attendance_available)));
        } finally {
            server.getStore().classes.remove(empty);
        }
    }
}
