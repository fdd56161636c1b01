/*
 * Loads the attendance sheet of one class through attendancelog.listclass. Along with the class
 * id, the request fixes photo options (size 200, no default photo) and "lastfirst" ordering. The
 * response's "Sheet" object is parsed into a Sheet.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.Sheet;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceLogListClass extends UserGetRequest<AttendanceLogListClass.AttendanceLogListClassResponse> {
    private String clazz;

    public AttendanceLogListClass(String clazz) {
        super(AttendanceLogListClassResponse.class);
        this.clazz = clazz;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> headers = super.getHeaderParameters();
        // Every option here travels as a header. AttendanceLogListMyClasses instead sends classid
        // and lastfirst through getParameters.
        headers.put("classid", clazz);
        headers.put("showdefaultphoto", "false");
        headers.put("photosize", "200");
        headers.put("lastfirst", "true");
        return headers;
    }

    @Override
    protected String getMethod() {
        return "attendancelog.listclass";
    }

    public static class AttendanceLogListClassResponse extends Response {
        public final Sheet sheet;

        public AttendanceLogListClassResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);
            // The key is the capitalized "Sheet"; if it is missing, getJSONObject throws
            // JSONException.
            this.sheet = new Sheet(source.getJSONObject("Sheet"));
        }
    }
}
