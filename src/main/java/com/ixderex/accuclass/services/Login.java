/*
 * Signs a user in with domain, email and password and exposes the token the server returns. The
 * credentials go out as header parameters together with method=token. The nested response reads
 * the "token" field, and getToken reads it back through the inherited result field.
 */
package com.ixderex.accuclass.services;

import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AbstractLogin<Login.LoginResponse> {
    private String domain;
    private String email;
    private String password;

    public Login(String domain, String email, String password) {
        super(LoginResponse.class);

        this.domain = domain;
        this.email = email;
        this.password = password;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() {
        HashMap<String, String> result = new HashMap<>(4);

        result.put("domain", domain);
        result.put("username", email);
        result.put("password", password);
        result.put("method", "token");

        return result;
    }

    @Override
    public String getToken() {
        // result is inherited from AbstractLogin and, with this type argument, holds the parsed
        // LoginResponse.
        return result.token;
    }

    @Override
    protected String getMethod() {
        return "login";
    }

    public static class LoginResponse extends Response {
        public final String token;

        public LoginResponse(JSONObject json) throws BusinessException, JSONException {
            super(json);

            // getString throws JSONException if "token" is absent, so a reply without a token
            // fails to parse.
            this.token = json.getString("token");
        }
    }
}
