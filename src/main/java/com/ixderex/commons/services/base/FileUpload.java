/*
 * Uploads the content behind a content URI as the raw request body to the service URL and parses
 * the reply into the response type. execute opens the connection, applies the base headers and an
 * optional Content-Type, streams the URI content, then reads a 200 or 412 body and passes the
 * parsed result to onResult. Any other status logs the server's error body and throws
 * ConnectionException. I/O failures become ConnectionException, other non-business throwables are
 * recorded in Crashlytics first, and the connection is always disconnected.
 */
package com.ixderex.commons.services.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.ConnectionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public abstract class FileUpload<T extends Response> extends HttpRequest<T> {

	/**
	 * Content to send; when null, output is never enabled and the request goes out without a body.
	 */
	private Uri uri;
	/**
	 * Set only by the three-argument constructor; null or empty means no Content-Type header is
	 * added.
	 */
	private String contentType;

	public FileUpload(Uri uri, Class<T> tClass) {
		this(IxderexApplication.getInstance(), uri, tClass);
	}

	public FileUpload(Uri uri, String contentType, Class<T> tClass) {
		this(IxderexApplication.getInstance(), uri, tClass);
		this.contentType = contentType;
	}

	@Deprecated
	public FileUpload(Context context, Uri uri, Class<T> tClass) {
		super(context, tClass);
		this.uri = uri;
	}

	@Override
	public RequestError getError() {
		return null;
	}

	@Override
	public T execute() throws Exception {

		HttpURLConnection connection = null;

		try {

			connection = (HttpURLConnection) new URL(getServiceUrl()).openConnection();
			// Ten-minute connect timeout (600000 ms); no read timeout is set here, unlike
			// GetRequest and PostRequest.
			connection.setConnectTimeout(600000);

			buildHeader(connection);

			if (!TextUtils.isEmpty(contentType)) {
				connection.addRequestProperty("Content-Type", contentType);
			}

			if (uri != null) {
				// Output must be enabled before getOutputStream is called, or that call throws.
				connection.setDoOutput(true);
				// Try-with-resources closes both streams before the response code is read, so the
				// body is finished first.
				try (OutputStream os = connection.getOutputStream();
					 InputStream is = getContext().getContentResolver().openInputStream(uri)) {
					// If the resolver returns no stream, the output stream is still opened and
					// closed, so an empty body is sent.
					if (is != null) {
						// available() may be 0, and reading into an empty buffer never reaches end of stream
						byte[] buffer = new byte[Math.max(is.available(), 8192)];
						int len;
						// With available() of 0 the buffer is 8192 bytes; with 100000 it is 100000
						// bytes. Either way, chunks are copied until read returns -1.
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
					}
				}
			}

			BufferedInputStream buffer;
			// A 412 body is read from the error stream and parsed exactly like a 200 body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				buffer = new BufferedInputStream(connection.getInputStream());
			} else if (connection.getResponseCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
				buffer = new BufferedInputStream(connection.getErrorStream());
			} else {
				// The error body is only logged; if reading it throws IOException, the catch below
				// still turns that into ConnectionException.
				logError(connection.getErrorStream());
				throw new ConnectionException();
			}

			result = new HttpResponse<>(buffer, this).getResult();
			onResult(result);
		}
		catch (BusinessException e) {
			throw e;
		}
		catch (IOException e) {
			throw new ConnectionException();
		}
		catch (Throwable t) {
			FirebaseCrashlytics.getInstance().recordException(t);
			throw new ConnectionException();
		}
		finally {
			// Null when URL building or openConnection failed before assignment.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	private void logError(InputStream errorStream) throws IOException {

		// The error stream can be null when the server sent no body.
		if (errorStream == null) {
			return;
		}

		BufferedInputStream buffer = new BufferedInputStream(errorStream);
		String error = HttpResponse.parseResponse(buffer);
		Log.w("Server Error", error);
	}

	@Override
	public HashMap<String, String> getHeaderParameters() throws Exception {
		HashMap<String, String> map = super.getHeaderParameters();
		// Adds an upload marker to whatever header map the base class builds.
		map.put("upload", "file");
		return map;
	}
}
