/*
 * Requests the classes the current user is enrolled in, sending only the inherited header
 * parameters. Each entry of the reply's "Classes" array is parsed into a Clazz. No result hook is
 * overridden here, so callers read the parsed list from the response's classes field.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentGetMine extends UserGetRequest<EnrollmentGetMine.EnrollmentGetMineResponse> {

    public EnrollmentGetMine() {
        super(EnrollmentGetMineResponse.class);
    }

    @Override
    protected String getMethod() {
        return "enrollment.getmine";
    }

    public static class EnrollmentGetMineResponse extends Response<EnrollmentGetMine> {
        public final List<Clazz> classes;

        public EnrollmentGetMineResponse(JSONObject json, EnrollmentGetMine request) throws BusinessException, JSONException {
            super(json, request);

            // A missing "Classes" key throws JSONException; an empty array gives an empty list.
            JSONArray classesSrc = json.getJSONArray("Classes");
            classes = new ArrayList<>();
            for (int i = 0; i < classesSrc.length(); i++)
                classes.add(new Clazz(classesSrc.getJSONObject(i)));
        }
    }
}
