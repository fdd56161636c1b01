/*
 * Fetches the students enrolled in one class and stores them locally. The class id is added to the
 * header parameters inherited from UserGetRequest. The nested response turns the reply's
 * "Students" array into Enrollment objects, and onResult hands that list to the class factory
 * under the same class id.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.data.entities.impl.Enrollment;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentGetClass extends UserGetRequest<EnrollmentGetClass.EnrollmentGetClassResponse> {
    /**
     * The class whose roster is requested. Its id is used both for the header and for storing the
     * result, so the two always refer to the same class.
     */
    private Clazz clazz;

    public EnrollmentGetClass(Clazz clazz) {
        super(EnrollmentGetClassResponse.class);
        this.clazz = clazz;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // Starts from the base headers so the class id is added to them rather than replacing
        // them.
        HashMap<String, String> result = super.getHeaderParameters();
        result.put("classid", clazz.getId());
        return result;
    }

    @Override
    protected void onResult(EnrollmentGetClassResponse response) throws Exception {
        // Stores under clazz.getId(), the same id sent in the "classid" header.
        Factory.getInstance().getClassFactory().insert(clazz.getId(), response.enrollments);
    }

    @Override
    protected String getMethod() {
        return "enrollment.getclass";
    }

    public static class EnrollmentGetClassResponse extends Response<EnrollmentGetClass> {
        public final List<Enrollment> enrollments;

        public EnrollmentGetClassResponse(JSONObject json, EnrollmentGetClass request) throws BusinessException, JSONException {
            super(json, request);

            // getJSONArray throws JSONException when "Students" is missing or is not an array, so
            // such a reply fails to parse instead of giving an empty list.
            JSONArray array = json.getJSONArray("Students");
            enrollments = new ArrayList<>(array.length());
            // Keeps the server's order; an empty array gives an empty list.
            for (int i = 0; i < array.length(); i++)
                enrollments.add(new Enrollment(array.getJSONObject(i)));
        }
    }
}
