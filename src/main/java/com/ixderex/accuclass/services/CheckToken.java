/*
 * Checks a stored authentication token through checktoken, sending it as the "authenticationtoken"
 * parameter. As an AbstractLogin, it hands the same token back through getToken. A response with
 * IsValid false is turned into a BusinessException carrying the localized auto-sign-in-disabled
 * message. ConferenceId is optional and defaults to an empty string.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.R;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckToken extends AbstractLogin<CheckToken.CheckTokenResponse> {

    private String token;

    public CheckToken(String token) {
        super(CheckTokenResponse.class);
        this.token = token;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("authenticationtoken", token);
        return parameters;
    }

    @Override
    protected void onResult(CheckTokenResponse result) throws Exception {
        // A well-formed response can still fail here. IsValid false raises an exception instead of
        // completing normally.
        if (!result.isValid)
            throw new BusinessException(getContext().getString(R.string.auto_sign_in_disabled));
    }

    @Override
    public String getToken() {
        // Returns the token given at construction, not a value read from the response.
        return token;
    }

    @Override
    protected String getMethod() {
        return "checktoken";
    }

    public static class CheckTokenResponse extends Response {
        public final boolean isValid;
        public final String conference;

        public CheckTokenResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);

            this.isValid = source.getBoolean("IsValid");
            this.conference = source.optString("ConferenceId");
        }
    }
}
