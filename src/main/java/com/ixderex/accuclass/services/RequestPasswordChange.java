/*
 * Asks the server to start a password change for an email in a domain. The JSON body also carries
 * the captcha token and the captcha text. It extends plain PostRequest and builds the body string
 * directly, so no user headers are added here.
 */
package com.ixderex.accuclass.services;

import com.ixderex.commons.services.base.PostRequest;
import com.ixderex.commons.services.base.Response;

import org.json.JSONObject;

public class RequestPasswordChange extends PostRequest<Response> {
    private final String domain;
    private final String email;
    private final String token;
    private final String captcha;

    public RequestPasswordChange(String domain, String email, String token, String captcha) {
        super(Response.class);

        this.domain = domain;
        this.email = email;
        this.token = token;
        this.captcha = captcha;
    }

    @Override
    protected String getBody() throws Exception {
        JSONObject obj = new JSONObject();

        obj.put("domain", domain);
        obj.put("email", email);
        // The constructor's token parameter goes out as "captchatoken" and captcha as
        // "captchamessage"; swapping the arguments would swap these keys.
        obj.put("captchatoken", token);
        obj.put("captchamessage", captcha);

        return obj.toString();
    }

    @Override
    protected String getMethod() {
        return "user.requestpwdchange";
    }
}
