// Stand-in for MPAndroidChart's ValueFormatter (the library is not served by the registry here):
// turns a chart value into the text drawn for it.
package com.github.mikephil.charting.formatter;

/**
 * Formats the values written on a chart.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
