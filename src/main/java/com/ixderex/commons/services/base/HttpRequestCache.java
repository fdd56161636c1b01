package com.ixderex.commons.services.base;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps response bodies in the application's cache directory, one file per service URL. The
 * system may delete these files at any time, which only means the next call goes to the network.
 */
public class HttpRequestCache {

    private static final String DIRECTORY = "http-cache";

    public static void store(HttpRequest request, String json) {
        File file = file(request);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("HttpRequestCache", e.getMessage());
        }
    }

    /**
     * Returns the cached body, or null when nothing is cached for the request's URL.
     */
    public static InputStream fetch(HttpRequest request) {
        try {
            return new FileInputStream(file(request));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static File file(HttpRequest request) {
        File directory = new File(request.getContext().getCacheDir(), DIRECTORY);
        return new File(directory, key(request.getServiceUrl()));
    }

    /**
     * A file name from the URL: its SHA-256 in hex.
     */
    private static String key(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is always available.
            throw new IllegalStateException(e);
        }
    }
}
