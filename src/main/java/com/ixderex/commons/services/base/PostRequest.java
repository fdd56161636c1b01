/*
 * Sends a subclass-supplied string body as UTF-8 JSON to the service URL and parses the reply into
 * the response type. The order is fixed: enable output, set headers, write and close the body,
 * then read the status. A 200 or 412 body is parsed and passed to onResult; any other status
 * throws ConnectionException. BusinessException passes through, and other failures become
 * ConnectionException, with non-I/O ones recorded in Crashlytics first.
 */
package com.ixderex.commons.services.base;

import android.content.Context;

import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.ConnectionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class PostRequest<T extends Response> extends HttpRequest<T> {

    public PostRequest(Class<T> tClass) {
        super(IxderexApplication.getInstance(), tClass);
    }

    @Deprecated
    public PostRequest(Context context, Class<T> tClass) {
        super(context, tClass);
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
            // No method is set; HttpURLConnection sends a POST once output is enabled and the body
            // stream is used.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            // Headers must be applied before getOutputStream connects; after that, setting request
            // properties throws IllegalStateException.
            buildHeader(connection);

            // Send request body
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // A null body makes write throw, which ends in the Throwable branch as
            // ConnectionException.
            writer.write(getBody());
            writer.flush();
            writer.close();
            outputStream.close();

            BufferedInputStream buffer;
            // The status is requested only after the body streams are closed, so the request is
            // complete when it is sent.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                buffer = new BufferedInputStream(connection.getInputStream());
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
                buffer = new BufferedInputStream(connection.getErrorStream());
            } else {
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
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Called inside execute's try, so any non-business exception thrown here is reported as
     * ConnectionException.
     */
    protected abstract String getBody() throws Exception;
}
