/*
 * Parses one free-text answer to a poll, including the answering student when the server sends
 * one.
 */
package com.ixderex.accuclass.services.entities;

import com.ixderex.accuclass.data.entities.impl.Student;

import org.json.JSONException;
import org.json.JSONObject;

public class PollTextAnswer {

    private String id;
    private String answer;
    private Student student;

    public PollTextAnswer(JSONObject object) throws JSONException {
        id = object.getString("Id");
        // Id is required. getStudent returns null when User is absent, and a missing Answer
        // becomes an empty string.
        if (object.has("User")) {
            student = new Student(object.getJSONObject("User"));
        }
        answer = object.optString("Answer");
    }

    public String getId() {
        return id;
    }

    public Student getStudent() {
        return student;
    }

    public String getAnswer() {
        return answer;
    }

}
