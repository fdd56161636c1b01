/*
 * Handles a beacon-enabled push for an attendance session by posting a notification whose tap
 * starts a proximity roll call, but only on devices that support BLE scanning. onHandle fills the
 * context, alert and metadata fields, and parse reads the session id and class name from metadata.
 * pushNotification packs both into a serializable StarterTask inside a service intent. When the
 * task runs, it asks the server for the session's beacon. It then reports that proximity is
 * unavailable, shows the request error, or starts ProximityRollCall with the returned service
 * UUID.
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
import com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.fcm.NotificationHandling;
import com.ixderex.accuclass.services.SessionGetBeacon;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.ProximityRollCall;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beaconenabled notification callback
 */
public class Beaconenabled implements NotificationHandling {

    private Context context;

    private JSONObject alert;

    private JSONObject metadata;

    private String session;

    private String className;

    @Override
    public void onHandle(Context context, Map<String, String> message) throws Exception {
        this.context = context;

        // Extract notification data
        alert = new JSONObject(message.get("alert"));
        // Parsing runs before the BLE check, so a malformed message throws even on devices that
        // would show nothing; without BLE scan support the message ends quietly after parsing.
        metadata = new JSONObject(message.get("metadata"));

        // Parse notification metadata
        parse();

        // If ble scan is supported
        if (BluetoothServiceMonitor.supportBleScan()) {
            // Prepare and push notification
            pushNotification();
        }
    }

    /**
     * Both id and data are required: getString throws JSONException when either is missing, and an
     * empty session id throws IllegalStateException.
     */
    private void parse() throws JSONException {
        session = metadata.getString("id");
        className = metadata.getString("data");

        // If session or class name is invalid throw exception
        if (TextUtils.isEmpty(session) || className == null)
            throw new IllegalStateException("Invalid session or className");
    }

    /**
     * Posts to the attendance channel with the same pending-intent flags as the other handlers.
     * The id is this handler's hashCode, and reflection builds a new handler for each message, so
     * separate messages normally get separate entries. This notification is not colorized.
     */
    private void pushNotification() {
        // Get default notification sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build intent to open app in background and run proximity roll call
        Intent task = new AccuClassApplication.MainTaskIntent.Builder(context)
                .setTask(new StarterTask(session, className))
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
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, MessagingService.ATTENDANCE_CHANNEL)
                .setSmallIcon(R.drawable.proximity_enable_ic)
                .setContentTitle(alert.optString("title"))
                .setContentText(alert.optString("body"))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setContentIntent(launcher);

        // Prepare and configure notification manager interface
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Push notification to android notification center
        manager.notify(this.hashCode(), notification.build());
    }

    /**
     * Main task
     */
    private static final class StarterTask extends AccuClassApplication.MainTask implements Serializable {

        /**
         * Fixed version id for the serialized form, so a task stored in a pending intent is read
         * back only by a class that declares this same value.
         */
        static final long serialVersionUID = 4547760877154144148L;

        private String session;

        private String className;

        /**
         * Keeps the session id and class name from metadata; both travel with the task in
         * serialized form.
         */
        StarterTask(String session, String className) {
            this.session = session;
            this.className = className;
        }

        @Override
        public void execute(Context context) {
            // Login is checked when the notification is tapped, not when it was posted; a tap
            // while logged out ends after the base task.
            super.execute(context);

            // Validate if user is logged
            if (!UserSession.getDefault().isLogged())
                return;

            // Request beacon from session
            new Requester<>(new SessionGetBeacon(session), new SessionGetBeaconCallback()).execute();
        }

        private class SessionGetBeaconCallback implements Requester.RequestListener<SessionGetBeacon.SessionGetBeaconResponse> {

            /**
             * Captured when the callback is created inside execute; it is used for the progress
             * indicator and for the snackbars' visible fragment.
             */
            MainActivity activity = AccuClassApplication.getInstance().getActivity();

            @Override
            public void onRequestStart() {
                ProgressUtils.loading(activity);
            }

            @Override
            public void onRequestFinish(SessionGetBeacon.SessionGetBeaconResponse response) {
                ProgressUtils.hide();

                // Proximity not available for session
                if (TextUtils.isEmpty(response.serviceUUID)) {
                    // An empty serviceUUID from the server means the session offers no beacon, so
                    // an alert appears on the visible fragment's view and no roll call starts.
                    DefaultSnackbar.alert(
                            activity.getNavigation().getVisibleFragment().getView(),
                            R.string.proximity_not_available
                    ).show();
                    return;
                }

                // Launch proximity roll call
                new ProximityRollCall(response.serviceUUID, className).start();
            }

            @Override
            public void onRequestFailed(String error) {
                ProgressUtils.hide();

                // Unlike the announcement and poll callbacks, a failure here shows the error text
                // to the user.
                DefaultSnackbar.error(
                        activity.getNavigation().getVisibleFragment().getView(),
                        error
                ).show();
            }

        }

    }

}
