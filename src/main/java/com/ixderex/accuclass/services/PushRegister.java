/*
 * Registers this device for push notifications. The device token, the fixed platform "android" and
 * the device name are added to the inherited user headers. Unlike deregistration, no token is set
 * here.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

public class PushRegister extends UserGetRequest<Response> {
    private final String deviceToken;

    public PushRegister(String deviceToken) {
        super(Response.class);

        this.deviceToken = deviceToken;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // Starts from the base user headers so they are sent together with the device fields.
        HashMap<String, String> result = super.getHeaderParameters();

        result.put("devicetoken", deviceToken);
        result.put("platform", "android");
        result.put("devicename", SettingUtils.getDeviceName());

        return result;
    }

    @Override
    protected String getMethod() {
        return "push.register";
    }
}
