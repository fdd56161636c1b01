/*
 * Turns an announcement push into a system notification whose tap opens that announcement in the
 * app. onHandle stores the context and the alert and metadata JSON in fields. parse reads the
 * announcement id from metadata, and pushNotification then uses both fields, so parse must run
 * first. The tap starts a service intent carrying a serializable StarterTask, which later fetches
 * the announcement from the server and pushes an AnnouncementFragment onto the main activity's
 * navigation.
 */
package com.ixderex.accuclass.fcm.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.fcm.NotificationHandling;
import com.ixderex.accuclass.fragments.AnnouncementFragment;
import com.ixderex.accuclass.services.AnnouncementGet;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announcement notification callback
 */
public class Announcement implements NotificationHandling {

    private Context context;

    private JSONObject alert;

    private JSONObject metadata;

    private String announcement;

    /**
     * The message must carry alert and metadata entries holding JSON objects; a missing or
     * malformed entry throws here, and the caller records it.
     */
    @Override
    public void onHandle(Context context, Map<String, String> message) throws Exception {
        this.context = context;

        // Extract notification data
        alert = new JSONObject(message.get("alert"));
        metadata = new JSONObject(message.get("metadata"));

        // Parse notification metadata
        parse();

        // Prepare and push notification
        pushNotification();
    }

    /**
     * getString throws JSONException when id is absent, and an empty id throws
     * IllegalStateException, so neither case posts a notification.
     */
    private void parse() throws JSONException, SQLException {
        announcement = metadata.getString("id");

        // If announcements is invalid throw exception
        if (TextUtils.isEmpty(announcement))
            throw new IllegalStateException("Invalid announcement");
    }

    /**
     * The notification id is a random int, so each announcement adds its own entry instead of
     * replacing an earlier one. optString yields an empty string for a missing title or body
     * rather than throwing. From Android 12 (S) a pending intent must state its mutability, which
     * is why FLAG_IMMUTABLE is used there; older versions use FLAG_ONE_SHOT. The vibration pattern
     * waits 1000 ms, vibrates 1000 ms, then pauses 1000 ms.
     */
    private void pushNotification() {
        // Get default notification sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build intent to open app in background and run announcements fragment
        Intent task = new AccuClassApplication.MainTaskIntent.Builder(context)
                .setTask(new StarterTask(announcement))
                .build();

        // Intent flags depending on sdk version
        int compatFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;

        // Create main task intent as pending intent
        PendingIntent launcher = PendingIntent.getService(
                context,
                // Request code or reference id
                0,
                // Intent to be launch
                task,
                // Pending intent flags
                compatFlags
        );

        // Configure notification builder
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, MessagingService.ANNOUNCEMENTS_CHANNEL)
                .setSmallIcon(R.drawable.announcement_ic)
                .setContentTitle(alert.optString("title"))
                .setContentText(alert.optString("body"))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setColorized(true)
                .setContentIntent(launcher);

        // Prepare and configure notification manager interface
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Push notification to android notification center
        manager.notify(new Random().nextInt(), notification.build());
    }

    /**
     * Main task
     */
    private static final class StarterTask extends AccuClassApplication.MainTask implements Serializable {

        /**
         * Announcement id copied from the parsed metadata and serialized along with the task.
         */
        private String announcement;

        public StarterTask(String announcement) {
            this.announcement = announcement;
        }

        @Override
        public void execute(Context context) {
            // The base task runs first; the login check below happens at tap time, which may
            // differ from when the notification was posted.
            super.execute(context);

            // Validate if user is logged
            if (!UserSession.getDefault().isLogged())
                return;

            // Invalid announcement return processing
            if (announcement == null)
                return;

            // Request recently created announcement
            new Requester<>(new AnnouncementGet(announcement), new AnnouncementGetCallback()).execute();
        }

        /**
         * activity is read from the application when this callback is created, that is when
         * execute runs, and it serves both the progress indicator and navigation.
         */
        private class AnnouncementGetCallback implements Requester.RequestListener<AnnouncementGet.AnnouncementGetResponse> {

            MainActivity activity = AccuClassApplication.getInstance().getActivity();

            @Override
            public void onRequestStart() {
                ProgressUtils.loading(activity);
            }

            @Override
            public void onRequestFinish(AnnouncementGet.AnnouncementGetResponse response) {
                // The progress indicator is hidden before navigating; the fetched announcement
                // goes into a new fragment pushed with argument 2.
                ProgressUtils.hide();

                // Start fragment
                AnnouncementFragment fragment = AnnouncementFragment.newInstance(response.announcement);
                activity.getNavigation().push(fragment, 2);

            }

            @Override
            public void onRequestFailed(String error) {
                // A failed fetch only hides the progress indicator; no message is shown and no
                // fragment opens.
                ProgressUtils.hide();
            }

        }

    }

}
