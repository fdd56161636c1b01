package com.ixderex.commons.utils;

import java.util.UUID;

public class GuidUtils {

    /**
     * A new random UUID as text, e.g. "3f2504e0-4f89-41d3-9a0c-0305e82c3301".
     */
    public static String newUUID() {
        return UUID.randomUUID().toString();
    }
}
