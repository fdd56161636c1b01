/*
 * A student opens their own attendance from the home tile, and the enrollments list loads two
 * classes. Picking the class that defines its own statuses must fetch those statuses before its
 * sheet opens, so the sheet can show the class-specific status. The loaded flag is checked before
 * and after the tap to show that the fetch happened on the way to the sheet.
 */
package com.ixderex.accuclass.attendance;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.EnrollmentsFragment;
import com.ixderex.accuclass.fragments.SheetUserFragment;
import com.ixderex.accuclass.home.ViewMyAttendanceHomeItem;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ViewMyAttendanceTest extends AttendanceTestBase {

    @Test
    public void studentSeesOwnAttendanceWithTheClassStatuses() throws Exception {
        MainActivity main = openMain(STUDENT, "student1").get();
        // Must not be loaded yet, otherwise the later check would not show that the tap fetched
        // it.
        assertFalse(ClassAttendanceStatuses.isLoaded("cls-math201"));

        tapTile(main, ViewMyAttendanceHomeItem.class);
        assertTrue(visible(main) instanceof EnrollmentsFragment);
        waitFor(() -> list(main, R.id.enrollments_view).getAdapter().getItemCount() == 2);
        row(list(main, R.id.enrollments_view), "Introduction to Biology");

        // Linear Algebra has statuses of its own ("Online"): they are fetched before the sheet.
        row(list(main, R.id.enrollments_view), "Linear Algebra").performClick();
        waitFor(() -> visible(main) instanceof SheetUserFragment);
        // The sheet being visible with the statuses loaded shows the fetch finished before
        // navigation.
        assertTrue(ClassAttendanceStatuses.isLoaded("cls-math201"));
        SheetUserFragment sheet = (SheetUserFragment) visible(main);
        assertEquals("Ada Lovelace", sheet.title());
        RecyclerView sessions = list(main, R.id.sessions_view);
        assertEquals(1, sessions.getAdapter().getItemCount());
        assertNotNull(findText(sessions, "Online"));
    }
}
