/*
 * Receives Firebase Cloud Messaging events. It keeps the server's record of this device's push
 * token in step with the login state, routes each incoming data message to a handler class picked
 * by the message type, and creates the notification channels the handlers post to. A stored flag
 * shared by onNewToken, sendToken and voidToken marks whether the current token is registered, so
 * the token is sent once until the flag is cleared. Handlers are loaded by reflection from the
 * notifications subpackage, and on API 26 and up the channels must exist before a handler posts to
 * their ids.
 */
package com.ixderex.accuclass.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.PushDeregister;
import com.ixderex.accuclass.services.PushRegister;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.services.base.SimpleRequestListener;
import com.ixderex.commons.utils.StorageUtils;
import com.ixderex.commons.utils.StringUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Firebase MessagingService class
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Storage key of the flag that is true once the server has acknowledged the current token;
     * sendToken sets it, and onNewToken and voidToken clear it.
     */
    private static final String FIREBASE_TOKEN_SENT = "FIREBASE_TOKEN_SENT";

    /**
     * On new FCM token send it to server
     * @param token token id
     */
    @Override
    public void onNewToken(String token) {
        // Clear the flag first, because sendToken skips tokens already marked as sent and this new
        // token has not reached the server yet.
        StorageUtils.setBoolean(FIREBASE_TOKEN_SENT, false);
        // If no user is logged in, nothing is sent and the flag stays false, so a later sendToken
        // call after login can still register a token.
        sendToken(token);
    }

    /**
     * Send token to server
     *
     * @param token token id
     */
    public static void sendToken(String token) {
        // Check if user is log in
        if (!UserSession.getDefault().isLogged())
            return;

        // Check if token was already sent
        if (StorageUtils.getBoolean(FIREBASE_TOKEN_SENT, false))
            return;

        // Check if token is empty
        if (TextUtils.isEmpty(token))
            return;

        // Post register device requester
        new Requester<>(new PushRegister(token), new SimpleRequestListener<Response>() {
            @Override
            public void onRequestFinish(Response response) {
                // Only a finished request sets the flag, so a request that does not finish leaves
                // it false and the next call tries again.
                StorageUtils.setBoolean(FIREBASE_TOKEN_SENT, true);
            }
        }).execute();
    }

    /**
     * Void FCM token on device and on user account server
     */
    public static void voidToken() {
        // Remove token sent flag
        StorageUtils.setBoolean(FIREBASE_TOKEN_SENT, false);

        // Get logged user token
        final String user = UserSession.getDefault().getLoggedUser().getToken();

        // Get FCM token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed instance-id lookup ends here, so no deregister request is sent
                        // even though the sent flag was already cleared above.
                        if (!task.isSuccessful())
                            return;

                        // Get FCM token
                        String token = task.getResult().getToken();

                        // Dispatch request
                        new Requester<>(new PushDeregister(token, user)).execute();
                    }
                }
        );
    }

    /**
     * Picks a handler from the metadata JSON in the data payload. For example, a type whose
     * capitalized form is Poll loads com.ixderex.accuclass.fcm.notifications.Poll through its
     * public no-argument constructor. The handler is built even when no user is logged in, and
     * only its onHandle call is skipped then.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any failure is reported to Crashlytics and the message is dropped. This includes missing
        // metadata, malformed JSON, a type with no matching class, a class that is not a
        // NotificationHandling, and an exception thrown by the handler.
        try {
            // Extract message data payload
            Map<String, String> data = message.getData();

            // Extract metadata notification
            String metadata = data.get("metadata");

            // Extract type of notification
            String type = new JSONObject(metadata).getString("type");
            type = StringUtils.capitalize(type);

            // Get message handling object and handle message in current thread
            NotificationHandling handling = (NotificationHandling) Class.forName(String.format("%s.notifications.%s", getPackage(), type)).getConstructor().newInstance();
            if (UserSession.getDefault().isLogged())
                handling.onHandle(getApplicationContext(), data);
        } catch (Exception e) {
            // Report message handling failures
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private String getPackage() {
        // Package of the runtime class, for MessagingService com.ixderex.accuclass.fcm, to which
        // the notifications subpackage name is appended.
        return getClass().getPackage().getName();
    }

    /**
     * Channel ids shared with the handlers; each handler's builder must name one that
     * setupChannels created, or on API 26 and up the notification is not shown.
     */
    public static final String ANNOUNCEMENTS_CHANNEL = "announcements";
    public static final String ATTENDANCE_CHANNEL = "attendance";
    public static final String POLLS_CHANNEL = "polls";

    /**
     * Creates all three channels on API 26 and up and does nothing on older versions, which have
     * no channels; creating an existing id again leaves one channel per id.
     */
    public static void setupChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupAnnouncementsChannel();
            setupAttendanceChannel();
            setupPollsChannel();
        }
    }

    /**
     * Builds a high-importance announcements channel with badges, taking its name and description
     * from string resources through the application instance; the method repeats the version check
     * because it is public.
     */
    public static void setupAnnouncementsChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = AccuClassApplication.getInstance();
            CharSequence name = context.getString(R.string.announcements_channel_name);
            String description = context.getString(R.string.announcements_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(ANNOUNCEMENTS_CHANNEL, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same steps for attendance, the channel that the beacon-enabled notification uses.
     */
    public static void setupAttendanceChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = AccuClassApplication.getInstance();
            CharSequence name = context.getString(R.string.attendance_channel_name);
            String description = context.getString(R.string.attendance_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(ATTENDANCE_CHANNEL, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same steps for the polls channel, which the poll notification posts to.
     */
    public static void setupPollsChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = AccuClassApplication.getInstance();
            CharSequence name = context.getString(R.string.polls_channel_name);
            String description = context.getString(R.string.polls_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(POLLS_CHANNEL, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
