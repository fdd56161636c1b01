package com.ixderex.commons.services.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads a response body and turns it into the request's response class. The class is built with
 * its (JSONObject, request) constructor when it has one that takes this request, otherwise with
 * its (JSONObject) constructor. Exceptions thrown by that constructor, such as the
 * BusinessException for an error payload, are thrown as they are.
 */
public class HttpResponse<T extends Response> {

    private final String jsonString;
    private final T result;

    public HttpResponse(InputStream stream, HttpRequest<T> request) throws Exception {
        jsonString = parseResponse(stream);
        result = build(request.getResponseClass(), new JSONObject(jsonString), request);
    }

    public T getResult() {
        return result;
    }

    /**
     * The body as received, e.g. for HttpRequestCache.
     */
    public String getJsonString() {
        return jsonString;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String parseResponse(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            stream.close();
        }
    }

    private static <T> T build(Class<T> type, JSONObject json, HttpRequest<?> request) throws Exception {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 2 && parameters[0] == JSONObject.class && parameters[1].isInstance(request)) {
                    return type.cast(constructor.newInstance(json, request));
                }
            }
            return type.getConstructor(JSONObject.class).newInstance(json);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }
}
