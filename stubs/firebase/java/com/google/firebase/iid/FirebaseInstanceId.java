/*
 * Stands in for FirebaseInstanceId of firebase-iid 20.1.5, compiled over the library's class. The real one
 * gets the push token from Google Play services, which this host does not have: its getInstanceId() fails
 * with MISSING_INSTANCEID_SERVICE. This one makes the id and the token on the device and keeps them, as the
 * real one keeps its token until it is deleted; no Google server is asked.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.UUID;

public class FirebaseInstanceId {

    private final FirebaseApp app;

    /**
     * Made by the library's Registrar when Firebase starts.
     */
    FirebaseInstanceId(FirebaseApp app, Subscriber subscriber, UserAgentPublisher publisher,
                       HeartBeatInfo heartBeat, FirebaseInstallationsApi installations) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return app.get(FirebaseInstanceId.class);
    }

    /**
     * The instance id and its token, made on first use.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String id = stored("id");
        final String token = id + ":" + stored("token");
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /**
     * Whether tokens are set up automatically; FirebaseMessaging asks when it starts. On, as by default.
     */
    public final boolean zzh() {
        return true;
    }

    private synchronized String stored(String key) {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
