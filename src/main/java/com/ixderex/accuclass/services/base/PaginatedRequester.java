/*
 * Downloads every page of a PaginatedRequest on a background task and hands the collected items to
 * an optional listener. execute starts a Task, which calls onRequestStart and then requests pages
 * with a growing offset until one comes back empty. When the task completes, it either reports the
 * full list or routes the exception. That exception is kept in a field shared by the background
 * step and onPostExecute.
 */
package com.ixderex.accuclass.services.base;

import android.os.AsyncTask;

import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.AgreementNotAcceptedException;
import com.ixderex.commons.exceptions.SessionExpiredException;
import com.ixderex.commons.utils.CompatibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class PaginatedRequester<S, T extends PaginatedResponse<S>> {

    public interface RequestListener<S> {

        void onRequestStart();

        void onRequestFinish(List<S> response);

        void onRequestFailed(String errorMessage);

    }

    private PaginatedRequest<T> request;
    private RequestListener<S> listener;
    private Exception e;
    /**
     * Page size sent with each request; the default is 1000.
     */
    private int count = 1000;

    public PaginatedRequester(PaginatedRequest<T> request, RequestListener<S> listener) {
        this.request = request;
        this.listener = listener;
    }

    public PaginatedRequester(PaginatedRequest<T> request) {
        this(request, null);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Clears any error left from an earlier run, and each run gets a new Task with an empty item
     * list.
     */
    public void execute() {
        e = null;
        CompatibilityUtils.executeTask(new Task(), new Void[] { });
    }

    private class Task extends AsyncTask<Void, Void, Void> {

        private List<S> items;

        public Task() {
            items = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onRequestStart();
            }
        }

        /**
         * Only an empty page ends the loop, so a short page still costs one more request. With
         * 2500 items and a page size of 1000, the pages hold 1000, 1000, 500 and 0. The local
         * count shadows the field.
         */
        @Override
        protected Void doInBackground(Void... arg) {
            int from = 0;
            int count = -1;
            while (count != 0) {
                try {
                    request.setPage(from, PaginatedRequester.this.count);
                    List<S> list = request.execute().getItems();
                    items.addAll(list);
                    count = list.size();
                    from += count;
                } catch (Exception e) {
                    PaginatedRequester.this.e = e;
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener == null) {
                return;
            }
            if (e == null) {
                listener.onRequestFinish(items);
            } else {
                // Rethrowing lets the catch clauses choose a handler by type: agreement and
                // session errors go to the application, and any other error goes to the listener
                // with its message.
                try {
                    throw e;
                } catch (AgreementNotAcceptedException ex) {
                    IxderexApplication.getInstance().onAgreementNotAccepted(ex.getMessage());
                } catch (SessionExpiredException ex) {
                    IxderexApplication.getInstance().onSessionExpired(ex.getMessage());
                } catch (Exception ex) {
                    listener.onRequestFailed(ex.getMessage());
                }
            }
        }

    }

}
