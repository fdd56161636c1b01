/*
 * Removes this device from push notifications. It extends plain GetRequest rather than a user
 * request and builds every header itself, including a token given by the caller, the device token,
 * the fixed platform "android" and the device name.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.commons.services.base.GetRequest;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

public class PushDeregister extends GetRequest<Response> {
    private final String deviceToken;
    private String token;

    public PushDeregister(String deviceToken, String token) {
        super(Response.class);

        this.deviceToken = deviceToken;
        this.token = token;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() {
        // A new map with no base headers, so these four entries are all that is sent.
        HashMap<String, String> result = new HashMap<>();

        result.put("devicetoken", deviceToken);
        result.put("platform", "android");
        result.put("token", token);
        result.put("devicename", SettingUtils.getDeviceName());

        return result;
    }

    @Override
    protected String getMethod() {
        return "push.deregister";
    }
}
