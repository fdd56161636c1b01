package com.ixderex.commons.utils;

import android.os.AsyncTask;

public class CompatibilityUtils {

    /**
     * Runs the task on the shared thread pool, so tasks run side by side instead of waiting for
     * one another on the default serial executor.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
