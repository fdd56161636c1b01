/*
 * Drives the app's push handling under Robolectric from message to screen. receive wraps JSON
 * "alert" and "metadata" entries in a RemoteMessage for a new MessagingService, notifications
 * reads what the shadow NotificationManager recorded, tap replays a notification's PendingIntent
 * through MainTaskIntent, and started pops the next activity the application context launched.
 * Tests use them in that order: sign in, receive, inspect the notification, tap, then check the
 * started activity. Push registrations are read from the shared server store, and checks on them
 * poll with waitFor because registration runs in the background.
 */
package com.ixderex.accuclass.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.Splash;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.fragments.AnnouncementFragment;
import com.ixderex.accuclass.fragments.PollQuestionFragment;
import com.ixderex.accuclass.session.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages reach MessagingService as Firebase hands them over (a RemoteMessage); the
 * notification each handler posts is tapped by sending its PendingIntent, and the task it carries
 * runs through AccuClassApplication.MainTaskIntent.
 */
public class PushTest extends AppTestBase {

    /** Hands a data message to the app's MessagingService, as Firebase does when one arrives. */
    static void receive(String type, String id, String data, String title) throws Exception {
        // Each call builds and creates a fresh service, so no handler state carries over between
        // messages, while posted notifications keep piling up in the one NotificationManager.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The message holds only data entries, each a JSON object serialized to a string: "alert"
        // with the title and an empty body, "metadata" with type, id and data.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("alert", new JSONObject().put("title", title).put("body", "").toString())
                .addData("metadata", new JSONObject().put("type", type).put("id", id).put("data", data).toString())
                .build());
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns every notification posted so far in the test, so index 0 is the first
        // one posted, and count checks see everything received since the test began.
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps the notification: its PendingIntent starts MainTaskIntent, which runs as the system would. */
    static void tap(Notification notification) {
        PendingIntent intent = notification.contentIntent;
        // The tap path below replays only service intents, so a notification that opens an
        // activity or broadcast fails here.
        assertTrue(shadowOf(intent).isServiceIntent());
        Intent task = shadowOf(intent).getSavedIntent();
        // handleIntent runs the service's work on the test thread, so any activity it starts is
        // recorded before started() is called.
        Robolectric.buildIntentService(AccuClassApplication.MainTaskIntent.class, task).create().handleIntent();
    }

    /** The activity that the last tap started from the app's context. */
    static Intent started() {
        // getNextStartedActivity removes what it returns from the shadow's queue: each call yields
        // the next launch, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> registeredTokens(String userId) {
        List<String> tokens = new ArrayList<>();
        // Only registrations whose UserId matches count; each contributes its DeviceToken, so a
        // token registered twice appears twice.
        for (JSONObject registration : server.getStore().pushRegistrations) {
            if (registration.optString("UserId").equals(userId)) {
                tokens.add(registration.optString("DeviceToken"));
            }
        }
        return tokens;
    }

    @Test
    public void tokenIsRegisteredAtSignInAndOnANewTokenAndDeregisteredAtLogout() throws Exception {
        // Any registration of this token left over from earlier tests is removed first, so the
        // wait below passes only if sign-in registers it again.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        server.getStore().pushRegistrations.removeIf(registration -> registration.optString("DeviceToken").equals(token));
        signIn(STUDENT, "student1");
        waitFor(() -> registeredTokens("u-ada").contains(token));

        // Simulates Firebase issuing a new token; the server must then hold it under the signed-in
        // user.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("refreshed-token");
        waitFor(() -> registeredTokens("u-ada").contains("refreshed-token"));

        // After logout only the original token must be gone; nothing is asserted about
        // "refreshed-token".
        AccuClassApplication.getInstance().logout();
        waitFor(() -> !registeredTokens("u-ada").contains(token));
    }

    @Test
    public void pollPushPostsNotificationWhoseTapOpensThePollQuestion() throws Exception {
        signIn(STUDENT, "student1");
        receive("poll", "poll-topics", "", "Lab topics");

        Notification notification = notifications().get(0);
        // The channel follows the metadata type ("poll" here) and the title is the alert's title.
        assertEquals(MessagingService.POLLS_CHANNEL, notification.getChannelId());
        assertEquals("Lab topics", notification.extras.getString(Notification.EXTRA_TITLE));

        // The app is not running: the tap starts over through Splash, which opens the main screen.
        tap(notification);
        Intent splash = started();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // Splash is built from the intent it was started with so it sees the task; idling the main
        // looper 1500 ms lets its delayed work run before launchStarted picks up the activity it
        // started.
        Activity shown = Robolectric.buildActivity(Splash.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = (MainActivity) launchStarted(shown);
        waitFor(() -> main.getNavigation().getVisibleFragment() instanceof PollQuestionFragment);
        TextView question = screen(main).findViewById(R.id.poll_question);
        assertEquals("Which topics should the next labs cover?", question.getText().toString());
    }

    @Test
    public void tapWhileTheMainScreenIsOpenRunsTheTaskThereOnceAndNothingRunsSignedOut() throws Exception {
        signIn(STUDENT, "student1");
        // MainActivity is already running here, so the tap must route to it directly instead of
        // through Splash as in the poll test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        receive("announcement", "ann-ada", "", "Please see me after class");
        Notification notification = notifications().get(0);
        assertEquals(MessagingService.ANNOUNCEMENTS_CHANNEL, notification.getChannelId());

        tap(notification);
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With FLAG_ACTIVITY_SINGLE_TOP the running MainActivity gets the intent as a new intent,
        // which controller.newIntent replays.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(main);
        waitFor(() -> controller.get().getNavigation().getVisibleFragment() instanceof AnnouncementFragment);

        // The task runs once: the main screen brought back again does not run it again.
        Fragment shown = visible(controller.get());
        // A plain intent to MainActivity carries no task, so the same fragment instance must stay
        // visible; a second run of the task would have replaced it.
        controller.newIntent(new Intent(controller.get(), MainActivity.class));
        // Background work finishes first, so a task run by this intent would already show in the
        // navigation.
        waitForBackgroundTasks();
        assertSame(shown, visible(controller.get()));

        // Signed out, a tap on a notification left behind starts nothing.
        UserSession.getDefault().logout();
        // Drains the launch queued by the first tap, so the null below reflects the second tap
        // alone.
        started();
        tap(notification);
        assertNull(started());
    }

    @Test
    public void unknownOrMalformedMessagesAndMessagesWhileSignedOutAreDropped() throws Exception {
        signIn(STUDENT, "student1");
        // Three kinds of message that must post nothing: an unknown type, a poll with an empty id,
        // and a message with an empty alert and no metadata.
        receive("grades", "g-1", "", "Grades are out");
        receive("poll", "", "", "A poll without id");
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("alert", "{}").build());
        assertTrue(notifications().isEmpty());

        // A well-formed message posts exactly one, showing the earlier ones were dropped rather
        // than the handler failing altogether.
        receive("poll", "poll-topics", "", "Lab topics");
        assertEquals(1, notifications().size());

        UserSession.getDefault().logout();
        receive("poll", "poll-topics", "", "Lab topics");
        // The count stays at one: a message received signed out posts nothing, and handling it
        // does not sign the user back in.
        assertEquals(1, notifications().size());
        assertFalse(UserSession.getDefault().isLogged());
    }
}
