package com.ixderex.commons.utils;

import android.text.TextUtils;

import com.ixderex.commons.services.base.ServerConfiguration;

public class StringUtils {

    /**
     * Upper-cases the first character only: "multipleChoice" gives "MultipleChoice".
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Lower-cases the first character only: "MultipleChoice" gives "multipleChoice".
     */
    public static String unCapitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toLowerCase() + text.substring(1);
    }

    /**
     * Makes a URL from the server absolute. Empty input stays empty, absolute URLs are returned
     * as they are, and a path such as "/photos/1.jpg" is resolved against the server address.
     */
    public static String url(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String domain = ServerConfiguration.getInstance().getServer().getDomain();
        return url.startsWith("/") ? domain + url : domain + "/" + url;
    }
}
