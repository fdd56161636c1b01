/*
 * Keeps the one signed-in account for the process, loading it lazily from the stored user id and
 * caching it in a field. login stores the id and sends a messaging token, and update swaps the
 * cached account and notifies account callbacks. logout voids the token, logs out the factory,
 * wipes all storage and opens the login screen as a fresh task. Crashlytics is tagged with the
 * account id whenever an account is loaded or updated.
 */
package com.ixderex.accuclass.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.callbacks.AccountCallbackCaller;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fcm.MessagingService;
import com.ixderex.commons.utils.StorageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class UserSession {
    private static UserSession instance;

    private Account user;

    private UserSession() {

    }

    public static UserSession getDefault() {
        if (instance == null) instance = new UserSession();
        return instance;
    }

    public Account getLoggedUser() {
        if (this.user == null) {
            // The stored id only decides whether to look up an account; the account itself comes
            // from the account factory, which is not given the id.
            this.user = this.getUser();
            // Because user is already assigned here, the isLogged call inside setupCrashlytics
            // returns the cached account instead of loading it again.
            if (this.user != null) this.setupCrashlytics();
        }
        return this.user;
    }

    public boolean isLogged() {
        return this.getLoggedUser() != null;
    }

    private Account getUser() {
        String id = StorageUtils.getString("Session.UserId");
        // A missing or empty id means no session; user stays null, so every later getLoggedUser
        // call checks storage again.
        if (TextUtils.isEmpty(id)) return null;
        return Factory.getInstance().getAccountFactory().getAccount();
    }

    public void login() {
        Account user = Factory.getInstance().getAccountFactory().getAccount();
        // Persisting the id is what lets getLoggedUser restore the session after the process
        // restarts.
        StorageUtils.setString("Session.UserId", user.getId());
        this.user = user;
        this.registerCloudMessaging();
    }

    public void update(Account user) {
        this.user = user;
        this.setupCrashlytics();
        AccountCallbackCaller.getCaller().call(this.user);
    }

    public void logout() {
        this.unregisterCloudMessaging();
        Factory.getInstance().logout();
        StorageUtils.removeAll();
        this.user = null;
        Context context = AccuClassApplication.getInstance();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required because the context is the application, not an activity; CLEAR_TASK
        // removes the existing back stack so the user cannot navigate back into the session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        AccuClassApplication.getInstance().setActivity(null);
    }

    private void setupCrashlytics() {
        if (!this.isLogged()) return;
        Account user = UserSession.getDefault().getLoggedUser();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(user.getId());
    }

    private void registerCloudMessaging() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token request is dropped silently, so no token is sent for this login.
                if (!task.isSuccessful()) return;
                String token = task.getResult().getToken();
                MessagingService.sendToken(token);
            }
        });
    }

    private void unregisterCloudMessaging() {
        MessagingService.voidToken();
    }
}
