/*
 * Fetches settings for several classes in one call through class.listsettings. Once the result
 * arrives, onResult saves each class's attendance statuses through ClassAttendanceStatuses. Unlike
 * ClassGetSettings, the response keeps the raw "results" array, and the parsing happens in
 * onResult.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListSettings extends UserGetRequest<ClassListSettings.ClassListSettingsResponse> {

    public ClassListSettings() {
        super(ClassListSettingsResponse.class);
    }

    @Override
    protected void onResult(ClassListSettingsResponse result) throws Exception {
        // Each element needs both Statuses and ClassId. A missing key throws JSONException partway
        // through, and the classes before it stay saved.
        for(int i = 0; i < result.results.length(); i++) {
            JSONObject object = result.results.getJSONObject(i);
            ClassAttendanceStatuses.save(object.getString("Statuses"), object.getString("ClassId"));
        }
    }

    @Override
    protected String getMethod() {
        return "class.listsettings";
    }

    public static class ClassListSettingsResponse extends Response<ClassListSettings> {
        public final JSONArray results;
        public ClassListSettingsResponse(JSONObject source, ClassListSettings initiator) throws BusinessException, JSONException {
            super(source, initiator);
            this.results = source.getJSONArray("results");
        }
    }
}
