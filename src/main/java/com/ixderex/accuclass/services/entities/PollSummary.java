/*
 * Common view of a poll result: the poll and how many people responded.
 */
package com.ixderex.accuclass.services.entities;

public abstract class PollSummary {

    public abstract Poll getPoll();

    public abstract int getNumberOfRespondents();

}
