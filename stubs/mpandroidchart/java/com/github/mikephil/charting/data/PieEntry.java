// Stand-in for MPAndroidChart's PieEntry (the library is not served by the registry here): the
// value and label of one pie slice.
package com.github.mikephil.charting.data;

/**
 * One slice of a pie: its value, a label (may be null) and optional attached data.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        this(value, label, null);
    }

    public PieEntry(float value, String label, Object data) {
        super(value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
