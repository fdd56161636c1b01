/*
 * Base for POST requests whose body is a JSON object supplied by the subclass and whose headers
 * carry the signed-in user's token and device name.
 */
package com.ixderex.accuclass.services.base;

import android.util.Log;

import com.ixderex.accuclass.BuildConfig;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.commons.services.base.PostRequest;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class UserPostRequest<T extends Response> extends PostRequest<T> {

    public UserPostRequest(Class<T> responseClass) {
        super(responseClass);
    }

    /**
     * Supplies the request body; getBody serializes it with toString, so the whole object is sent
     * as one JSON text.
     */
    protected abstract JSONObject getPostParameters() throws Exception;

    @Override
    protected String getBody() throws Exception {
        String body = getPostParameters().toString();
        // Debug builds write every body to the info log under the concrete class name; release
        // builds keep credentials and personal data out of the log.
        if (BuildConfig.DEBUG)
            Log.i(this.getClass().getName(), body);
        return body;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // Same headers as UserGetRequest: a new map, filled only while a user is logged in and
        // empty otherwise.
        HashMap<String, String> parameters = new HashMap<>();
        if (UserSession.getDefault().isLogged()) {
            parameters.put("token", UserSession.getDefault().getLoggedUser().getToken());
            parameters.put("devicename", SettingUtils.getDeviceName());
        }
        return parameters;
    }

}
