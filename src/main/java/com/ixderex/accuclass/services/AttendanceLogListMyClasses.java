/*
 * Fetches one class's attendance for the signed-in user through attendancelog.listmyclasses. The
 * class id and "lastfirst" are passed through getParameters rather than as headers. The response
 * parses a Sheet and pairs each session with the status at the same index, giving one
 * SessionAttendance per session. The response constructor also receives the request that started
 * it.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.Sheet;
import com.ixderex.accuclass.utils.SessionAttendance;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceLogListMyClasses extends UserGetRequest<AttendanceLogListMyClasses.AttendanceLogListMyClassesResponse> {
    private Clazz clazz;

    public AttendanceLogListMyClasses(Clazz clazz) {
        super(AttendanceLogListMyClassesResponse.class);
        this.clazz = clazz;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("classid", clazz.getId());
        parameters.put("lastfirst", "true");
        return parameters;
    }

    @Override
    protected String getMethod() {
        return "attendancelog.listmyclasses";
    }

    public static class AttendanceLogListMyClassesResponse extends Response<AttendanceLogListMyClasses> {
        public final List<SessionAttendance> attendances;

        public AttendanceLogListMyClassesResponse(JSONObject source, AttendanceLogListMyClasses initiator) throws BusinessException, JSONException {
            super(source, initiator);
            Sheet sheet = new Sheet(source.getJSONObject("Sheet"));
            // Sessions and statuses are paired by index, so statuses must be at least as long as
            // sessions. For example, sessions [s0, s1] with statuses [P, A] give (P, s0) and (A,
            // s1). A shorter statuses list makes get(i) throw IndexOutOfBoundsException.
            attendances = new ArrayList<>(sheet.sessions.size());
            for(int i = 0; i < sheet.sessions.size(); i++) {
                String status = sheet.statuses.get(i);
                attendances.add(new SessionAttendance(status, sheet.sessions.get(i)));
            }
        }
    }
}
