// Stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not served by the
// registry here): told when a tap on a chart picks a value or picks nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Receives the chart's tap selections.
 */
public interface OnChartValueSelectedListener {

    /**
     * A value was tapped; h tells where it sits in the chart data.
     */
    void onValueSelected(Entry e, Highlight h);

    /**
     * A tap selected nothing, or cleared the selection.
     */
    void onNothingSelected();
}
