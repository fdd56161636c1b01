/*
 * Runs real service classes through the commons Requester, PaginatedRequester and SerialRequester
 * against the test server and checks what each listener is told. Results arrive in callbacks, so
 * listeners write into one-element arrays or an Outcome, and waitFor polls until they are set.
 * Most tests sign in first so requests carry a token. Two tests point setServerUrl at an address
 * they expect to be unreachable; the serial test is the only one that points it back at the
 * server's port.
 */
package com.ixderex.accuclass.requests;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.CheckReadyToLogin;
import com.ixderex.accuclass.services.Login;
import com.ixderex.accuclass.services.MyProfile;
import com.ixderex.accuclass.services.PollList;
import com.ixderex.accuclass.services.Search;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.services.entities.SearchItem;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.SerialRequester;
import com.ixderex.commons.utils.StorageUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The commons request layer against the server stand-in, through real service classes run by
 * Requester and PaginatedRequester as the app runs them: each kind of answer the app relies on.
 */
public class RequestLayerTest extends AppTestBase {

    @Test
    public void pagedListIsFetchedPageByPageUntilAnEmptyOne() {
        signIn(INSTRUCTOR, "teach123");
        // The app's page size fetches one page and an empty one; pages of two take several calls.
        List<String> all = pollIds(1000);
        // More than two polls means pages of two need at least two calls before the list is
        // complete.
        assertTrue(all.size() > 2);
        // Equal lists, in the same order, show that paging neither skips nor repeats a poll at
        // page boundaries.
        assertEquals(all, pollIds(2));
    }

    @Test
    public void businessErrorShowsTheServersMessage() {
        // An address with no account makes the server answer with a business error, whose own text
        // the dialog must show unchanged.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("nobody@" + DOMAIN);
        login.findViewById(R.id.next).performClick();
        // The next button is disabled while the request runs, so its re-enabling marks the
        // request's end.
        waitFor(() -> login.findViewById(R.id.next).isEnabled());

        assertEquals("There is no account for nobody@" + DOMAIN + ".", message());
    }

    @Test
    public void expiredSessionAlertsThenSignsOut() throws Exception {
        signIn(STUDENT, "student1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // idle lets dialogs from setup appear first; before then holds the latest one, so the wait
        // below only ends on a new dialog.
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // Dropping the token on the server makes the next authenticated request fail as expired
        // while the app still counts itself signed in.
        server.getStore().tokens.remove(UserSession.getDefault().getLoggedUser().getToken());

        Outcome<MyProfile.MyProfileResponse> outcome = new Outcome<>();
        new Requester<>(new MyProfile(), outcome).execute();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);

        assertEquals("Your session has expired. Please sign in again.", message());
        // The listener hears neither a finish nor a failure: the expired session is handled by the
        // alert.
        assertFalse(outcome.ended());
        // Sign-out waits for the user to confirm the alert; only the positive button below ends
        // the session.
        assertTrue(UserSession.getDefault().isLogged());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(UserSession.getDefault().isLogged());
        // The stored session id is cleared along with the in-memory session, and LoginActivity is
        // started from the application context.
        assertNull(StorageUtils.getString("Session.UserId"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(AccuClassApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerFailsWithTheConnectionMessage() {
        String connectionError = AccuClassApplication.getInstance().getString(R.string.connection_error);
        signIn(INSTRUCTOR, "teach123");
        // Every request after this in the test goes to this address, and both requesters must
        // report the connection_error string.
        AppTestBase.setServerUrl("http://127.0.0.1:9");

        Outcome<MyProfile.MyProfileResponse> single = new Outcome<>();
        new Requester<>(new MyProfile(), single).execute();
        waitFor(single::ended);
        assertEquals(connectionError, single.failure);

        // A one-element array lets the anonymous listener hand its result back to the test thread.
        final String[] failure = new String[1];
        new PaginatedRequester<>(new PollList(), new PaginatedRequester.RequestListener<Poll>() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFinish(List<Poll> response) {
                // A success also ends the wait, and the assertion then fails showing "finished"
                // instead of hanging until the wait gives up.
                failure[0] = "finished";
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                failure[0] = errorMessage;
            }
        }).execute();
        waitFor(() -> failure[0] != null);
        assertEquals(connectionError, failure[0]);
    }

    /** A search without a type is its query alone, and its results sort by id. */
    @Test
    public void searchWithoutATypeFindsByItsQueryAndItsResultsSortById() {
        signIn(INSTRUCTOR, "teach123");
        Outcome<Search.SearchResponse> outcome = new Outcome<>();
        // "in:classes" is passed as the query with no type given.
        new Requester<>(new Search("in:classes"), outcome).execute();
        waitFor(outcome::ended);

        List<SearchItem> items = outcome.response.items;
        assertTrue(items.size() > 1);
        // Reversing first forces Collections.sort to reorder; the loop then demands strictly
        // increasing ids, which also rejects any duplicate id.
        items.sort((a, b) -> b.getId().compareTo(a.getId()));
        Collections.sort(items);
        for (int i = 1; i < items.size(); i++) {
            assertTrue(items.get(i - 1).getId().compareTo(items.get(i).getId()) < 0);
        }
    }

    /**
     * A serial run that goes on after a failure reports the request that failed; run again on the
     * same requester, it reports that run's own outcome.
     */
    @Test
    public void serialRunReportsTheFailedRequestAndARetryStartsClean() {
        RequestError[] error = new RequestError[1];
        boolean[] finished = new boolean[1];
        SerialRequester.SimpleRequesterListener listener = new SerialRequester.SimpleRequesterListener() {
            @Override
            public void onRequestFinish() {
                finished[0] = true;
            }

            @Override
            public void onRequestFailed(RequestError e) {
                error[0] = e;
            }
        };
        // The login with a wrong password fails first; with continueOnError the run goes on to
        // CheckReadyToLogin, yet the error reported must carry the login's title.
        SerialRequester requester = new SerialRequester(Arrays.asList(new Login(DOMAIN, STUDENT, "wrong"),
                new CheckReadyToLogin(STUDENT)), listener);
        requester.setContinueOnError(true);
        requester.execute();
        waitFor(() -> error[0] != null);
        assertEquals(AccuClassApplication.getInstance().getString(R.string.login_error_title), error[0].getTitle());

        // Cleared so the waits below see only errors from the new requester.
        error[0] = null;
        SerialRequester retried = new SerialRequester(Arrays.asList(new CheckReadyToLogin(STUDENT)), listener);
        // The first run of retried fails against the unreachable address; after the port is
        // restored, a second run on the same instance must finish, so the earlier failure does not
        // carry over.
        AppTestBase.setServerUrl("http://127.0.0.1:9");
        retried.execute();
        waitFor(() -> error[0] != null);
        AppTestBase.setServerUrl("http://127.0.0.1:" + server.getPort());
        retried.execute();
        // isActive turning false marks the end of the second run.
        waitFor(() -> !retried.isActive());
        assertTrue(finished[0]);
    }

    /**
     * Collects poll ids in the order onRequestFinish delivers them, after fetching with the given
     * page size.
     */
    private static List<String> pollIds(int pageSize) {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        PaginatedRequester<Poll, PollList.PollListResponse> requester = new PaginatedRequester<>(new PollList(),
                new PaginatedRequester.RequestListener<Poll>() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestFinish(List<Poll> response) {
                        for (Poll poll : response) {
                            ids.add(poll.getId());
                        }
                        done[0] = true;
                    }

                    @Override
                    public void onRequestFailed(String errorMessage) {
                        // A failure is thrown instead of recorded, so it can never pass as an
                        // empty list.
                        throw new AssertionError(errorMessage);
                    }
                });
        // The page size must be set before execute; pollIds(1000) uses a size larger than the
        // stored poll count.
        requester.setCount(pageSize);
        requester.execute();
        waitFor(() -> done[0]);
        return ids;
    }

    /** The text of the dialog shown last. */
    private static String message() {
        // android.R.id.message is the message view in the framework's alert layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** What a Requester reported to its listener. */
    private static final class Outcome<T> extends Requester.SimpleRequesterListener<T> {
        String failure;
        T response;
        boolean finished;

        @Override
        public void onRequestFinish(T response) {
            this.response = response;
            finished = true;
        }

        @Override
        public void onRequestFailed(String message) {
            failure = message;
            finished = true;
        }

        boolean ended() {
            return finished;
        }
    }
}
