/*
 * Downloads one class's settings through class.getsettings, with the class id sent as the "id"
 * parameter. The raw "AttendanceStatuses" string is stored through ClassAttendanceStatuses under
 * that same id. The response field is private, but onResult can still read it because the response
 * is a nested class of the request.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassGetSettings extends UserGetRequest<ClassGetSettings.ClassGetSettingsResponse> {

    private String id;

    public ClassGetSettings(String id) {
        super(ClassGetSettingsResponse.class);
        this.id = id;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("id", this.id);
        return parameters;
    }

    @Override
    protected void onResult(ClassGetSettingsResponse result) throws Exception {
        // Uses the request's own id rather than anything in the response, so the stored statuses
        // belong to the class that was asked for.
        ClassAttendanceStatuses.save(result.statuses, id);
    }

    @Override
    protected String getMethod() {
        return "class.getsettings";
    }

    public static class ClassGetSettingsResponse extends Response<ClassGetSettings> {
        private final String statuses;
        public ClassGetSettingsResponse(JSONObject source, ClassGetSettings initiator) throws BusinessException, JSONException {
            super(source, initiator);
            // getString throws JSONException when AttendanceStatuses is absent, so nothing gets
            // saved.
            this.statuses = source.getString("AttendanceStatuses");
        }
    }
}
