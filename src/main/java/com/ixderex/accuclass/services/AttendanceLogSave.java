/*
 * Uploads one locally recorded attendance log through attendancelog.save as a JSON POST body. When
 * a result comes back, onResult marks that same log as uploaded in the attendance log factory. The
 * body always carries the server-formatted date, the session, the status and the notes, and
 * includes the user id only when it is present. A "data_device" header identifies the device.
 */
package com.ixderex.accuclass.services;

import android.os.Build;
import android.text.TextUtils;

import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceLogSave extends UserPostRequest<Response> {

    private AttendanceLog log;

    public AttendanceLogSave(AttendanceLog log) {
        super(Response.class);
        this.log = log;
    }

    @Override
    protected JSONObject getPostParameters() throws JSONException {
        JSONObject parameters = new JSONObject();

        String date = DateUtils.formatToServer(log.getDate());
        parameters.put("date", date);
        parameters.put("session", log.getSession());
        // Status and notes are always sent, as "" when empty or null. The user key, by contrast,
        // is left out when empty.
        if (!TextUtils.isEmpty(log.getStatus())) {
            parameters.put("status", log.getStatus());
        }
        else {
            parameters.put("status", "");
        }
        if (!TextUtils.isEmpty(log.getUserId())) {
            parameters.put("user", log.getUserId());
        }
        if (!TextUtils.isEmpty(log.getNotes())) {
            parameters.put("notes", log.getNotes());
        }
        else {
            parameters.put("notes", "");
        }
        return parameters;
    }

    @Override
    protected void onResult(Response result) throws Exception {
        // Flags the exact log instance that was passed to the constructor, not a copy rebuilt from
        // the response.
        Factory.getInstance().getAttendanceLogFactory().setUploaded(this.log);
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> headers = super.getHeaderParameters();
        // Manufacturer and model are joined with no separator; for example, manufacturer "A" and
        // model "B1" give "AB1".
        headers.put("data_device", Build.MANUFACTURER+ Build.MODEL);
        return headers;
    }


    @Override
    protected String getMethod() {
        return "attendancelog.save";
    }
}
