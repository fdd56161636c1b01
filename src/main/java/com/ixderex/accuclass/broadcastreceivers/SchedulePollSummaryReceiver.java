/*
 * Posts a poll notification from the extras of a scheduled broadcast. Tapping it runs a
 * StarterTask through the app's main-task intent; the task fetches poll data and pushes a
 * PollSummaryFragment on the main activity. Text polls take two requests, PollGet then a paginated
 * PollAnswerGetTextAnswers, whose results are combined into a TextPollSummary. Other poll types
 * fetch a ready summary with PollGetSummary. The progress indicator is shown when the first
 * request starts and hidden when the last one finishes or fails, and a failure shows an alert.
 */
package com.ixderex.accuclass.broadcastreceivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.fragments.PollSummaryFragment;
import com.ixderex.accuclass.services.PollAnswerGetTextAnswers;
import com.ixderex.accuclass.services.PollGet;
import com.ixderex.accuclass.services.PollGetSummary;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.services.entities.PollTextAnswer;
import com.ixderex.accuclass.services.entities.TextPollSummary;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class SchedulePollSummaryReceiver extends BroadcastReceiver {

    /**
     * Extra keys; each value is read as a byte array and turned into a String.
     */
    public static final String POLL_ID = "POLL_ID";
    public static final String POLL_TYPE = "POLL_TYPE";
    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {

        // All four extras must be present, since building a String from a null byte array throws a
        // NullPointerException.
        String poll = new String(intent.getByteArrayExtra(POLL_ID));
        String type = new String(intent.getByteArrayExtra(POLL_TYPE));
        String title = new String(intent.getByteArrayExtra(TITLE));
        String message = new String(intent.getByteArrayExtra(MESSAGE));

        // The text must be the exact name of a PollType constant, such as "text", or valueOf
        // throws IllegalArgumentException.
        Poll.PollType pollType = Poll.PollType.valueOf(type);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent mainIntent = new AccuClassApplication.MainTaskIntent.Builder(context)
                .setTask(new StarterTask(poll, pollType))
                .build();

        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there and FLAG_ONE_SHOT on older versions.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;
        // The main-task intent is delivered to a service rather than an activity, with request
        // code 0.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, mainIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MessagingService.POLLS_CHANNEL)
                .setSmallIcon(R.drawable.poll_summary_ic)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(notificationSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setColorized(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id makes each notification separate instead of replacing the last one.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }


    /**
     * Serializable, since it is handed to the main-task intent builder; both fields are a String
     * and an enum.
     */
    private static final class StarterTask extends AccuClassApplication.MainTask implements Serializable {

        private final String poll;
        private final Poll.PollType type;

        public StarterTask(String poll, Poll.PollType type) {
            this.poll = poll;
            this.type = type;
        }

        @Override
        public void execute(Context context) {
            // The base task's work runs before any poll request starts.
            super.execute(context);

            // Only text polls need the separate list of answers; every other type gets its summary
            // in one request.
            if (type == Poll.PollType.text) {
                new Requester<>(new PollGet(poll), new PollGetCallback()).execute();
            } else {
                new Requester<>(new PollGetSummary(poll), new PollGetSummaryCallback()).execute();
            }
        }

        private class PollGetCallback implements Requester.RequestListener<PollGet.PollGetResponse> {
            /**
             * The activity is read once, when execute creates this callback, and that same
             * activity is used for progress, alerts and navigation.
             */
            MainActivity activity = AccuClassApplication.getInstance().getActivity();

            @Override
            public void onRequestStart() {
                ProgressUtils.loading(activity);
            }

            @Override
            public void onRequestFinish(PollGet.PollGetResponse response) {
                // The progress indicator stays visible here; the answers callback hides it when it
                // finishes or fails.
                new PaginatedRequester<>(
                        new PollAnswerGetTextAnswers(response.poll.getId()),
                        new PollAnswerGetTextAnswersCallback(response.poll)).execute();
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                ProgressUtils.hide();
                NiceMessage.alert(activity, errorMessage);
            }
        }

        private class PollAnswerGetTextAnswersCallback implements PaginatedRequester.RequestListener<PollTextAnswer> {

            MainActivity activity = AccuClassApplication.getInstance().getActivity();
            private final Poll poll;

            PollAnswerGetTextAnswersCallback(Poll poll) {
                this.poll = poll;
            }

            @Override
            public void onRequestStart() {}

            @Override
            public void onRequestFinish(List<PollTextAnswer> results) {
                ProgressUtils.hide();

                // The poll from the first response is paired with every page of answers gathered
                // by the PaginatedRequester.
                PollSummaryFragment fragment = PollSummaryFragment.newInstance(new TextPollSummary(poll, results));
                activity.getNavigation().push(fragment);
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                ProgressUtils.hide();
                NiceMessage.alert(activity, errorMessage);
            }
        }

        private class PollGetSummaryCallback implements Requester.RequestListener<PollGetSummary.PollGetSummaryResponse> {

            MainActivity activity = AccuClassApplication.getInstance().getActivity();

            @Override
            public void onRequestStart() {
                ProgressUtils.loading(activity);
            }

            @Override
            public void onRequestFinish(PollGetSummary.PollGetSummaryResponse response) {
                ProgressUtils.hide();

                PollSummaryFragment fragment = PollSummaryFragment.newInstance(response.summary);
                activity.getNavigation().push(fragment, 2);
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                ProgressUtils.hide();
                NiceMessage.alert(activity, errorMessage);
            }
        }
    }
}
