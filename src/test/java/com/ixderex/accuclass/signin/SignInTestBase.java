package com.ixderex.accuclass.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the sign-in screen as its user does: types into the pages' fields, taps their buttons and
 * the college card, and reads the dialogs it shows.
 */
abstract class SignInTestBase extends AppTestBase {

    static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return login;
    }

    /** The page the pager shows. */
    static View page(LoginActivity login) {
        ViewPager pager = login.findViewById(R.id.login_pager);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pager.getAdapter().getItemPosition(child) == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    static int pageIndex(LoginActivity login) {
        return ((ViewPager) login.findViewById(R.id.login_pager)).getCurrentItem();
    }

    static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    static void tap(View page, int button) {
        page.findViewById(button).performClick();
        settle();
    }

    /** Types the e-mail on the first page and waits for the college page. */
    static void enterEmail(LoginActivity login, String email) {
        type(page(login), R.id.email, email);
        tap(page(login), R.id.next);
        waitFor(() -> pageIndex(login) == 1);
    }

    /** Taps the card of the only college listed. */
    static void pickCollege(LoginActivity login) {
        RecyclerView colleges = page(login).findViewById(R.id.colleges_view);
        waitFor(() -> colleges.getChildCount() > 0);
        colleges.getChildAt(0).findViewById(R.id.card).performClick();
        settle();
        assertEquals(2, pageIndex(login));
    }

    /** Goes through the three pages with the given password; the sign-in runs in the background. */
    static void signInThroughPages(LoginActivity login, String email, String password) {
        enterEmail(login, email);
        pickCollege(login);
        type(page(login), R.id.password, password);
        tap(page(login), R.id.next);
    }

    /** The dialog shown last, after background work has posted it. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    static void ok(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the activity starts another one and returns its class. */
    static Class<?> waitForNext(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).peekNextStartedActivity();
        }
        return Class.forName(next.getComponent().getClassName());
    }
}
