/*
 * Fetches one page of the text answers given to a poll. The poll id is added as "id" to the
 * parameters from PaginatedRequest, along with photo options. The response turns the "Answers"
 * array into PollTextAnswer objects, which getItems returns to the paginated base types.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.PaginatedRequest;
import com.ixderex.accuclass.services.base.PaginatedResponse;
import com.ixderex.accuclass.services.entities.PollTextAnswer;
import com.ixderex.commons.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollAnswerGetTextAnswers extends PaginatedRequest<PollAnswerGetTextAnswers.PollAnswerGetTextAnswersResponse> {
    /**
     * Poll id, sent as the "id" parameter.
     */
    private String poll;

    public PollAnswerGetTextAnswers(String poll) {
        super(PollAnswerGetTextAnswersResponse.class);
        this.poll = poll;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Extends the base parameters instead of replacing them, so whatever PaginatedRequest puts
        // there is still sent.
        HashMap<String, String> result = super.getParameters();
        result.put("id", poll);
        result.put("showdefaultphoto", "false");
        result.put("photosize", "200");
        return result;
    }

    @Override
    protected String getMethod() {
        return "pollanswer.gettextanswers";
    }

    public static class PollAnswerGetTextAnswersResponse extends PaginatedResponse<PollTextAnswer> {
        private final List<PollTextAnswer> answers;

        @Override
        public List<PollTextAnswer> getItems() {
            return answers;
        }

        public PollAnswerGetTextAnswersResponse(JSONObject json) throws BusinessException, JSONException {
            super(json);

            // This reply uses "Answers" rather than "results"; a missing key throws JSONException,
            // and an empty array gives an empty page.
            JSONArray ansArray = json.getJSONArray("Answers");
            answers = new ArrayList<>(ansArray.length());
            for (int i = 0; i < ansArray.length(); i++)
                answers.add(new PollTextAnswer(ansArray.getJSONObject(i)));
        }
    }
}
