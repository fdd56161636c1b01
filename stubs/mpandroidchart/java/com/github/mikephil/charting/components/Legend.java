// Stand-in for MPAndroidChart's Legend (the library is not served by the registry here): the row
// of colour keys a chart draws next to its data.
package com.github.mikephil.charting.components;

/**
 * Where a chart draws the key of its colours, left to right. Spaces and offsets are in dp.
 */
public class Legend {

    public enum LegendVerticalAlignment {
        TOP,
        BOTTOM
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    private boolean enabled = true;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset = 3f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Kept for the library's API; entries always run left to right.
     */
    public void setDirection(LegendDirection direction) {
    }

    /**
     * Space between two entries of a row.
     */
    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /**
     * Space between two rows.
     */
    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /**
     * Space between the legend and the chart's top or bottom edge.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
