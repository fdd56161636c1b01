/*
 * One attendance status read from a JSON object, holding a capitalized display name, key, color
 * and numeric weight. Equality depends only on the key, and unknown() gives a fixed placeholder
 * status.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.commons.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceStatus {

    public final String name, key, color;
    public final double countas;

    public AttendanceStatus(JSONObject status) throws JSONException {
        this.name = StringUtils.capitalize(status.getString("name"));
        // Any missing field makes the constructor throw JSONException, so no partly built status
        // is returned.
        this.countas = status.getDouble("countas");
        this.key = status.getString("key");
        this.color = status.getString("color");
    }

    private AttendanceStatus() {
        this.name = "Unknown";
        this.countas = 0.0;
        this.key = "unknown";
        this.color = "#EFEFEF";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AttendanceStatus)) return false;
        AttendanceStatus status = (AttendanceStatus)obj;
        // Two statuses with the same key are equal even if their names, colors or weights differ.
        return this.key.equals(status.key);
    }

    public static AttendanceStatus unknown() {
        return new AttendanceStatus();
    }
}
