/*
 * Base for GET requests that identify the signed-in user through header parameters.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.commons.services.base.GetRequest;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

public abstract class UserGetRequest<T extends Response> extends GetRequest<T> {

    public UserGetRequest(Class<T> responseClass) {
        super(responseClass);
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // A new map is built on each call so that subclasses such as PaginatedRequest can add to
        // it. When no one is logged in, the map is returned empty, with no token or device name.
        HashMap<String, String> parameters = new HashMap<>();
        if (UserSession.getDefault().isLogged()) {
            parameters.put("token", UserSession.getDefault().getLoggedUser().getToken());
            parameters.put("devicename", SettingUtils.getDeviceName());
        }
        return parameters;
    }

}
