/*
 * Exercises polls end to end against the stub server: students answer from the Polls action,
 * instructors publish polls and read summaries, and a summary notification is scheduled from a
 * poll's time limit. Each test reaches the server through the shared store object and reads its
 * JSON straight out of it. Choice answers are stored as JSON arrays of zero-based choice indexes,
 * and the instructor's pie chart is checked slice by slice against counts taken from those arrays.
 * Test-side helpers also edit the store's poll objects in place to set the state that a test needs
 * before the app loads it.
 */
package com.ixderex.accuclass.polls;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.ActivePollsFragment;
import com.ixderex.accuclass.fragments.PollQuestionFragment;
import com.ixderex.accuclass.fragments.PollSummaryFragment;
import com.ixderex.accuclass.fragments.PollsFragment;
import com.ixderex.stubserver.Store;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollsTest extends AppTestBase {

    /**
     * Email addresses of two student accounts on the stub server, built on the shared test domain.
     */
    private static final String CHARLES = "charles.babbage@" + DOMAIN;
    private static final String BARBARA = "barbara.liskov@" + DOMAIN;

    /**
     * A student answers one poll of every kind of question view from the Polls action; the
     * instructor's summary of each poll counts the answers the server holds, the new one included.
     */
    @Test
    public void studentAnswersEveryKindAndInstructorSummaryCountsThem() throws Exception {
        // The student who answers in this test; their answers appear in the store under user id
        // u-ada.
        MainActivity main = openMain(STUDENT, "student1").get();

        // Each answer call opens a poll, runs the lambda against its answer container, sends the
        // answer, and waits until the server has recorded it.
        answer(main, "Lab topics", v -> {
            rowOf(v, "Cells").performClick();
            rowOf(v, "Ecology").performClick();
        });
        answer(main, "Team colour", v -> rowOf(v, "Blue").performClick());
        answer(main, "Lecture rating", v -> find(v, RatingBar.class).setRating(4));
        answer(main, "Course pace", v -> level(v, "Satisfied", "\uD83D\uDE42").performClick());
        answer(main, "Feedback", v -> find(v, MaterialEditText.class).setText("Shorter slides"));

        // Rows are zero-based, so picking the first and third topic rows is stored as [0,2]; a
        // rating of 4 stars is stored as index [3].
        assertEquals("[0,2]", answerOf("poll-topics", "u-ada"));
        assertEquals("[2]", answerOf("poll-colour", "u-ada"));
        assertEquals("[3]", answerOf("poll-rating", "u-ada"));
        assertEquals("[2]", answerOf("poll-satisfaction", "u-ada"));
        // Free-text answers are stored as the raw string, not as a JSON array.
        assertEquals("Shorter slides", answerOf("poll-feedback", "u-ada"));

        main = openMain(INSTRUCTOR, "teach123").get();
        // The four choice polls; the text poll has no pie chart and is checked separately below.
        for (String[] poll : new String[][]{{"poll-topics", "Lab topics"}, {"poll-colour", "Team colour"},
                {"poll-rating", "Lecture rating"}, {"poll-satisfaction", "Course pace"}}) {
            View summary = openSummary(main, poll[1]);
            assertRespondents(summary, poll[0]);
            PieDataSet slices = find(summary, PieChart.class).getData().getDataSet();
            int counted = 0;
            for (int i = 0; i < slices.getEntryCount(); i++) {
                // Each slice carries its choice index as entry data and its count as the value, so
                // slices are matched by choice and not by position.
                int choice = (int) slices.getEntryForIndex(i).getData();
                assertEquals(poll[1] + " choice " + choice, picks(poll[0], choice), (int) slices.getEntryForIndex(i).getValue());
                counted += picks(poll[0], choice);
            }
            // The sum of slice values must equal all picks stored on the server; for a multi-pick
            // poll such as Lab topics, one answer of [0,2] counts twice.
            assertEquals(poll[1], totalPicks(poll[0]), counted);
        }
        View text = openSummary(main, "Feedback");
        assertRespondents(text, "poll-feedback");
        TextView answer = findText(text, "Shorter slides");
        assertNotNull(answer);
        // The respondent's name must sit in the same row as the answer, which is why the search
        // starts at the answer text's parent.
        assertNotNull(findText((View) answer.getParent(), "Ada Lovelace"));
    }

    /** Sending with nothing picked or only blanks typed is refused on the device; nothing is sent. */
    @Test
    public void emptyAnswerIsRefused() throws Exception {
        MainActivity main = openMain(BARBARA, "student5").get();
        int sent = server.getStore().pollAnswers.size();

        openPoll(main, "Team colour");
        // Sends with no choice picked at all.
        screen(main).findViewById(R.id.poll_send).performClick();
        settle();
        assertEquals(main.getString(R.string.poll_answer_required), alertMessage());
        // Dismisses the alert so that the next poll can be opened.
        press(DialogInterface.BUTTON_POSITIVE);

        openPoll(main, "Feedback");
        // Whitespace alone counts as an empty text answer.
        find(screen(main), MaterialEditText.class).setText("   ");
        screen(main).findViewById(R.id.poll_send).performClick();
        settle();
        assertEquals(main.getString(R.string.poll_answer_required), alertMessage());

        assertEquals(sent, server.getStore().pollAnswers.size());
        // The logged-in student has no stored answer to the colour poll.
        assertNull(answerOf("poll-colour", "u-barbara"));
    }

    /** An instructor publishes a poll from the Polls action; the students of its class then see it. */
    @Test
    public void publishingShowsThePollToStudents() throws Exception {
        // Starts from an unpublished poll with no time limit, whatever the store held before.
        setPoll("poll-thumbs", false, 0);
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();
        publish(main, "Field trip");

        // Publishing sets a publish date on the server's poll object.
        assertTrue(pollJson("poll-thumbs").has("PublishDate"));
        RecyclerView list = screen(main).findViewById(R.id.polls_view);
        assertNotNull(findText(row(list, "Field trip"), main.getString(R.string.unpublish_poll)));
        // A time limit of 0 schedules no summary alarm.
        assertNull("no time limit, no summary notification", shadowOf(alarms()).getNextScheduledAlarm());

        main = openMain(CHARLES, "student2").get();
        runAction(main, R.string.polls_action);
        // Students get the active-polls list rather than the instructor's polls list.
        assertTrue(main.getNavigation().getVisibleFragment() instanceof ActivePollsFragment);
        // Looking the row up by its name is the check that this student can see the poll.
        row(screen(main).findViewById(R.id.polls_view), "Field trip");
    }

    /**
     * Publishing a poll with an answer time limit schedules its summary notification for the end
     * of that time; the notification's tap opens the poll's summary.
     */
    @Test
    public void summaryNotificationOpensTheSummary() throws Exception {
        // A 10-minute answer time limit on an unpublished poll.
        setPoll("poll-thumbs", false, 10);
        ActivityController<MainActivity> controller = openMain(INSTRUCTOR, "teach123");
        MainActivity main = controller.get();
        // Taken before publishing, so it is the lower bound of the alarm's trigger time.
        long before = System.currentTimeMillis();
        publish(main, "Field trip");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger must be 10 minutes after some moment during publishing; for example,
        // publishing at T ms gives T + 600000.
        assertTrue(alarm.triggerAtTime >= before + 10 * 60000L && alarm.triggerAtTime <= System.currentTimeMillis() + 10 * 60000L);
        // Robolectric records alarms but does not fire them, so the alarm's saved broadcast intent
        // is delivered by hand.
        main.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        settle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Field trip", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's tap intent is handed to the intent service that it targets, exactly
        // as the system would do on a tap.
        Robolectric.buildIntentService(AccuClassApplication.MainTaskIntent.class, tap).create().startCommand(0, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent goes to the activity that is already open, so it is handled as a new
        // intent rather than as a new launch.
        controller.newIntent(started);
        waitFor(() -> main.getNavigation().getVisibleFragment() instanceof PollSummaryFragment);
        // The summary screen shows the poll's name as its action bar title.
        assertEquals("Field trip", main.getSupportActionBar().getTitle().toString());
        assertNotNull(find(screen(main), PieChart.class));
    }

    /**
     * A tracker's tap on a slice of a poll that is not anonymous lists who picked that choice;
     * anonymous polls take no taps.
     */
    @Test
    public void slicesOfNonAnonymousPollsListRespondents() throws Exception {
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();

        View anonymous = openSummary(main, "Lecture rating");
        // The number of dialogs shown before the tap; an unchanged count afterwards means the tap
        // opened nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Taps the slice for choice 4 of a poll expected to be anonymous.
        tapChoice(find(anonymous, PieChart.class), 4);
        settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        tapChoice(find(openSummary(main, "Lab topics"), PieChart.class), 1);
        // The respondents list loads asynchronously, so the wait lasts until a name actually
        // appears in the alert.
        waitFor(() -> showingAlert() != null && findText(showingAlert().getWindow().getDecorView(), "Babbage") != null);
        View dialog = alert().getWindow().getDecorView();
        assertNotNull(findText(dialog, main.getString(R.string.poll_respondents)));
        assertNotNull(findText(dialog, "Charles Babbage"));
        assertNotNull(findText(dialog, "Katherine"));
        // A student who did not pick choice 1 must not be listed.
        assertNull(findText(dialog, "Edsger"));
    }

    // ---- steps

    private static void openPoll(MainActivity main, String name) {
        runAction(main, R.string.polls_action);
        RecyclerView list = screen(main).findViewById(R.id.polls_view);
        // The polls list fills from the server asynchronously, so the wait lasts until the row
        // exists before it is clicked.
        waitFor(() -> findRow(list, name) != null);
        row(list, name).performClick();
        settle();
        assertTrue(main.getNavigation().getVisibleFragment() instanceof PollQuestionFragment);
    }

    /** Opens the poll, answers it in its question view and sends the answer. */
    private void answer(MainActivity main, String name, Consumer<View> pick) throws Exception {
        openPoll(main, name);
        View screen = screen(main);
        // The lambda sees only the answer container, so its lookups cannot hit the send button or
        // other parts of the screen.
        pick.accept(screen.findViewById(R.id.poll_answer_container));
        // Counted after picking but before sending, so the wait below ends only once this answer
        // has reached the server.
        int sent = server.getStore().pollAnswers.size();
        screen.findViewById(R.id.poll_send).performClick();
        waitFor(() -> server.getStore().pollAnswers.size() > sent);
        settle();
    }

    private static View openSummary(MainActivity main, String name) {
        runAction(main, R.string.polls_action);
        // Instructors get the polls list fragment, unlike students, who get the active-polls one.
        assertTrue(main.getNavigation().getVisibleFragment() instanceof PollsFragment);
        RecyclerView list = screen(main).findViewById(R.id.polls_view);
        waitFor(() -> findRow(list, name) != null);
        row(list, name).performClick();
        waitFor(() -> main.getNavigation().getVisibleFragment() instanceof PollSummaryFragment);
        settle();
        return screen(main);
    }

    private static void publish(MainActivity main, String name) throws Exception {
        runAction(main, R.string.polls_action);
        RecyclerView list = screen(main).findViewById(R.id.polls_view);
        waitFor(() -> findRow(list, name) != null);
        View row = row(list, name);
        // Publishing is only tried from a row that still shows the poll as not published.
        assertNotNull(findText(row, main.getString(R.string.poll_not_published)));
        row.findViewById(R.id.poll_publish).performClick();
        settle();
        // Publishing asks for confirmation first; the positive button confirms it.
        assertEquals(main.getString(R.string.publish_poll_question), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The row is looked up again on every check, since the list may rebind its rows once the
        // server replies.
        waitFor(() -> findText(row(list, name), main.getString(R.string.unpublish_poll)) != null);
    }

    /** Taps the middle of the slice that stands for the given choice. */
    private static void tapChoice(PieChart chart, int choice) {
        // Draws the chart once onto an offscreen bitmap before the tap, so the touch reaches a
        // chart that has been rendered.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        PieDataSet set = chart.getData().getDataSet();
        float sum = set.getYValueSum(), start = 0, sweep = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            // A slice's sweep is its share of 360 degrees; with values 2, 1 and 1, the sweeps are
            // 180, 90 and 90.
            sweep = set.getEntryForIndex(i).getValue() / sum * 360f;
            if ((int) set.getEntryForIndex(i).getData() == choice) {
                // Breaking here keeps start at the sum of the earlier sweeps and sweep at this
                // slice's own sweep; for the third slice above, start is 270 and the middle is 315
                // degrees.
                break;
            }
            start += sweep;
        }
        double angle = Math.toRadians(start + sweep / 2);
        // 0.3 of the smaller side from the centre is taken as a point inside the pie's ring.
        float distance = Math.min(chart.getWidth(), chart.getHeight()) * 0.3f;
        // Screen y grows downward, so angles from cos and sin turn clockwise from the positive x
        // axis.
        float x = chart.getWidth() / 2f + (float) Math.cos(angle) * distance;
        float y = chart.getHeight() / 2f + (float) Math.sin(angle) * distance;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event and an up event at the same point 50 ms apart make a single tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The face or thumb labelled with the choice, which must show the given icon. */
    private static View level(View answerView, String choice, String icon) {
        // The label's parent is taken as the whole face or thumb item, which holds both the label
        // and the icon.
        View level = (View) findText(answerView, choice).getParent();
        assertEquals(icon, ((TextView) level.findViewById(R.id.level_icon)).getText().toString());
        return level;
    }

    private static View rowOf(View answerView, String text) {
        return row(find(answerView, RecyclerView.class), text);
    }

    private static void assertRespondents(View summary, String pollId) {
        // The expected text is the app's own count string, filled in with the number of answers
        // the server holds for the poll.
        String expected = RuntimeEnvironment.getApplication().getString(R.string.poll_respondents_count, answersOf(pollId).size());
        assertEquals(expected, ((TextView) summary.findViewById(R.id.poll_respondents)).getText().toString());
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    // ---- the server's state

    /** Publishes or unpublishes a poll and sets its answer time limit (minutes) on the server. */
    private static void setPoll(String id, boolean published, int timeLimit) throws JSONException {
        // This is the store's own object, so the changes below are seen by the server without any
        // further call.
        JSONObject poll = pollJson(id);
        if (!published) {
            poll.remove("PublishDate");
        } else if (!poll.has("PublishDate")) {
            poll.put("PublishDate", Store.now());
        }
        poll.put("AnswerTimeLimit", timeLimit);
    }

    private static JSONObject pollJson(String id) {
        for (JSONObject poll : server.getStore().polls) {
            if (poll.optString("Id").equals(id)) {
                return poll;
            }
        }
        // An unknown poll id fails the test at once, with the id as the message.
        throw new AssertionError(id);
    }

    private static List<JSONObject> answersOf(String pollId) {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject answer : server.getStore().pollAnswers) {
            if (answer.optString("PollId").equals(pollId)) {
                out.add(answer);
            }
        }
        return out;
    }

    private static String answerOf(String pollId, String userId) {
        for (JSONObject answer : answersOf(pollId)) {
            if (answer.optString("UserId").equals(userId)) {
                // Returns the first stored answer by that user, or null below when there is none.
                return answer.optString("Answer");
            }
        }
        return null;
    }

    /** How many answers to the poll picked the choice. */
    private static int picks(String pollId, int choice) throws JSONException {
        int count = 0;
        for (JSONObject answer : answersOf(pollId)) {
            // Only valid for choice polls; a text answer is not a JSON array and would make this
            // throw JSONException.
            JSONArray picked = new JSONArray(answer.optString("Answer"));
            for (int i = 0; i < picked.length(); i++) {
                if (picked.getInt(i) == choice) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int totalPicks(String pollId) throws JSONException {
        int count = 0;
        for (JSONObject answer : answersOf(pollId)) {
            // Counts every picked index, so [0,2] adds 2 and [3] adds 1.
            count += new JSONArray(answer.optString("Answer")).length();
        }
        return count;
    }
}
