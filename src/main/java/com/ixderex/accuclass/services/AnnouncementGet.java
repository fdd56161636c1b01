/*
 * Fetches one announcement by id through the user GET method announcement.get. The id is sent as
 * an "id" header added to the parent's headers. The response keeps only the first element of its
 * "results" array, parsed as an Announcement.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.Announcement;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementGet extends UserGetRequest<AnnouncementGet.AnnouncementGetResponse>{
    private String announcement;

    public AnnouncementGet(String announcement) {
        super(AnnouncementGetResponse.class);
        this.announcement = announcement;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // Adds to the parent's headers rather than replacing them, so whatever the parent sets is
        // sent along with the id.
        HashMap<String, String> headers = super.getHeaderParameters();
        headers.put("id", announcement);
        return headers;
    }

    @Override
    protected String getMethod() {
        return "announcement.get";
    }

    public static class AnnouncementGetResponse extends Response {
        public final Announcement announcement;

        public AnnouncementGetResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);
            JSONArray results = source.getJSONArray("results");
            // Only index 0 is read. An empty results array makes getJSONObject throw
            // JSONException, which fails the whole parse.
            this.announcement = new Announcement(results.getJSONObject(0));
        }
    }
}
