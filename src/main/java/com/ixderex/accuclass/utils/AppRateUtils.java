/*
 * Records in storage whether the user rated the app and how many times they were asked; asking
 * stops once they rate or after three asks.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.commons.utils.StorageUtils;

public class AppRateUtils {
    private static final String DID_RATE_APP = "DID_RATE_APP";
    private static final String RATE_APP_ASK_COUNT = "RATE_APP_ASK_COUNT";

    public static void setAppRated() {
        StorageUtils.setBoolean(DID_RATE_APP, true);
    }

    public static void setAppRatingAsked() {
        long count = StorageUtils.getLong(RATE_APP_ASK_COUNT);
        ++count;
        StorageUtils.setLong(RATE_APP_ASK_COUNT, count);
    }

    public static boolean shouldAskForAppRating() {
        boolean hasRated = StorageUtils.getBoolean(DID_RATE_APP, false);
        long askCount = StorageUtils.getLong(RATE_APP_ASK_COUNT);
        // For example, ask counts 0, 1 and 2 return true; after the third setAppRatingAsked the
        // count is 3 and this returns false.
        return !hasRated && askCount < 3L;
    }
}
