/*
 * Runs a list of HttpRequests one after another on an AsyncTask and reports progress and outcome
 * to an optional listener on the main thread. execute clears the last error and starts a Task. The
 * task announces the start, publishes each non-empty request description as status, and stops at
 * the first failure unless continueOnError is set. When it finishes, the last exception is routed
 * to the application's agreement or session handler, or to onRequestFailed with the failing
 * request's RequestError.
 */
package com.ixderex.commons.services.base;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.AgreementNotAcceptedException;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.SessionExpiredException;
import com.ixderex.commons.utils.CompatibilityUtils;

import java.util.List;

public class SerialRequester {

	private RequestListener listener;
	private List<HttpRequest> requests;
	private Task task;
	/**
	 * Read on every loop iteration; false (the default) stops the run at the first failure.
	 */
	private boolean continueOnError;
	/**
	 * Written by the background loop and read in onPostExecute; reset by each execute.
	 */
	private Exception e;

	public SerialRequester(List<HttpRequest> requests) {
		this(requests, null);
	}

	public SerialRequester(List<HttpRequest> requests, RequestListener listener) {
		this.requests = requests;
		this.listener = listener;
	}

	/**
	 * task stays non-null until onPostExecute, and isActive reports exactly that window.
	 */
	public void execute() {
		e = null;
		task = new Task();
		CompatibilityUtils.executeTask(task);
	}

	public void setContinueOnError(boolean flag) {
		continueOnError = flag;
	}

	public boolean isActive() {
		return task != null;
	}

	public interface RequestListener {

		void onRequestStart();

		void onRequestUpdate(String status);

		void onRequestFinish();

		void onRequestFailed(RequestError error);
	}

	private class Task extends AsyncTask<Void, String, Void> {

		/**
		 * The request whose exception is held in e, so its own RequestError is reported.
		 */
		private HttpRequest current;

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onRequestStart();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (HttpRequest request : requests) {
				try {
					// Descriptions reach onProgressUpdate on the main thread; empty or null ones
					// are skipped.
					if (!TextUtils.isEmpty(request.getDescription())) {
						publishProgress(request.getDescription());
					}
					request.execute();
				}
				catch (Exception e) {
					// Only the most recent exception is kept, with the request that threw it.
					SerialRequester.this.e = e;
					current = request;
				}
				// With requests A, B, C where B fails, C is skipped unless continueOnError is
				// true. If C then succeeds, e still holds B's exception, so the run reports
				// failure.
				if (SerialRequester.this.e != null && !continueOnError) {
					break;
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (listener == null) {
				return;
			}
			// Each publishProgress call passes one description, so only the first value matters.
			listener.onRequestUpdate(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before the listener check, so isActive turns false even without a listener.
			task = null;

			if (listener == null) {
				return;
			}

			if (e == null) {
				listener.onRequestFinish();
				return;
			}

			RequestError error = current.getError();
			try {
				// Rethrowing e lets the catches dispatch on its type in this order. Agreement and
				// session exceptions go to the application and skip onRequestFailed.
				// BusinessException copies its message into the error, and any other exception
				// leaves the error as the request supplied it.
				throw e;
			}
			catch (AgreementNotAcceptedException e2) {
				IxderexApplication.getInstance().onAgreementNotAccepted(e2.getMessage());
				return;
			}
			catch (SessionExpiredException e2) {
				IxderexApplication.getInstance().onSessionExpired(e2.getMessage());
				return;
			}
			catch (BusinessException e2) {
				error.setMessage(e2.getMessage());
			}
			catch (Exception ignore) {}
			listener.onRequestFailed(error);
		}
	}

	/**
	 * No-op listener, so callers can override only the callbacks they need.
	 */
	public static class SimpleRequesterListener implements RequestListener {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestUpdate(String status) {
		}

		@Override
		public void onRequestFinish() {
		}

		@Override
		public void onRequestFailed(RequestError error) {
		}
	}

}
