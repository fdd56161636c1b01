/*
 * Shows an image-choice poll summary exactly as its chart-based parent does, adding only a
 * constructor that takes a ChartPollSummary.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;

import com.ixderex.accuclass.services.entities.ChartPollSummary;

public class ImageChoicePollSummaryView extends ChartingPollSummaryView {

    public ImageChoicePollSummaryView(ChartPollSummary summary, Context context) {
        super(summary, context);
    }
}
