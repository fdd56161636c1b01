package com.ixderex.commons.services.base;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to a server method. The URL is the configured server, then "/" and the method name,
 * then the query built from getParameters(). Entries of getHeaderParameters() are sent as HTTP
 * headers. Subclasses decide how the call is sent (GET, POST or upload) in execute().
 */
public abstract class HttpRequest<T extends Response> {

    protected Context context;
    protected T result;

    private final Class<T> responseClass;

    public HttpRequest(Context context, Class<T> responseClass) {
        this.context = context;
        this.responseClass = responseClass;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The class the response body is turned into by HttpResponse.
     */
    Class<T> getResponseClass() {
        return responseClass;
    }

    /**
     * The server method name, e.g. "session.list".
     */
    protected abstract String getMethod();

    /**
     * Query parameters. Subclasses add to the returned map.
     */
    public HashMap<String, String> getParameters() {
        return new HashMap<>();
    }

    /**
     * HTTP headers. Subclasses add to the returned map.
     */
    public HashMap<String, String> getHeaderParameters() throws Exception {
        return new HashMap<>();
    }

    /**
     * Called with the parsed response before execute() returns it. Throwing fails the request.
     */
    protected void onResult(T result) throws Exception {
    }

    public abstract T execute() throws Exception;

    /**
     * What a listener shows when the request fails; null when the request has nothing to add.
     */
    public RequestError getError() {
        return null;
    }

    /**
     * A progress label for SerialRequester. Null means no progress is shown.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Whether GET responses are kept in HttpRequestCache and read from it.
     */
    public boolean isCachingEnabled() {
        return false;
    }

    public String getServiceUrl() {
        StringBuilder url = new StringBuilder(ServerConfiguration.getInstance().getServer().getDomain());
        url.append('/').append(getMethod());

        String separator = "?";
        for (Map.Entry<String, String> parameter : getParameters().entrySet()) {
            url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            separator = "&";
        }

        return url.toString();
    }

    /**
     * Sets every header parameter on the connection.
     */
    public void buildHeader(HttpURLConnection connection) throws Exception {
        for (Map.Entry<String, String> header : getHeaderParameters().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
