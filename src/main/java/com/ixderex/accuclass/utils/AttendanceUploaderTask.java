/*
 * Background task that runs swipe uploads and then attendance log uploads. It reports start,
 * finish or failure to an optional listener on the UI thread.
 */
package com.ixderex.accuclass.utils;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AttendanceUploaderTask extends AsyncTask<Void, Void, Void> {

    private AttendanceUploaderListener listener;
    private Exception error;

    public AttendanceUploaderTask() {

    }

    public AttendanceUploaderTask(AttendanceUploaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) this.listener.onUploadStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            SwipeUploader.getDefault().execute();
            // Both uploads share one try, so if the swipe uploader throws, the attendance uploader
            // is skipped for this run.
            AttendanceUploader.getDefault().execute();
        } catch (Exception e) {
            this.error = e;
            // The error is kept in a field because onPostExecute runs on the UI thread and must
            // choose between the failure and finish callbacks.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.listener == null) return;
        if (this.error != null) this.listener.onUploadFailed();
        else this.listener.onUploadFinish();
    }

    public interface AttendanceUploaderListener {
        void onUploadStart();
        void onUploadFinish();
        void onUploadFailed();
    }
}
