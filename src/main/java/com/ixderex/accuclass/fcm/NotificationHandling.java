package com.ixderex.accuclass.fcm;

import android.content.Context;

import java.util.Map;

/**
 * Handles notification interface
 */
public interface NotificationHandling {

    /**
     * On handle FCM message received event
     * @param context Application context
     * @param message Message
     * @throws Exception On exception
     */
    void onHandle(Context context, Map<String, String> message) throws Exception;

}
