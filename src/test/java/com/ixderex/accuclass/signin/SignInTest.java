/*
 * Walks LoginActivity through its pages, e-mail at index 0, then college, then password at index
 * 2, with helpers from SignInTestBase such as openLogin, enterEmail, pickCollege,
 * signInThroughPages and waitForNext, which returns the activity class the screen went on to.
 * Server state is read and changed through the shared store: user records, captcha answers keyed
 * by challenge, password requests and issued tokens. The one test that edits a user record
 * restores it in a finally block so later tests see the original names. Dialog text is read
 * through helpers such as dialog and message, and newChallenge finds which captcha an action had
 * the server issue.
 */
package com.ixderex.accuclass.signin;

import com.ixderex.accuclass.AppTestBase;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.ReferrerLoginActivity;
import com.ixderex.accuclass.activities.SyncActivity;
import com.ixderex.accuclass.data.dao.impl.AccountDao;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.views.LoadingButton;
import com.ixderex.commons.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in on the e-mail, college and password pages against the server stand-in, the hidden server
 * choice on the e-mail page, the forgot-password dialog and sign-in by an install referrer token.
 */
public class SignInTest extends SignInTestBase {

    @Test
    public void instructorSignsInAndLandsOnTheFirstSync() throws Exception {
        LoginActivity login = openLogin();
        signInThroughPages(login, INSTRUCTOR, "teach123");

        // An instructor's first landing is SyncActivity, unlike a student, who goes straight to
        // MainActivity.
        assertEquals(SyncActivity.class, waitForNext(login));
        assertEquals("u-instructor", UserSession.getDefault().getLoggedUser().getId());
        // The signed-in id is also persisted in storage under "Session.UserId".
        assertEquals("u-instructor", StorageUtils.getString("Session.UserId"));
    }

    @Test
    public void studentSignsInAndLandsOnTheMainScreen() throws Exception {
        LoginActivity login = openLogin();
        signInThroughPages(login, STUDENT, "student1");

        assertEquals(MainActivity.class, waitForNext(login));
        assertEquals("u-ada", UserSession.getDefault().getLoggedUser().getId());
    }

    /** The account store tells an insert from an update, and an account without roles holds none. */
    @Test
    public void accountStoreReportsAnInsertAndAnAccountWithoutRolesHasNone() throws Exception {
        Account account = new Account("token");
        account.setFirstName("Grace");
        account.setLastName("Hopper");
        account.setPreferredName("Grace");
        account.setEmail(INSTRUCTOR);
        // A new account has no roles, so it is not a tracker user.
        assertFalse(account.isTrackerUser());

        AccountDao accounts = new AccountDao();
        // updateOrInsert returns true when it inserts and false when the same account is stored
        // again as an update.
        assertTrue(accounts.updateOrInsert(account));
        assertFalse(accounts.updateOrInsert(account));
        // Read back from the store, the account still has no student role.
        assertFalse(accounts.getById(account.getId()).isStudent());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        LoginActivity login = openLogin();
        signInThroughPages(login, STUDENT, "wrong");
        LoadingButton next = page(login).findViewById(R.id.next);
        // The button re-enables when the failed request ends, so the dialog can be checked only
        // after this.
        waitFor(next::isEnabled);

        AlertDialog dialog = dialog();
        assertEquals(login.getString(R.string.login_error_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Wrong e-mail or password.", message(dialog));
        // The screen stays on index 2, the password page, with no session and nothing started.
        assertEquals(2, pageIndex(login));
        assertFalse(UserSession.getDefault().isLogged());
        // peekNextStartedActivity leaves the queue unchanged, unlike getNextStartedActivity.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** An account with no name on file still reaches its college page. */
    @Test
    public void accountWithoutANameGoesOnToItsCollege() throws Exception {
        JSONObject ada = server.getStore().user("u-ada");
        // Both names are blanked; the test passes if pickCollege still reaches and completes the
        // college page.
        ada.put("FirstName", "").put("LastName", "");
        try {
            LoginActivity login = openLogin();
            enterEmail(login, STUDENT);
            pickCollege(login);
        } finally {
            ada.put("FirstName", "Ada").put("LastName", "Lovelace");
        }
    }

    @Test
    public void badEmailIsRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        View page = page(login);
        // An empty address and one without "@" must both be refused.
        for (String email : new String[]{"", "ada.lovelace"}) {
            type(page, R.id.email, email);
            tap(page, R.id.next);

            assertEquals(login.getString(R.string.email_validation), ((EditText) page.findViewById(R.id.email)).getError().toString());
            // The button spins from the request's start: it never started.
            assertTrue(page.findViewById(R.id.next).isEnabled());
            // Still index 0, the e-mail page, so no page change happened either.
            assertEquals(0, pageIndex(login));
        }
    }

    @Test
    public void hiddenTapCodeChoosesTheServerOfTheNextRequest() {
        // The working URL is saved and a failing one set, so enterEmail at the end succeeds only
        // if the dialog's choice took effect.
        String chosen = AppTestBase.serverUrl();
        AppTestBase.setServerUrl("http://127.0.0.1:9");
        LoginActivity login = openLogin();
        View page = page(login);
        // This exact six-tap sequence on the left and right inputs opens the server dialog.
        for (int input : new int[]{R.id.left_input, R.id.right_input, R.id.right_input, R.id.left_input,
                R.id.right_input, R.id.right_input}) {
            tap(page, input);
        }

        AlertDialog dialog = dialog();
        // The field is found as the first EditText in the dialog's view tree, searching
        // depth-first.
        EditText address = findEditText(dialog.getWindow().getDecorView());
        // The dialog is prefilled with the server URL currently in use.
        assertEquals("http://127.0.0.1:9", address.getText().toString());
        address.setText(chosen);
        ok(dialog);

        enterEmail(login, STUDENT);
    }

    @Test
    public void forgotPasswordAsksAgainAfterAWrongAnswerAndSendsTheRightOne() {
        LoginActivity login = openLogin();
        enterEmail(login, STUDENT);
        pickCollege(login);
        // Counted first, so the new request sits at this index in passwordRequests.
        int requests = server.getStore().passwordRequests.size();

        // Opening the dialog has the server issue a challenge, whose answer is looked up in the
        // store.
        String challenge = newChallenge(() -> tap(page(login), R.id.forgot_password));
        AlertDialog forgot = dialog();
        // wrong yields an answer one more than the right one, so it is always wrong.
        type(forgot.getWindow().getDecorView(), R.id.captcha_answer, wrong(challenge));
        // Submitting the wrong answer issues a fresh challenge while the forgot dialog stays open
        // for another try.
        String next = newChallenge(() -> press(forgot, DialogInterface.BUTTON_POSITIVE));
        assertEquals("The captcha answer is wrong.", message(dialog()));
        ok(dialog());

        type(forgot.getWindow().getDecorView(), R.id.captcha_answer, server.getStore().captchas.get(next));
        press(forgot, DialogInterface.BUTTON_POSITIVE);
        // The forgot dialog closes only after the request succeeds, and a confirmation dialog
        // follows.
        waitFor(() -> !forgot.isShowing());
        assertEquals(login.getString(R.string.password_change_requested), message(dialog()));
        assertEquals(requests + 1, server.getStore().passwordRequests.size());
        assertEquals("u-ada", server.getStore().passwordRequests.get(requests).optString("UserId"));
    }

    @Test
    public void referrerTokenSignsInAndLandsWhereSplashWould() throws Exception {
        // The token is issued straight into the store for u-ada and must become the session's
        // token unchanged.
        String token = server.getStore().issueToken("u-ada");
        // The token is carried in the "referrer" extra as a query string alongside other
        // parameters such as utm_source.
        Activity referrer = Robolectric.buildActivity(ReferrerLoginActivity.class, new Intent()
                .putExtra("referrer", "token=" + token + "&utm_source=invite")).setup().get();

        assertEquals(MainActivity.class, waitForNext(referrer));
        assertEquals("u-ada", UserSession.getDefault().getLoggedUser().getId());
        assertEquals(token, UserSession.getDefault().getLoggedUser().getToken());
    }

    @Test
    public void refusedReferrerTokenExplainsAndOpensTheSignInScreen() throws Exception {
        // A referrer without a token parameter is not valid.
        assertFalse(ReferrerLoginActivity.isValidReferrer("utm_source=google-play&utm_medium=organic"));
        Activity referrer = Robolectric.buildActivity(ReferrerLoginActivity.class, new Intent()
                .putExtra("referrer", "token=no-such-token")).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = dialog();
        assertEquals(referrer.getString(R.string.auto_sign_in_disabled), message(dialog));
        // Nothing starts until the explanation is dismissed; only then does LoginActivity open,
        // still signed out.
        assertNull(shadowOf(referrer).peekNextStartedActivity());
        ok(dialog);
        assertEquals(LoginActivity.class, waitForNext(referrer));
        assertFalse(UserSession.getDefault().isLogged());
    }

    /** Runs the action and returns the captcha challenge it had the server issue. */
    private static String newChallenge(Runnable action) {
        // The challenge keys are copied first, since the live key set changes as the server issues
        // more.
        Set<String> before = new HashSet<>(server.getStore().captchas.keySet());
        action.run();
        // containsAll turns false once any key absent from the snapshot appears, so the wait ends
        // on the first new challenge.
        waitFor(() -> !before.containsAll(server.getStore().captchas.keySet()));
        Set<String> issued = new HashSet<>(server.getStore().captchas.keySet());
        issued.removeAll(before);
        settle();
        // If the action issued several challenges, which of them the HashSet iterator yields first
        // is not defined.
        return issued.iterator().next();
    }

    private static String wrong(String challenge) {
        // The stored answer must parse as an int: an answer of "7" gives "8", while a non-numeric
        // answer throws NumberFormatException.
        return String.valueOf(Integer.parseInt(server.getStore().captchas.get(challenge)) + 1);
    }

    /**
     * Depth-first search in child order returns the first EditText, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
