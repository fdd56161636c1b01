/*
 * Requests the current user's announcements through announcement.listmine with no extra
 * parameters. Every element of the response's "results" array becomes an Announcement, kept in
 * server order.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.services.entities.Announcement;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsListMine extends UserGetRequest<AnnouncementsListMine.AnnouncementsListMineResponse>{

    public AnnouncementsListMine() {
        super(AnnouncementsListMineResponse.class);
    }

    @Override
    protected String getMethod() {
        return "announcement.listmine";
    }

    public static class AnnouncementsListMineResponse extends Response {

        public List<Announcement> announcements;

        public AnnouncementsListMineResponse(JSONObject source) throws BusinessException, JSONException {
            super(source);
            JSONArray results = source.getJSONArray("results");
            // The list is presized to the array length. An empty array gives an empty list, not
            // null. An element that is not an object makes getJSONObject throw, which fails the
            // whole response.
            this.announcements = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++) {
                this.announcements.add(new Announcement(results.getJSONObject(i)));
            }
        }
    }
}
