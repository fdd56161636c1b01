/*
 * Fetches one page of the current user's polls, adding nothing to the parameters from
 * PaginatedRequest. The response parses "results" into Poll objects exactly as the full poll list
 * does; only the method name differs.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.PaginatedRequest;
import com.ixderex.accuclass.services.base.PaginatedResponse;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.commons.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollListMine extends PaginatedRequest<PollListMine.PollListResponse> {
    public PollListMine() {
        super(PollListResponse.class);
    }

    @Override
    protected String getMethod() {
        return "poll.listmine";
    }

    /**
     * Has the same simple name as PollList.PollListResponse but is a separate type, so code using
     * both must qualify it with the outer class.
     */
    public static class PollListResponse extends PaginatedResponse<Poll> {
        private List<Poll> polls;

        @Override
        public List<Poll> getItems() {
            return polls;
        }

        public PollListResponse(JSONObject json) throws BusinessException, JSONException {
            super(json);

            // A missing "results" key throws JSONException; an empty array gives an empty page.
            JSONArray results = json.getJSONArray("results");
            polls = new ArrayList<>(results.length());

            for (int i = 0; i < results.length(); i++)
                polls.add(new Poll(results.getJSONObject(i)));
        }
    }
}
