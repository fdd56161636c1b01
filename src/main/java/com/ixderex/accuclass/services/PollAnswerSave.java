/*
 * Posts an answer to a poll as a JSON body holding the poll id and, when given, the answer text.
 * The reply is handled only by the base Response.
 */
package com.ixderex.accuclass.services;

import android.text.TextUtils;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.commons.services.base.Response;

import org.json.JSONObject;

public class PollAnswerSave extends UserPostRequest<Response> {
    private String poll;
    private String answer;

    public PollAnswerSave(String poll, String answer) {
        super(Response.class);
        this.poll = poll;
        this.answer = answer;
    }

    @Override
    protected JSONObject getPostParameters() throws Exception {
        JSONObject result = new JSONObject();

        result.put("poll", poll);
        // TextUtils.isEmpty is true for null and for an empty string, so in both cases the
        // "answer" key is left out and only "poll" is sent.
        if (!TextUtils.isEmpty(answer))
            result.put("answer", answer);

        return result;
    }

    @Override
    protected String getMethod() {
        return "pollanswer.save";
    }
}
