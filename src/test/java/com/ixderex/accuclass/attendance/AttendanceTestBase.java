package com.ixderex.accuclass.attendance;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.HomeItem;

import static org.junit.Assert.assertNotNull;

/**
 * Drives the attendance screens as the user does: signs in, lets SyncActivity download what
 * trackers work from, and then works from MainActivity's drawer actions and home tiles.
 */
abstract class AttendanceTestBase extends AppTestBase {

    /** A list of the visible screen. */
    static RecyclerView list(MainActivity main, int id) {
        return screen(main).findViewById(id);
    }

    /** Taps the home tile of the given type. */
    static void tapTile(MainActivity main, Class<? extends HomeItem> tile) {
        HomeItem view = find(main.getWindow().getDecorView(), tile);
        assertNotNull("no tile " + tile.getSimpleName(), view);
        view.performClick();
        settle();
    }

    static void pressYes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
