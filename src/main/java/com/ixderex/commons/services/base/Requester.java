/*
 * Runs an HttpRequest's blocking execute() off the UI thread on CompatibilityUtils' thread-pool
 * executor. The background step stores any thrown exception in a field of the Requester instead of
 * returning it. The post-execute step then reads that field to pick a callback, so the two steps
 * share state through the enclosing object.
 */
package com.ixderex.commons.services.base;

import android.os.AsyncTask;

import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.AgreementNotAcceptedException;
import com.ixderex.commons.exceptions.SessionExpiredException;
import com.ixderex.commons.utils.CompatibilityUtils;

/**
 * Runs one request on a background task and reports to the listener on the UI thread. Session
 * and agreement errors go to the application instead of the listener.
 */
public class Requester<R extends HttpRequest<T>, T extends Response> {

    public interface RequestListener<T> {

        void onRequestStart();

        void onRequestFinish(T response);

        void onRequestFailed(String message);

    }

    private R request;
    private RequestListener<T> listener;
    /**
     * Set by the background step when the request throws; null means success. AsyncTask runs
     * onPostExecute after doInBackground, so the value is in place when it is read.
     */
    private Exception e;

    public Requester(R request) {
        // The request still runs without a listener, so whatever execute() itself does still
        // happens.
        this(request, null);
    }

    public Requester(R request, RequestListener<T> listener) {
        this.request = request;
        this.listener = listener;
    }

    public void execute() {
        CompatibilityUtils.executeTask(new Task());
    }

    private class Task extends AsyncTask<Void, Void, T> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onRequestStart();
            }
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                // On failure onPostExecute also receives null, so success is told apart by the
                // exception field, not by the result.
                return request.execute();
            } catch (Exception e) {
                Requester.this.e = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            // Same routing as PaginatedRequester: without a listener everything is dropped,
            // including session and agreement errors.
            if (listener == null) {
                return;
            }
            if (e == null) {
                listener.onRequestFinish(result);
            } else {
                try {
                    // Rethrowing lets the catch clauses route by type, with the two specific
                    // exceptions caught before the general one.
                    throw e;
                } catch (AgreementNotAcceptedException ex) {
                    IxderexApplication.getInstance().onAgreementNotAccepted(ex.getMessage());
                } catch (SessionExpiredException ex) {
                    IxderexApplication.getInstance().onSessionExpired(ex.getMessage());
                } catch (Exception ex) {
                    // Only the message reaches the listener, and it is null for exceptions built
                    // without one.
                    listener.onRequestFailed(ex.getMessage());
                }
            }
        }
    }

    /**
     * A nested no-op listener with the same empty callbacks as SimpleRequestListener in this
     * package.
     */
    public static class SimpleRequesterListener<T> implements RequestListener<T> {

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestFinish(T response) {
        }

        @Override
        public void onRequestFailed(String message) {
        }
    }
}
