// Stand-in for MPAndroidChart's Highlight (the library is not served by the registry here): which
// value of the chart data is selected.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: x is the entry's index in its data set, y its value.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
