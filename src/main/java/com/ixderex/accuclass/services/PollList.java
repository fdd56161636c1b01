/*
 * Fetches one page of polls using the parameters from PaginatedRequest, with nothing added. Each
 * "results" entry becomes a Poll, and getItems returns the list to the paginated base types.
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

public class PollList extends PaginatedRequest<PollList.PollListResponse> {
    public PollList() {
        super(PollListResponse.class);
    }

    @Override
    protected String getMethod() {
        return "poll.list";
    }

    public static class PollListResponse extends PaginatedResponse<Poll> {
        private List<Poll> polls;

        @Override
        public List<Poll> getItems() {
            // Returns the list filled in the constructor, in the server's order.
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
