/*
 * Parses a sheet response into three lists: students, status strings and sessions, each built from
 * its own JSON array.
 */
package com.ixderex.accuclass.services.entities;

import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sheet {

    /**
     * Unlike statuses and sessions, this field is not final and can be reassigned.
     */
    public List<Student> users;
    public final List<String> statuses;
    public final List<Session> sessions;

    /**
     * Students, Statuses and Sessions must all be present as arrays, or JSONException is thrown.
     * Each list keeps the server's order and is presized to its array length.
     */
    public Sheet(JSONObject object) throws JSONException {
        JSONArray array = object.getJSONArray("Students");
        users = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            users.add(new Student(array.getJSONObject(i)));
        }
        array = object.getJSONArray("Statuses");
        statuses = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            statuses.add(array.getString(i));
        }
        array = object.getJSONArray("Sessions");
        sessions = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            sessions.add(new Session(array.getJSONObject(i)));
        }
    }

}
