/*
 * Looks up an account by email before sign-in through the plain GET method checkreadytologin. The
 * email is sent as the "username" header, together with fixed photo options. The response yields
 * the user's id, full name, a photo URL and the list of colleges taken from the "Accounts" array.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.entities.College;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.GetRequest;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckReadyToLogin extends GetRequest<CheckReadyToLogin.CheckReadyToLoginResponse> {

    private String email;

    public CheckReadyToLogin(String email) {
        super(CheckReadyToLoginResponse.class);
        this.email = email;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> headers = super.getHeaderParameters();
        headers.put("username", email);
        headers.put("showdefaultphoto", "false");
        headers.put("photosize", "200");
        return headers;
    }

    @Override
    protected String getMethod() {
        return "checkreadytologin";
    }

    public static class CheckReadyToLoginResponse extends Response {

        public final String id;
        public final String fullName;
        public final String photo;
        public final List<College> colleges;

        public CheckReadyToLoginResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);

            // Id, FullName and Accounts are required and throw JSONException when missing.
            // PhotoUrl is optional: optString returns an empty string for an absent key, and that
            // value then goes through StringUtils.url.
            this.id = source.getString("Id");
            this.fullName = source.getString("FullName");
            this.photo = StringUtils.url(source.optString("PhotoUrl"));
            JSONArray colleges = source.getJSONArray("Accounts");
            this.colleges = new ArrayList<>(colleges.length());
            // One College per "Accounts" element, kept in server order. An empty array gives an
            // empty list.
            for(int i = 0; i < colleges.length(); i++) {
                this.colleges.add(new College(colleges.getJSONObject(i)));
            }
        }
    }
}
