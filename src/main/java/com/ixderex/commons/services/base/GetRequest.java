/*
 * Performs a GET against the service URL, serving it from a cache when caching is enabled and a
 * cached entry parses. Otherwise it fetches over the network, requires a 200 or 412 status and an
 * exact JSON content type, and stores the raw JSON when caching is on. Both paths produce the
 * result and pass it to onResult. Error handling mirrors the other request types:
 * BusinessException passes through, while I/O and other failures become ConnectionException, with
 * the latter also recorded in Crashlytics.
 */
package com.ixderex.commons.services.base;

import android.content.Context;

import com.android.engineerica.commons.R;
import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.ConnectionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class GetRequest<T extends Response> extends HttpRequest<T> {

    public GetRequest(Class<T> tClass) {
        this(IxderexApplication.getInstance(), tClass);
    }

    @Deprecated
    public GetRequest(Context context, Class<T> tClass) {
        super(context, tClass);
    }

    @Override
    public T execute() throws Exception {

        HttpURLConnection connection = null;
        // Computed outside the try, so an exception from getServiceUrl escapes as is, without
        // being wrapped or recorded.
        String url = getServiceUrl();

        try {

            HttpResponse<T> response;

            // Null means caching is off, nothing is cached, or the cached entry failed to parse;
            // each of these falls through to the network.
            response = fetchFromCache();

            if (response == null) {

                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                // 60-second connect and read timeouts.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                buildHeader(connection);

                BufferedInputStream buffer;
                // Statuses other than 200 and 412 throw without logging the error body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    buffer = new BufferedInputStream(connection.getInputStream());
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
                    buffer = new BufferedInputStream(connection.getErrorStream());
                } else {
                    throw new ConnectionException();
                }

                //noinspection ConstantConditions
                if (!connection.getHeaderField("Content-Type").equalsIgnoreCase("application/json; charset=utf-8")) {
                    throw new ConnectionException();
                }

                // The response object is built from the stream before this disconnect; the finally
                // block calls disconnect again.
                response = new HttpResponse<>(buffer, this);
                connection.disconnect();

                // Only network responses are stored; a response served from the cache is not
                // stored again.
                if (isCachingEnabled()) {
                    HttpRequestCache.store(this, response.getJsonString());
                }
            }

            // Both the cached and network paths converge here.
            result = response.getResult();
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
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    private HttpResponse<T> fetchFromCache() {

        if (!isCachingEnabled()) {
            return null;
        }

        InputStream cachedInputStream = HttpRequestCache.fetch(this);
        if (cachedInputStream == null) {
            return null;
        }

        // Any failure to build a response from the cached stream is swallowed, so the request
        // falls back to the network.
        try {
            return new HttpResponse<>(cachedInputStream, this);
        }
        catch (Throwable ignore) {
        }

        return null;
    }

    @Override
    public RequestError getError() {
        // Gives a generic error message and a null second argument; SerialRequester replaces the
        // message when the failure is a BusinessException.
        return new RequestError(context.getString(R.string.error), null);
    }
}
