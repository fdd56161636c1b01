// Stand-in for MPAndroidChart's Entry (the library is not served by the registry here): one value
// of a chart, with an optional object the app attaches to it.
package com.github.mikephil.charting.data;

/**
 * A chart value with optional attached data.
 */
public class Entry {

    private final float y;
    private final Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    /**
     * The object given when the entry was made, or null.
     */
    public Object getData() {
        return data;
    }
}
