/*
 * Summary view for three-satisfaction-level polls, drawn entirely by ChartingPollSummaryView from
 * the summary it is given.
 */
package com.ixderex.accuclass.views.polls;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixderex.accuclass.services.entities.ChartPollSummary;

/**
 * It can be built only in code, since no constructor takes just a Context.
 */
@SuppressLint("ViewConstructor")
public class ThreeSatisfactionLevelsPollSummaryView extends ChartingPollSummaryView {
    public ThreeSatisfactionLevelsPollSummaryView(ChartPollSummary summary, Context context) {
        super(summary, context);
    }
}
