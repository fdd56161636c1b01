/*
 * Requests the answer summary for one poll. The poll id is passed as "id" in the query parameters.
 * The whole reply object is given to ChartPollSummary, which does the parsing.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.ChartPollSummary;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollGetSummary extends UserGetRequest<PollGetSummary.PollGetSummaryResponse> {
    private String poll;

    public PollGetSummary(String poll) {
        super(PollGetSummaryResponse.class);

        this.poll = poll;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> result = super.getParameters();

        // The same "id" key as poll.get, added on top of the base parameters.
        result.put("id", poll);

        return result;
    }

    @Override
    protected String getMethod() {
        return "poll.getsummary";
    }

    public static class PollGetSummaryResponse extends Response<PollGetSummary> {
        public final ChartPollSummary summary;

        public PollGetSummaryResponse(JSONObject json, PollGetSummary request) throws BusinessException, JSONException {
            super(json, request);

            // Passes the full JSON object, not a sub-array, so which keys are read is decided by
            // ChartPollSummary.
            summary = new ChartPollSummary(json);
        }
    }
}
