package com.ixderex.accuclass.services.entities;

import com.ixderex.accuclass.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement sent to the user, as returned by announcement.get and announcement.listmine.
 * It is Serializable so it can travel in fragment arguments.
 */
public class Announcement implements Serializable {

    private String title;
    private String text;
    private Date date;

    /**
     * Title and Date are required; Date is in the server format, e.g. "2019-04-15T10:49:49".
     * Text is optional and reads as an empty string when missing.
     */
    public Announcement(JSONObject object) throws JSONException {
        title = object.getString("Title");
        text = object.optString("Text");
        date = DateUtils.formatFromServer(object.getString("Date"));
        if (date == null) {
            throw new JSONException("invalid Date: " + object.getString("Date"));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }
}
