/*
 * Runs the Announcements drawer action as the seeded student and reads the list back row by row.
 * It checks the order of the three seeded titles and the age text of one row. It then opens two
 * announcements, one with a message and one without.
 */
package com.ixderex.accuclass.announcements;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.AnnouncementFragment;
import com.ixderex.accuclass.fragments.AnnouncementsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnnouncementsTest extends AppTestBase {

    /**
     * The Announcements action lists the student's announcements newest first with how long ago
     * they came; a row opens the announcement's text, or a note when it has none.
     */
    @Test
    public void announcementsListNewestFirstAndOpenTheirText() {
        MainActivity main = openMain(STUDENT, "student1").get();
        runAction(main, R.string.announcements_action);
        assertTrue(main.getNavigation().getVisibleFragment() instanceof AnnouncementsFragment);
        RecyclerView list = screen(main).findViewById(R.id.announcements_view);
        // The list fills after the fragment has loaded its data. waitFor keeps running the main
        // looper until a row for the oldest seeded title exists.
        waitFor(() -> findRow(list, "Welcome back") != null);

        // The expected newest-first order. Only these titles are collected, so any other rows in
        // the list do not change the comparison.
        List<String> seeded = Arrays.asList("Please see me after class", "Lab moved to Lab B-204", "Welcome back");
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // A position has a view holder only while it is on screen, so each position is
            // scrolled into view before it is read.
            list.scrollToPosition(position);
            settle();
            String title = ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
            if (seeded.contains(title)) {
                shown.add(title);
            }
        }
        assertEquals(seeded, shown);
        // The newest seeded announcement's age text includes "hour".
        assertTrue(findText(row(list, "Please see me after class"), "hour") != null);

        row(list, "Please see me after class").performClick();
        settle();
        assertTrue(main.getNavigation().getVisibleFragment() instanceof AnnouncementFragment);
        assertEquals("About your project proposal.", message(main));

        // Going back leaves the announcement; the next lookup reuses the list found at the start.
        main.onBackPressed();
        settle();
        row(list, "Lab moved to Lab B-204").performClick();
        settle();
        // This announcement has no text, so the screen shows the no_aditional_information string
        // instead.
        assertEquals(main.getString(R.string.no_aditional_information), message(main));
    }

    /**
     * Reads R.id.message from the view of whatever fragment is visible now.
     */
    private static String message(MainActivity main) {
        View screen = screen(main);
        return ((TextView) screen.findViewById(R.id.message)).getText().toString();
    }
}
