/*
 * Result of a text poll, built from an already parsed poll and its answers.
 */
package com.ixderex.accuclass.services.entities;

import java.util.List;

public class TextPollSummary extends PollSummary {

    private final Poll poll;
    private final List<PollTextAnswer> answers;

    public TextPollSummary(Poll poll, List<PollTextAnswer> answers) {
        this.poll = poll;
        this.answers = answers;
    }

    public Poll getPoll() {
        return poll;
    }

    /**
     * The respondent count is the number of answers, so answers must not be null, and each answer
     * counts once.
     */
    public int getNumberOfRespondents() {
        return answers.size();
    }

    public List<PollTextAnswer> getAnswers() {
        return answers;
    }

}
