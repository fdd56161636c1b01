/*
 * Posts a new announcement through announcement.send. The title and target are required and given
 * to the constructor. The message text and target id are optional and set afterwards through
 * setters, before the body is built.
 */
package com.ixderex.accuclass.services;

import android.text.TextUtils;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.commons.services.base.Response;

import org.json.JSONObject;

public class AnnouncementSend extends UserPostRequest<Response>{

    private String message;
    private String title;
    private String targetId;
    private String target;


    public AnnouncementSend(String title, String target) {
        super(Response.class);
        this.title = title;
        this.target = target;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    protected JSONObject getPostParameters() throws Exception {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("target", target);
        // An empty or null message or target id is left out of the body rather than sent as an
        // empty string. For example, setTargetId("") sends no "targetarg" key.
        if (!TextUtils.isEmpty(message))
            body.put("text", message);
        if (!TextUtils.isEmpty(targetId))
            body.put("targetarg", targetId);
        return body;
    }

    @Override
    protected String getMethod() {
        return "announcement.send";
    }
}
