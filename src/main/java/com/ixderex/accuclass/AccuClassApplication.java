/*
 * Sets up app-wide state when the process starts, opens and closes the OrmLite database helper,
 * and handles logout when the session expires. The MainActivity registered through setActivity
 * decides how session expiry is handled. With an activity, an alert is shown first and logout runs
 * when it is dismissed. Without one, logout runs at once. Logout stops Bluetooth monitoring and
 * advertising, clears notifications, ends the user session and restarts at LoginActivity.
 * MainTaskIntent stores a serialized MainTask on the application, then opens MainActivity if one
 * is registered or Splash otherwise. MainTask.execute clears that stored task again.
 */
package com.ixderex.accuclass;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.Splash;
import com.ixderex.accuclass.bluetooth.BluetoothAdvertiser;
import com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor;
import com.ixderex.accuclass.data.DataBaseHelper;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.ApplicationState;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.StorageUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.Serializable;

public class AccuClassApplication extends IxderexApplication {

    private DataBaseHelper helper;

    private MainActivity activity;

    private MainTask mainTask;

    /**
     * The helper is created on the first call only; later calls return the cached instance until
     * onDestroy releases it and resets the field.
     */
    public DataBaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, DataBaseHelper.class);
        }
        return helper;
    }

    public static AccuClassApplication getInstance() {
        return (AccuClassApplication) IxderexApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ApplicationState.init();
        MessagingService.setupChannels();

        // Removes any proximity session value left in storage by an earlier process on every
        // start.
        StorageUtils.remove("PROXIMITY_ACTIVE_SESSION");
    }

    @Override
    public void onTerminate() {
        // Routes through onDestroy so the database helper is released before superclass teardown.
        onDestroy();

        super.onTerminate();
    }

    @Override
    protected void onDestroy() {
        // Releases only if getHelper actually acquired a helper, pairing one acquire with one
        // release. Nulling the field lets a later getHelper acquire again.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }

        super.onDestroy();
    }

    @Override
    public String applicationName() {
        return getString(R.string.app_name);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return activity;
    }

    @Override
    public void onSessionExpired(String body) {
        // With no registered activity there is nowhere to show the alert, so logout happens
        // immediately; otherwise it waits for the user's click.
        if (activity == null) {
            logout();
            return;
        }

        NiceMessage.alert(activity, body, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
    }

    public void logout() {
        BluetoothServiceMonitor.getInstance().stopMonitoring();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Bluetooth LE advertising exists only from API 21, so the advertiser is stopped only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothAdvertiser.getInstance().stopBroadcasting();
        }

        UserSession.getDefault().logout();

        // Go to LoginActivity in a new, cleared task
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity, so Back cannot return to
        // logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Drops the reference so a later session expiry logs out directly instead of alerting on a
        // finished activity.
        activity = null;
    }

    public MainTask getMainTask() {
        return mainTask;
    }

    public void setMainTask(MainTask mainTask) {
        this.mainTask = mainTask;
    }

    /**
     * Serializable so it can travel as an intent extra; the base execute clears the application's
     * pending task.
     */
    public abstract static class MainTask implements Serializable {

        public void execute(Context context) {
            AccuClassApplication.getInstance().setMainTask(null);
        }
    }

    public static class MainTaskIntent extends IntentService {

        public static final String MAIN_TASK = "MAIN_TASK";

        public MainTaskIntent() {
            super("MainTaskIntent");
        }

        /**
         * Does nothing when no user is logged in, leaving any previously stored task unchanged.
         */
        protected void onHandleIntent(Intent intent) {
            if (!UserSession.getDefault().isLogged()) {
                return;
            }

            MainTask task = null;
            if (intent != null) {
                // A missing extra yields null, which clears any pending task through setMainTask.
                task = (MainTask) intent.getSerializableExtra(MAIN_TASK);
            }

            AccuClassApplication.getInstance().setMainTask(task);

            // No registered MainActivity sends the user through Splash in a cleared task;
            // otherwise MainActivity is brought forward.
            if (AccuClassApplication.getInstance().getActivity() == null) {
                splash();
                return;
            }

            main();
        }

        private void main() {
            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP lets an existing MainActivity on top receive the intent instead of a new
            // instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }

        private void splash() {
            Intent intent = new Intent(this, Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }

        public static class Builder {

            private Context context;
            private MainTask task;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setTask(MainTask task) {
                this.task = task;
                return this;
            }

            public Intent build() {
                Intent intent = new Intent(context, MainTaskIntent.class);
                // A fresh UUID action makes each built intent distinct, since intent equality
                // ignores extras.
                intent.setAction(GuidUtils.newUUID());
                intent.putExtra(MAIN_TASK, task);

                return intent;
            }
        }
    }

}
