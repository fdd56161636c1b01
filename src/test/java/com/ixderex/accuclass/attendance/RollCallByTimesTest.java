/*
 * Drives the roll-call-by-times flow against the stub server. An instructor signs in and syncs,
 * opens the manual swipes list of the session happening now, and taps student rows. Each tap is
 * expected to flip a student between signed in and signed out, starting from whatever swipe the
 * list downloaded. The swipe factory's pending-upload count falling to zero is the signal that a
 * swipe reached the server. The second test cuts the network and points the app at a closed port
 * so a swipe stays queued. It then checks that the queue drains only after a connectivity
 * broadcast that reports a connection.
 */
package com.ixderex.accuclass.attendance;

import com.ixderex.accuclass.AppTestBase;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.ManualSwipesFragment;
import com.ixderex.accuclass.fragments.SessionsFragment;
import com.ixderex.accuclass.home.RollCallByTimesHomeItem;
import com.ixderex.commons.utils.StorageUtils;
import com.ixderex.stubserver.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RollCallByTimesTest extends AttendanceTestBase {

    /**
     * Stub-store session the seeded remote swipe is attached to; the swipe only shows in the list
     * if this is the session openSwipes opens by title.
     */
    private static final String SESSION = "ses-bio-now";

    /** The sessions happening now → the biology lecture → its manual swipes. */
    private static ManualSwipesFragment openSwipes(MainActivity main) {
        // Assumes the sessions list is the visible screen when called, otherwise the cast fails.
        SessionsFragment sessions = (SessionsFragment) visible(main);
        row(sessions.getView().findViewById(R.id.sessions_view), "Introduction to Biology").performClick();
        // The click navigates asynchronously, so the fragment is read only once it has become the
        // visible one.
        waitFor(() -> visible(main) instanceof ManualSwipesFragment);
        return (ManualSwipesFragment) visible(main);
    }

    private static RecyclerView students(ManualSwipesFragment swipes) {
        return swipes.getView().findViewById(R.id.students_view);
    }

    /**
     * Zero pending swipes means every queued swipe has been sent; the server-side assertions after
     * each call depend on this wait.
     */
    private static void waitForUploads() {
        waitFor(() -> Factory.getInstance().getSwipeFactory().getPendingForUploadCount() == 0);
    }

    @Test
    public void tapSwipesInAndOutAndRemoteSwipeMergesIn() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        // Ada signed in at the station a few minutes ago; the list downloads that swipe.
        Store store = server.getStore();
        // Seeded as an IN swipe 300000 ms (five minutes) back, so the first tap on this student
        // has to produce OUT rather than IN.
        store.addSwipe(System.currentTimeMillis() - 300000, Store.IN, "2000001", store.user("u-ada"),
                store.session(SESSION), null, "station", "", "u-instructor");

        tapTile(main, RollCallByTimesHomeItem.class);
        ManualSwipesFragment swipes = openSwipes(main);
        String signedIn = main.getString(R.string.signed_x_at_x, main.getString(R.string.in), "");
        String signedOut = main.getString(R.string.signed_x_at_x, main.getString(R.string.out), "");
        assertNotNull(findText(row(students(swipes), "Lovelace"), signedIn));
        assertNotNull(findText(row(students(swipes), "Babbage"), main.getString(R.string.no_swipe)));

        // A tap swipes a student with no swipe in; the next tap swipes out.
        row(students(swipes), "Babbage").performClick();
        // Lets the row redraw before its text is read; the upload to the server is awaited
        // separately below.
        settle();
        assertNotNull(findText(row(students(swipes), "Babbage"), signedIn));
        waitForUploads();
        // lastSwipe reads the server's store, so this checks what was uploaded, not what the row
        // displays.
        assertEquals(Store.IN, lastSwipe("u-charles").getInt("Type"));
        row(students(swipes), "Babbage").performClick();
        settle();
        assertNotNull(findText(row(students(swipes), "Babbage"), signedOut));
        waitForUploads();
        assertEquals(Store.OUT, lastSwipe("u-charles").getInt("Type"));

        // Ada's downloaded swipe was in, so a tap swipes her out.
        row(students(swipes), "Lovelace").performClick();
        settle();
        assertNotNull(findText(row(students(swipes), "Lovelace"), signedOut));
        waitForUploads();
        assertEquals(Store.OUT, lastSwipe("u-ada").getInt("Type"));
    }

    @Test
    public void swipeMadeOfflineReachesTheServerWhenTheConnectionReturns() throws Exception {
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        runAction(main, R.string.roll_call_by_times_action);
        ManualSwipesFragment swipes = openSwipes(main);

        // Offline: no network, and the server address leads nowhere.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        String url = AppTestBase.serverUrl();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so uploads to that address fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppTestBase.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        }

        int before = swipeCount("u-edsger");
        row(students(swipes), "Dijkstra").performClick();
        waitForBackgroundTasks();
        // The tap is recorded locally and stays queued, and the server's swipe count for this user
        // is unchanged.
        assertEquals(1, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());
        assertEquals(before, swipeCount("u-edsger"));

        // A change that leaves the device without a connection uploads nothing.
        AppTestBase.setServerUrl(url);
        // The shadow still reports DISCONNECTED here, so even with the real address restored the
        // broadcast must not trigger an upload.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForBackgroundTasks();
        assertEquals(1, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());

        // The connection returns: the system broadcasts the change to the manifest's receiver.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Same broadcast, now with a connected network, so the queued swipe is sent and the
        // pending count drops to zero.
        waitForUploads();
        assertEquals(before + 1, swipeCount("u-edsger"));
        assertEquals(Store.IN, lastSwipe("u-edsger").getInt("Type"));
    }
}
