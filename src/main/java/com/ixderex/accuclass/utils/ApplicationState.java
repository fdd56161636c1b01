package com.ixderex.accuclass.utils;

import android.os.AsyncTask;

/**
 * Process-wide state prepared when the application starts.
 */
public class ApplicationState {

    /**
     * Loads AsyncTask on the main thread. On older Android versions AsyncTask binds its result
     * handler to the thread that first loads it, and the app starts tasks from receivers and the
     * messaging service thread, whose callbacks must still reach the UI thread.
     */
    public static void init() {
        try {
            Class.forName(AsyncTask.class.getName());
        } catch (ClassNotFoundException e) {
            // AsyncTask is part of the platform.
            throw new IllegalStateException(e);
        }
    }
}
