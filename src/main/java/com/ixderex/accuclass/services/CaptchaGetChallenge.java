/*
 * Asks for a captcha challenge through captcha.getchallenge as a plain GET request, not a user
 * request. The challenge token is taken from the "Token" field of the response's "captcha" object.
 */
package com.ixderex.accuclass.services;

import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.GetRequest;
import com.ixderex.commons.services.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaGetChallenge extends GetRequest<CaptchaGetChallenge.CaptchaGetChallengeResponse> {

    public CaptchaGetChallenge() {
        super(CaptchaGetChallengeResponse.class);
    }

    @Override
    protected String getMethod() {
        return "captcha.getchallenge";
    }

    public static class CaptchaGetChallengeResponse extends Response {
        public final String token;

        public CaptchaGetChallengeResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);
            JSONObject captchaObject = source.getJSONObject("captcha");
            // Both the nested object and its token are required; if either is missing,
            // getJSONObject or getString throws JSONException.
            this.token = captchaObject.getString("Token");
        }
    }
}
