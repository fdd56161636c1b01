/*
 * Parses a poll result for charting. It holds the poll itself, the respondent count, and one
 * Choice per entry of the Choices array, each with its answer count and a display color.
 */
package com.ixderex.accuclass.services.entities;

import com.ixderex.accuclass.utils.ColorGenerator;
import com.ixderex.commons.utils.ColorUtils;
import com.ixderex.commons.utils.GuidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartPollSummary extends PollSummary {

    public final class Choice {

        private final String id = GuidUtils.newUUID();

        public final String choice;
        public final int answers;
        public final int color;

        /**
         * The Choice value may be JSON text holding a Text field, or plain text. For example,
         * {"Text":"Yes"} gives Yes, while Yes fails to parse as an object and is used as it is.
         */
        Choice(JSONObject object) throws JSONException {
            String text;
            try {
                text = new JSONObject(object.getString("Choice")).getString("Text");
            } catch (JSONException e) {
                text = object.getString("Choice");
            }
            choice = text;
            answers = object.optInt("Answers");
            // The color comes from this instance's generated id, not from the choice text.
            color = ColorUtils.darken(ColorGenerator.getColorByString(id), 1.5F);
        }

    }

    private final Poll poll;
    private final int numberOfRespondents;
    private final List<Choice> choices;

    public ChartPollSummary(JSONObject object) throws JSONException {
        poll = new Poll(object.getJSONObject("Poll"));
        // Missing counts default to 0, but Poll and Choices are required and throw JSONException
        // when absent.
        numberOfRespondents = object.optInt("NumberOfRespondents");
        JSONArray array = object.getJSONArray("Choices");
        choices = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            choices.add(new Choice(array.getJSONObject(i)));
        }

    }

    public List<Choice> getChoices() {
        return choices;
    }

    public Poll getPoll() {
        return poll;
    }

    public int getNumberOfRespondents() {
        return numberOfRespondents;
    }

}
