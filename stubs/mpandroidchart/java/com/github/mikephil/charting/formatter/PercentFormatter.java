// Stand-in for MPAndroidChart's PercentFormatter (the library is not served by the registry here):
// writes a percentage with one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Writes a value that already is a percentage, e.g. 62.5 gives "62.5 %". Pair it with
 * PieChart.setUsePercentValues(true).
 */
public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
