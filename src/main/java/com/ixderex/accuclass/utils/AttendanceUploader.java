/*
 * Singleton that uploads pending attendance logs one at a time, fetching batches of up to ten from
 * the log factory until a fetch comes back empty. Each upload runs synchronously on the calling
 * thread, and observers are notified on the main thread after each one. The active flag keeps a
 * second start from running while a pass is in progress; it clears when nothing is pending or when
 * start fails.
 */
package com.ixderex.accuclass.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.AttendanceLogSave;

import java.util.ArrayList;
import java.util.List;

public class AttendanceUploader implements Synchronizing<Void> {

    public static AttendanceUploader instance;


    private boolean active;

    private List<AttendanceLog> logs;

    private List<Observer> listeners = new ArrayList<>();

    private AttendanceUploader() {}

    public static AttendanceUploader getDefault() {
        if (instance == null) {
            instance = new AttendanceUploader();
        }
        return instance;
    }

    private void uploadFirstLog() throws Exception {
        AttendanceLogSave save = new AttendanceLogSave(this.logs.get(0));
        save.execute();
        // If save.execute throws, logUploaded is skipped, the chain stops and the exception
        // reaches start.
        this.logUploaded();
    }

    private void logUploaded() throws Exception {

        // Posted to the main looper so observers can update UI; they run later, while this thread
        // goes on to the next log.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer observer: listeners) {
                    observer.onLogUploaded();
                }
            }
        });

        final AttendanceLog log = this.logs.get(0);
        this.logs.remove(log);

        // Once the current batch is done, fetch the next pending batch.
        if (this.logs.isEmpty()) this.executeUpload();
        else this.uploadFirstLog();
    }

    private void executeUpload() throws Exception {
        this.logs = Factory.getInstance().getAttendanceLogFactory().getPendingForUpload(10);
        if (this.logs.isEmpty()) {
            this.active = false;
            return;
        }
        this.uploadFirstLog();
    }

    public void start() throws Exception {

        // A pass already running makes this call return at once, without uploading anything.
        if (this.active) return;

        this.active = true;

        try {
            this.executeUpload();
        } catch (Exception error) {
            // Clearing the flag lets a later start retry after a failure.
            this.active = false;
            throw error;
        }
    }

    @Override
    public Void execute() throws Exception {
        this.start();
        return null;
    }

    public void addObserver(Observer observer) {
        // Registering the same observer twice has no effect, so it is notified once per upload.
        if (this.listeners.contains(observer)) return;
        this.listeners.add(observer);
    }

    public void removeObserver(Observer observer) {
        this.listeners.remove(observer);
    }

    public interface Observer {
        void onLogUploaded();
    }
}
