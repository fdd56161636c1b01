/*
 * Publishes or unpublishes a poll. The publish flag picks the method name, and the JSON body
 * carries only the poll's id. Both fields are public and final, so code holding the request can
 * read what was asked after it runs.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import org.json.JSONObject;

public class PollPublish extends UserPostRequest<PollPublish.PollPublishResponse> {
    public final Poll poll;
    public final boolean publish;

    public PollPublish(Poll poll, boolean publish) {
        super(PollPublishResponse.class);
        this.poll = poll;
        this.publish = publish;
    }

    @Override
    protected String getMethod() {
        // true sends "poll.publish" and false sends "poll.unpublish"; the body is the same either
        // way.
        return publish ? "poll.publish" : "poll.unpublish";
    }

    @Override
    protected JSONObject getPostParameters() throws Exception {
        JSONObject result = new JSONObject();

        result.put("id", poll.getId());

        return result;
    }

    public static class PollPublishResponse extends Response<PollPublish> {
        /**
         * Adds no parsing of its own; only the base Response handling applies.
         */
        public PollPublishResponse(JSONObject json, PollPublish request) throws BusinessException {
            super(json, request);
        }
    }
}
