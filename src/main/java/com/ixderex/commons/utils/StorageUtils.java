package com.ixderex.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderex.commons.IxderexApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A key/value store over the application's SharedPreferences file "storage". Every value is kept as
 * text, so a value stored as a string (the settings the sync downloads, such as "SendDiagnostics")
 * reads back through the typed getters.
 */
public class StorageUtils {

    private static final String NAME = "storage";

    private static SharedPreferences preferences() {
        return IxderexApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return preferences().contains(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!contains(key)) return defaultValue;
        return Boolean.parseBoolean(getString(key));
    }

    public static void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public static double getDouble(String key, double defaultValue) {
        if (!contains(key)) return defaultValue;
        return Double.parseDouble(getString(key));
    }

    public static void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    /**
     * 0 when the key is absent.
     */
    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static Long getLong(String key, Long defaultValue) {
        if (!contains(key)) return defaultValue;
        return Long.parseLong(getString(key));
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void setString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * The stored text parsed as a JSON array; an empty array when the key is absent or the text
     * is not an array.
     */
    public static JSONArray getJSONArray(String key) {
        String value = getString(key);
        if (value == null) return new JSONArray();
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public static void removeAll() {
        preferences().edit().clear().apply();
    }
}
