package com.ixderex.commons;

import android.app.Application;
import android.widget.Toast;

/**
 * Base application of the Ixderex apps. It keeps the running instance so that code without a
 * Context (requests, storage) can reach one, and it receives the server errors that no single
 * screen can handle: an expired session and an agreement that was not accepted.
 */
public class IxderexApplication extends Application {

    private static IxderexApplication instance;

    /**
     * Returns the running application, set in onCreate.
     */
    public static IxderexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Releases what the application holds. Android never calls it by itself; subclasses call it
     * when they terminate.
     */
    protected void onDestroy() {
    }

    /**
     * Returns the label the application declares in its manifest.
     */
    public String applicationName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Called when the server rejects the session token. The base version only shows the server's
     * message; apps override it to sign the user out.
     */
    public void onSessionExpired(String body) {
        Toast.makeText(this, body, Toast.LENGTH_LONG).show();
    }

    /**
     * Called when the server refuses a request until the user accepts its agreement. The base
     * version shows the server's message.
     */
    public void onAgreementNotAccepted(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
