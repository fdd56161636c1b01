/*
 * Shows a multiple-choice poll summary exactly as its chart-based parent does, adding only a
 * constructor that takes a ChartPollSummary.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;

import com.ixderex.accuclass.services.entities.ChartPollSummary;

public class MultipleChoicePollSummaryView extends ChartingPollSummaryView {

    public MultipleChoicePollSummaryView(ChartPollSummary summary, Context context) {
        super(summary, context);
    }
}
