/*
 * Checks MainActivity through what each role sees and can reach. That covers the drawer's modules
 * and actions, the home tiles, the title and Back navigation. It also covers the hand-offs to the
 * browser, the store and the permission dialog. Tests open the main screen through openMain or
 * syncedMain for the instructor, student or administrator account, then read it with MainTestBase
 * helpers, whose findAll skips any view that is not VISIBLE. Some tests change the test server's
 * user record or stored settings mid-test, and the app rating test resets the server address after
 * signing out.
 */
package com.ixderex.accuclass.main;

import com.ixderex.accuclass.AppTestBase;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.AnnouncementsFragment;
import com.ixderex.accuclass.fragments.ClassroomsFragment;
import com.ixderex.accuclass.fragments.HomeFragment;
import com.ixderex.accuclass.fragments.SemestersFragment;
import com.ixderex.accuclass.home.ClassSignInHomeItem;
import com.ixderex.accuclass.home.RollCallByStatusHomeItem;
import com.ixderex.accuclass.home.RollCallByTimesHomeItem;
import com.ixderex.accuclass.home.SignInStationHomeItem;
import com.ixderex.accuclass.home.ViewAttendanceHomeItem;
import com.ixderex.accuclass.home.ViewMyAttendanceHomeItem;
import com.ixderex.accuclass.home.base.HomeItem;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainTestBase {

    /**
     * Expected drawer titles for trackers, flattened module by module in the order drawer()
     * returns them.
     */
    private static final List<String> TRACKER_DRAWER = Arrays.asList(
            "Roll call by status", "Roll call by times", "Sign-in station", "View attendance",
            "Profile", "Sync", "Logout",
            "Polls", "Announcements", "Administration tools", "Settings", "About");

    /**
     * Students get no station, Sync, Administration tools or Settings entries.
     */
    private static final List<String> STUDENT_DRAWER = Arrays.asList(
            "Class sign in", "View my attendance",
            "Profile", "Logout",
            "Polls", "Announcements", "About");

    /**
     * Tile classes in view order; tiles that are not visible are left out by findAll.
     */
    private static List<Class<?>> tiles(MainActivity main) {
        List<Class<?>> tiles = new ArrayList<>();
        for (HomeItem tile : findAll(screen(main), HomeItem.class)) {
            tiles.add(tile.getClass());
        }
        return tiles;
    }

    /** Home and drawer follow the role; the user module is titled with the user's name and retitled when the profile changes. */
    @Test
    public void instructorSeesTheTrackerDrawerAndTilesAndAStudentTheStudentOnes() throws Exception {
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();
        assertTrue(visible(main) instanceof HomeFragment);
        assertEquals("AccuClass", title(main));
        assertEquals(Arrays.asList("Attendance tracking", "Grace Hopper", "AccuClass"), modules(main));
        assertEquals(TRACKER_DRAWER, drawer(main));
        assertEquals(Arrays.asList(RollCallByStatusHomeItem.class, RollCallByTimesHomeItem.class,
                SignInStationHomeItem.class, ViewAttendanceHomeItem.class), tiles(main));

        // The profile screen loads the account again; the drawer follows the new name.
        server.getStore().user("u-instructor").put("FirstName", "Rear Admiral Grace");
        runAction(main, R.string.profile_action);
        // Polled because the new name only arrives after the profile screen reloads the account;
        // the drawer's actions stay the same.
        waitFor(() -> modules(main).contains("Rear Admiral Grace Hopper"));
        assertEquals(TRACKER_DRAWER, drawer(main));
        server.getStore().user("u-instructor").put("FirstName", "Grace");

        MainActivity student = openMain(STUDENT, "student1").get();
        assertEquals(Arrays.asList("Attendance tracking", "Ada Lovelace", "AccuClass"), modules(student));
        assertEquals(STUDENT_DRAWER, drawer(student));
        assertEquals(Arrays.asList(ClassSignInHomeItem.class, ViewMyAttendanceHomeItem.class), tiles(student));

        // The diagnostics action is listed for trackers once the server's SendDiagnostics setting is stored.
        StorageUtils.setBoolean("SendDiagnostics", true);
        // Storing the setting alone does not add the action for the signed-in student; it is
        // listed only for trackers.
        assertFalse(drawer(start().get()).contains("Send diagnostics"));
        MainActivity administrator = openMain(ADMINISTRATOR, "admin123").get();
        // The diagnostics action is expected last, after About.
        List<String> withDiagnostics = new ArrayList<>(TRACKER_DRAWER);
        withDiagnostics.add("Send diagnostics");
        assertEquals(withDiagnostics, drawer(administrator));
    }

    /** A tile opens its screen above home; Back returns home, and Back at home leaves the app. */
    @Test
    public void tileOpensItsScreenAndBackReturnsHome() {
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();
        HomeFragment home = (HomeFragment) visible(main);

        // The attendance tile opens the semester list on top of home, which is hidden rather than
        // removed.
        findAll(home.getView(), ViewAttendanceHomeItem.class).get(0).performClick();
        settle();
        assertTrue(visible(main) instanceof SemestersFragment);
        assertEquals("Semesters", title(main));
        assertTrue(home.isHidden());
        // The drawer stays usable on screens pushed above home.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        main.onBackPressed();
        settle();
        // Back brings back the same HomeFragment instance, shown again with its four tiles.
        assertSame(home, visible(main));
        assertFalse(home.isHidden());
        assertEquals("AccuClass", title(main));
        assertEquals(4, findAll(home.getView(), HomeItem.class).size());

        // Top-level screens replace each other right above home.
        runAction(main, R.string.settings_action);
        runAction(main, R.string.announcements_action);
        assertTrue(visible(main) instanceof AnnouncementsFragment);
        main.onBackPressed();
        settle();
        assertSame(home, visible(main));

        assertFalse(main.isFinishing());
        // Back at home finishes the activity instead of navigating.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** An administrator's sign-in station starts from the list of classrooms. */
    @Test
    public void administratorsSignInStationOpensTheClassroomList() {
        MainActivity main = openMain(ADMINISTRATOR, "admin123").get();
        runAction(main, R.string.sign_in_station_action);
        assertTrue(visible(main) instanceof ClassroomsFragment);
    }

    /** Answers the camera permission request the activity made, as the system's dialog does. */
    private static void answerCameraRequest(MainActivity main, int result) {
        // The permission request shows up as a started-for-result intent; the reply carries the
        // names and results extras that Android's permission dialog returns.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        settle();
    }

    /** Class sign-in waits for the camera permission; refused, the student stays at home. */
    @Test
    public void refusedCameraLeavesTheStudentAtHome() {
        MainActivity main = openMain(STUDENT, "student1").get();
        runAction(main, R.string.class_sign_in_action);
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        assertTrue(visible(main) instanceof HomeFragment);
    }

    /** Administration tools opens the server's address in the browser with the session token in Base64. */
    @Test
    public void administrationToolsOpensTheServerWithTheToken() {
        MainActivity main = openMain(ADMINISTRATOR, "admin123").get();
        runAction(main, R.string.administration_tools_action);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // Only scheme, authority and path are compared here; the token in the query is checked
        // separately below.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        String token = new String(Base64.decode(uri.getQueryParameter("token"), Base64.DEFAULT));
        assertEquals(UserSession.getDefault().getLoggedUser().getToken(), token);
        // The encoded token arrives whole: no line break, and +, / and = as they were encoded.
        assertEquals(Base64.encodeToString(token.getBytes(), Base64.NO_WRAP), uri.getQueryParameter("token"));
        // The server maps the decoded token back to the administrator's user id.
        assertEquals("u-admin", server.getStore().userOfToken(token).optString("Id"));
    }

    /** About shows the app's name and version. */
    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = openMain(STUDENT, "student1").get();
        runAction(main, R.string.about_action);
        TextView message = alert().findViewById(R.id.message);
        assertEquals("AccuClass\nVersion 1.7.1", message.getText().toString());
    }

    /** The proximity indicator shows a stored session that resolves and opens its roll call by times. */
    @Test
    public void proximityIndicatorShowsTheActiveSessionAndOpensIt() throws Exception {
        // syncedMain is used so the stored sessions the indicator looks up exist.
        ActivityController<MainActivity> controller = syncedMain(INSTRUCTOR, "teach123");
        MainActivity main = controller.get();
        View indicator = main.findViewById(R.id.proximity_indicator);
        assertEquals(View.GONE, indicator.getVisibility());

        // An id with no stored session keeps the indicator hidden; going to Settings and back
        // brings the main screen back so the stored id is read again.
        StorageUtils.setString("PROXIMITY_ACTIVE_SESSION", "no-such-session");
        runAction(main, R.string.settings_action);
        main.onBackPressed();
        settle();
        assertEquals(View.GONE, indicator.getVisibility());

        StorageUtils.setString("PROXIMITY_ACTIVE_SESSION", "ses-bio-now");
        runAction(main, R.string.settings_action);
        main.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals("Introduction to Biology", ((TextView) main.findViewById(R.id.proximity_session)).getText().toString());

        indicator.performClick();
        waitFor(() -> !(visible(main) instanceof HomeFragment));
        // The roll call's title combines the class code and name.
        assertEquals("BIO101 - Introduction to Biology", title(main));
        // Closing the screen stops the roll call's 5 s refresh of the beacon's swipes.
        controller.pause().stop().destroy();
    }

    /** The rating prompt comes on the first three starts unless the user rates; Rate now opens the store page. */
    @Test
    public void appRatingIsAskedAtMostThreeTimes() {
        ActivityController<MainActivity> main = openMain(STUDENT, "student1");
        // Each of the first three starts shows the prompt; the negative answer only postpones it,
        // and after three the next start shows nothing.
        for (int start = 1; start <= 3; start++) {
            assertEquals("Rate this app", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            press(DialogInterface.BUTTON_NEGATIVE);
            main.pause().stop().destroy();
            main = start();
        }
        assertNull(showingAlert());

        // Signing out clears the stored state; rating stops the prompt at once.
        runAction(main.get(), R.string.logout_action);
        // Logout clears stored state, including the server address, so it is set back to the test
        // server before signing in again.
        AppTestBase.setServerUrl("http://127.0.0.1:" + server.getPort());
        main = openMain(STUDENT, "student1");
        // The positive answer opens the app's store page and counts as rated.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixderex.accuclass", store.getDataString());
        main.pause().stop().destroy();
        // After rating, a new start shows no prompt at all.
        start();
        assertNull(showingAlert());
    }
}
