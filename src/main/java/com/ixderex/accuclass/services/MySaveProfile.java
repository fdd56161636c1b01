/*
 * Sends the logged-in user's preferred name to the server, added to the inherited user headers.
 * The value is read from the session user when the headers are built, so it must already be set on
 * that user before the request runs. The reply is handled only by the base Response.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

public class MySaveProfile extends UserGetRequest<Response> {
    public MySaveProfile() {
        super(Response.class);
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> result = super.getHeaderParameters();

        result.put("preferredname", UserSession.getDefault().getLoggedUser().getPreferredName());

        return result;
    }

    @Override
    protected String getMethod() {
        return "my.saveprofile";
    }
}
