/*
 * Parses a poll definition from JSON into read-only fields, apart from a settable publish date
 * that decides whether the poll counts as published.
 */
package com.ixderex.accuclass.services.entities;

import android.graphics.Color;

import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.commons.utils.StringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Poll {

    /**
     * The constructor matches these constant names against the server's TypeName, so renaming a
     * constant breaks parsing of that type.
     */
    public enum PollType {
        multipleChoice, imageChoice, fiveStars, threeSatisfactionLevels, thumbs, text
    }

    private String id;
    private String name;
    private String question;
    private PollType type;
    private String choices;
    private int answerTimeLimit;
    private int backgroundColor;
    private int foreColor;
    private boolean allowMultipleSelection;
    private Date publishDate;
    private boolean showResults;
    private boolean answered;
    private boolean anonymous;

    public Poll(JSONObject object) throws JSONException {
        this.id = object.getString("Id");
        this.name = object.getString("Name");
        this.question = object.getString("Question");
        // PollType.valueOf throws IllegalArgumentException unless the un-capitalized TypeName
        // matches one of the six constant names exactly, case included.
        this.type = PollType.valueOf(StringUtils.unCapitalize(object.getString("TypeName")));
        this.answerTimeLimit = object.optInt("AnswerTimeLimit");
        // Colors arrive as hex digits without a leading hash. A missing BackgroundColor gives
        // #FFFFFF (white) and a missing ForeColor gives #000000 (black). Text that
        // Color.parseColor cannot read throws IllegalArgumentException.
        this.backgroundColor = Color.parseColor("#" + object.optString("BackgroundColor", "FFFFFF"));
        this.foreColor = Color.parseColor("#" + object.optString("ForeColor", "000000"));
        // Choices stays as raw text and is empty when absent; AnswerTimeLimit defaults to 0.
        this.choices = object.optString("Choices");
        this.allowMultipleSelection = object.optBoolean("AllowMultipleSelection", false);
        this.publishDate = DateUtils.formatFromServer(object.optString("PublishDate"));
        this.showResults = object.optBoolean("ShowResults", false);
        this.answered = object.optBoolean("Answered", false);
        // Anonymous defaults to true when absent, unlike the other flags, which default to false.
        this.anonymous = object.optBoolean("Anonymous", true);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }

    public PollType getType() {
        return type;
    }

    public int getAnswerTimeLimit() {
        return answerTimeLimit;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    public String getChoices() {
        return choices;
    }

    public boolean isAllowMultipleSelection() {
        return allowMultipleSelection;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * True exactly when publishDate is non-null, whether it came from the constructor or from
     * setPublishDate.
     */
    public boolean isPublished() {
        return publishDate != null;
    }

    public boolean isShowResults() {
        return showResults;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

}
