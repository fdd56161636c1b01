/*
 * Loads one poll by id. The id is added as "id" to the inherited query parameters, and the first
 * element of the reply's "results" array becomes a Poll.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollGet extends UserGetRequest<PollGet.PollGetResponse> {
    private String poll;

    public PollGet(String poll) {
        super(PollGetResponse.class);

        this.poll = poll;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Keeps the base parameters and adds only the poll id.
        HashMap<String, String> result = super.getParameters();

        result.put("id", poll);

        return result;
    }

    @Override
    protected String getMethod() {
        return "poll.get";
    }

    public static class PollGetResponse extends Response<PollGet> {
        public final Poll poll;

        public PollGetResponse(JSONObject json, PollGet request) throws BusinessException, JSONException {
            super(json, request);

            // Only index 0 is read and later entries are ignored; an empty array makes
            // getJSONObject(0) throw JSONException.
            JSONArray results = json.getJSONArray("results");
            poll = new Poll(results.getJSONObject(0));
        }
    }
}
