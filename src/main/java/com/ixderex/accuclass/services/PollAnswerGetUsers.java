/*
 * Lists the students who picked a given choice in a poll. The poll id and choice go into the query
 * parameters, not the headers, together with photo options. The response turns each entry of
 * "results" into a Student.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollAnswerGetUsers extends UserGetRequest<PollAnswerGetUsers.PollAnswerGetUsersResponse> {
    private String poll;
    /**
     * Sent as its decimal text, so 2 becomes "2".
     */
    private int choice;

    public PollAnswerGetUsers(String poll, int choice) {
        super(PollAnswerGetUsersResponse.class);

        this.poll = poll;
        this.choice = choice;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Starts from the base parameters so they are kept alongside the poll-specific ones.
        HashMap<String, String> result = super.getParameters();

        result.put("id", poll);
        result.put("choice", String.valueOf(choice));
        result.put("showdefaultphoto", "false");
        result.put("photosize", "200");

        return result;
    }

    @Override
    protected String getMethod() {
        return "pollanswer.getusers";
    }

    public static class PollAnswerGetUsersResponse extends Response<PollAnswerGetUsers> {
        /**
         * Public and not final, so code holding the response can read or replace it.
         */
        public List<Student> students;

        public PollAnswerGetUsersResponse(JSONObject json, PollAnswerGetUsers request) throws BusinessException, JSONException {
            super(json, request);

            // A missing "results" key throws JSONException; an empty array gives an empty list, in
            // server order.
            JSONArray results = json.getJSONArray("results");
            students = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++)
                students.add(new Student(results.getJSONObject(i)));
        }
    }
}
