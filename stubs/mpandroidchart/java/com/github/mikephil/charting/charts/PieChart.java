// Stand-in for MPAndroidChart's PieChart (the library is not served by the registry here): a pie
// drawn with Canvas whose slices can be picked by tapping.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws the slices of its PieData clockwise from the rotation angle (0 is three o'clock), with an
 * optional hole, centre text, values on the slices and a one-line legend above the pie, drawn when
 * the legend is set to the top. A tap on a slice selects it; a tap elsewhere, or on the selected
 * slice, clears the selection.
 */
public class PieChart extends Chart {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private boolean usePercentValues;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private int highlighted = -1;

    // Geometry of the last drawing, used to find the slice under a tap.
    private float centerX, centerY, radius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(dp(12f));
        legendPaint.setColor(Color.BLACK);
        legendPaint.setTextSize(dp(11f));
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Whether slice values are written as their percentage of the total.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
        invalidate();
    }

    /**
     * Centre text size in dp.
     */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(dp(size));
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * Radius of the see-through ring around the hole, in percent of the pie radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Kept for the library's API; this chart is never turned by dragging.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        PieDataSet set = data.getDataSet();

        float left = getPaddingLeft() + dp(extraLeft);
        float top = getPaddingTop() + dp(extraTop);
        float right = getWidth() - getPaddingRight() - dp(extraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom);
        float legendHeight = legend.isEnabled() && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP && hasLabels(set)
                ? legendPaint.getFontSpacing() + dp(legend.getYOffset()) + dp(legend.getYEntrySpace()) : 0;
        top += legendHeight;
        float shift = dp(set.getSelectionShift());
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - shift);

        drawSlices(canvas, set);
        if (drawHole) {
            holePaint.setColor(transparentCircleColor);
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, holePaint);
            holePaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, holePaint);
            if (drawCenterText && centerText != null) {
                drawLines(canvas, centerText.toString(), centerX, centerY, centerTextPaint);
            }
        }
        drawValues(canvas, set);
        if (legendHeight > 0) {
            float y = top - legendHeight + dp(legend.getYOffset()) - legendPaint.ascent();
            drawLegend(canvas, set, left, y);
        }
    }

    private void drawSlices(Canvas canvas, PieDataSet set) {
        float sum = set.getYValueSum();
        if (sum <= 0 || radius <= 0) {
            return;
        }
        float gap = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f;
            if (sweep > 0) {
                float dx = 0, dy = 0;
                if (i == highlighted) {
                    double mid = Math.toRadians(start + sweep / 2);
                    dx = (float) Math.cos(mid) * dp(set.getSelectionShift());
                    dy = (float) Math.sin(mid) * dp(set.getSelectionShift());
                }
                oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + gap / 2, Math.max(sweep - gap, 0.5f), true, slicePaint);
            }
            start += sweep;
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set) {
        float sum = set.getYValueSum();
        if (sum <= 0 || data.getValueFormatter() == null) {
            return;
        }
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTypeface(data.getValueTypeface());
        float textRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.6f;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / sum * 360f;
            if (sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                float x = centerX + (float) Math.cos(mid) * textRadius;
                float y = centerY + (float) Math.sin(mid) * textRadius;
                String text = data.getValueFormatter().getFormattedValue(usePercentValues ? entry.getValue() / sum * 100f : entry.getValue());
                // Unlike MPAndroidChart, which draws the entry label with its own entry-label
                // paint, this stub appends the label as a second line drawn in the value paint, so
                // it takes the value text's size, colour and typeface.
                if (entry.getLabel() != null) {
                    text = text + "\n" + entry.getLabel();
                }
                drawLines(canvas, text, x, y, valuePaint);
            }
            start += sweep;
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float left, float baseline) {
        float box = legendPaint.getTextSize() * 0.8f;
        float space = dp(legend.getXEntrySpace());
        float x = left;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label == null) {
                continue;
            }
            float width = box + space / 2 + legendPaint.measureText(label);
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, slicePaint);
            canvas.drawText(label, x + box + space / 2, baseline, legendPaint);
            x += width + space;
        }
    }

    private static boolean hasLabels(PieDataSet set) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getLabel() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws text centred on (x, y), one line per '\n'.
     */
    private static void drawLines(Canvas canvas, String text, float x, float y, Paint paint) {
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float baseline = y - lineHeight * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || data == null || data.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            // Unlike MPAndroidChart, which selects only on a single-tap gesture, this stub treats
            // every ACTION_UP as a tap, so a drag that ends over a slice also selects it.
            case MotionEvent.ACTION_UP:
                performClick();
                onTap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        int index = sliceAt(x, y);
        if (index < 0 || index == highlighted) {
            highlighted = -1;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        highlighted = index;
        invalidate();
        if (selectionListener != null) {
            PieEntry entry = data.getDataSet().getEntryForIndex(index);
            selectionListener.onValueSelected(entry, new Highlight(index, entry.getValue(), 0));
        }
    }

    /**
     * Index of the slice under the point, or -1 outside the pie or inside the hole.
     */
    private int sliceAt(float x, float y) {
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        double distance = Math.hypot(x - centerX, y - centerY);
        if (sum <= 0 || distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        double fromStart = ((angle - rotationAngle) % 360 + 720) % 360;
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f;
            if (sweep > 0 && fromStart >= start && fromStart < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
