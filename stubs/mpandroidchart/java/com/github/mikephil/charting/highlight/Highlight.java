// Stand-in for MPAndroidChart's Highlight (the library is not served by the registry here): which
// value of the chart data is selected.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: x is the entry's index in its data set, y its value. The app reads only the
 * entry handed over with it, so nothing is kept.
 */
public class Highlight {

    public Highlight(float x, float y, int dataSetIndex) {
    }
}
