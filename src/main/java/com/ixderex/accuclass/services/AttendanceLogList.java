/*
 * Fetches attendance logs for one session through attendancelog.list, built on the paginated
 * request base. The session id is sent as a "session" header on top of the parent's headers. Each
 * response parses its "results" array into AttendanceLog entities, exposed both as the logs field
 * and through getItems from PaginatedResponse.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.services.base.PaginatedRequest;
import com.ixderex.accuclass.services.base.PaginatedResponse;
import com.ixderex.commons.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceLogList extends PaginatedRequest<AttendanceLogList.AttendanceLogListResponse> {

    private String session;

    public AttendanceLogList(String session) {
        super(AttendanceLogListResponse.class);
        this.session = session;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> headers = super.getHeaderParameters();
        headers.put("session", session);
        return headers;
    }

    @Override
    protected String getMethod() {
        return "attendancelog.list";
    }

    public static class AttendanceLogListResponse extends PaginatedResponse<AttendanceLog> {
        public final List<AttendanceLog> logs;

        public AttendanceLogListResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);
            JSONArray results = source.getJSONArray("results");
            // One AttendanceLog per array element, in server order. An empty page yields an empty
            // list.
            logs = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++) {
                logs.add(new AttendanceLog(results.getJSONObject(i)));
            }
        }

        /**
         * Returns the same list instance as logs, so a change made through one is visible through
         * the other.
         */
        @Override
        public List<AttendanceLog> getItems() {
            return logs;
        }
    }
}
