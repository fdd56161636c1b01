/*
 * Tests logging out from the main screen's drawer when one card swipe is still waiting to be
 * uploaded. The test syncs as the instructor, stores an unsent swipe through offlineSwipe, points
 * the app at an address nothing answers on and runs logout, which must fail and keep both the
 * session and the swipe. It then restores the server address and runs logout again. Once signed
 * out, the stub server must hold exactly one more swipe for the expected user and session, the
 * local tables, account and stored settings must be empty, and the login screen must be the next
 * activity started.
 */
package com.ixderex.accuclass.signin;

import com.ixderex.accuclass.AppTestBase;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logout from the drawer: attendance still waiting for the server is sent first, and only then
 * the session, local tables and stored settings are cleared.
 */
public class SignOutTest extends SignInTestBase {

    @Test
    public void logoutUploadsThePendingSwipeThenClearsTheLocalData() throws Exception {
        // offlineSwipe reads the session and the student from the local database, so a synced main
        // screen must exist before it runs.
        MainActivity main = syncedMain(INSTRUCTOR, "teach123").get();
        // Saved so the working server can be put back for the second logout.
        String chosen = AppTestBase.serverUrl();
        // Counted before the swipe so the later checks can find the upload by position. If the
        // server already holds 3 swipes, sent is 3 and the new one lands at index 3.
        int sent = server.getStore().swipes.size();
        offlineSwipe("S001");
        assertEquals(1, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());

        // While the server can't be reached the user stays signed in with the swipe kept.
        AppTestBase.setServerUrl("http://127.0.0.1:9");
        // Kept so the wait below ends only on a dialog shown by this logout, not on one left from
        // signing in.
        Dialog before = ShadowDialog.getLatestDialog();
        runAction(main, R.string.logout_action);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(main.getString(R.string.logout_failed), message(dialog()));
        assertTrue(UserSession.getDefault().isLogged());
        assertEquals(1, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());

        AppTestBase.setServerUrl(chosen);
        runAction(main, R.string.logout_action);
        // Logout finishes in the background, so the test waits on the session flag rather than on
        // the tap.
        waitFor(() -> !UserSession.getDefault().isLogged());

        assertEquals(sent + 1, server.getStore().swipes.size());
        JSONObject uploaded = server.getStore().swipes.get(sent);
        assertEquals("u-ada", uploaded.optString("UserId"));
        assertEquals("ses-bio-now", uploaded.optString("SessionId"));
        assertEquals(0, Factory.getInstance().getSwipeFactory().getCount());
        assertTrue(Factory.getInstance().getStudentFactory().getAll().isEmpty());
        assertNull(Factory.getInstance().getSessionFactory().getById("ses-bio-now"));
        assertNull(Factory.getInstance().getAccountFactory().getAccount());
        assertNull(StorageUtils.getString("Session.UserId"));
        assertFalse(StorageUtils.contains("Sync.Completed"));
        // The application shadow is checked because the login screen is expected to be started
        // through the application, not the main activity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(AccuClassApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A card swipe in the session happening now, stored as the station keeps one it could not send. */
    private static void offlineSwipe(String customId) {
        // The session must already be stored locally; if it is not, session is null and getId
        // throws.
        Session session = Factory.getInstance().getSessionFactory().getById("ses-bio-now");
        Swipe swipe = new Swipe();
        swipe.setId(GuidUtils.newUUID());
        swipe.setType(0);
        swipe.setTime(new Date());
        swipe.setSession(session.getId());
        swipe.setClassroom(session.getClassroomId());
        // The student with this custom id must be stored too, since the card number is copied from
        // it.
        swipe.setUser(Factory.getInstance().getStudentFactory().getByCustomId(customId));
        swipe.setCardNumber(swipe.getUser().getCardNumber());
        // Marking the swipe as not uploaded is what makes it count as pending, as the check after
        // the call expects.
        swipe.setUploaded(false);
        Factory.getInstance().getSwipeFactory().insert(swipe);
    }
}
