/*
 * A bottom-sheet panel that holds a pie chart. The chart is styled once at construction, and its
 * first layout pass makes its height equal its width. When attached to a window, the view installs
 * a BottomSheetBehavior on itself, which needs a CoordinatorLayout parent, and reports expand and
 * collapse transitions to an optional ChartViewCallback. show, collapse and isShowing drive that
 * behavior, so they work only after attachment. The nested Behavior lets a NestedScrollView in the
 * same CoordinatorLayout track the sheet and end where the sheet's shadow ends.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.ixderex.accuclass.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ChartView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Found after inflating chart_view in init; every setter and the layout listener act on it.
     */
    private PieChart chart;
    /**
     * Null until onAttachedToWindow runs setup, yet show, collapse and isShowing dereference it.
     */
    private BottomSheetBehavior behavior;

    private boolean expanded;
    private boolean collapsed;
    /**
     * Optional listener; notifyExpanded and notifyCollapsed skip it while it is null.
     */
    private ChartViewCallback chartViewCallback;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setup();
    }

    private void init() {
        // Inflation must come before findViewById. The listener is registered here so the first
        // layout pass reaches onGlobalLayout.
        inflate(getContext(), R.layout.chart_view, this);
        chart = this.findViewById(R.id.piechart);
        chart.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setupChart();
    }

    public void setChartViewCallback(ChartViewCallback chartViewCallback) {
        this.chartViewCallback = chartViewCallback;
    }

    private void setupChart() {
        chart.getPaint(Chart.PAINT_INFO).setColor(Color.BLACK);
        chart.setDescription(null);

        chart.setCenterTextSize(16);
        // Slices are labelled as percentages of the data total rather than as raw values.
        chart.setUsePercentValues(true);
        // Extra space in left, top, right, bottom order: 10 above the chart and 5 on the other
        // sides.
        chart.setExtraOffsets(5, 10, 5, 5);

        // background color
        chart.setHoleColor(Color.WHITE);

        // Hole radius
        chart.setDrawHoleEnabled(true);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        //Transparent hole
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setTransparentCircleRadius(61f);

        //Center text
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);

        chart.setRotationEnabled(false);
        // Rotation and tap highlighting are off, so touches do not change the chart.
        chart.setHighlightPerTapEnabled(false);

        //Legend
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
    }

    private void setup() {
        ((CoordinatorLayout.LayoutParams) this.getLayoutParams()).setBehavior(new BottomSheetBehavior());
        this.requestLayout();
        behavior = BottomSheetBehavior.from(this);
        behavior.setHideable(true);
        // A peek height of 0, together with hideable, means a collapsed sheet leaves none of
        // itself on screen.
        behavior.setPeekHeight(0);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The expanded and collapsed flags make each callback fire once per transition.
                // Reaching one state clears the other flag, so the next opposite state notifies
                // again. A sheet swiped down to hidden counts as collapsed.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    collapsed = false;
                    if (expanded) return;
                    expanded = true;
                    notifyExpanded();
                }
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    expanded = false;
                    if (collapsed) return;
                    collapsed = true;
                    notifyCollapsed();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public void show() {
        // Throws NullPointerException if called before attachment, because behavior is only
        // assigned in setup.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void collapse() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isShowing() {
        // Only the fully expanded state counts; dragging, settling, collapsed and hidden all
        // return false.
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private void notifyCollapsed() {
        if (this.chartViewCallback != null) this.chartViewCallback.onChartCollapsed();
    }

    private void notifyExpanded() {
        if (this.chartViewCallback != null) this.chartViewCallback.onChartExpanded();
    }

    public void setChartData(PieData chartData) {
        // invalidate forces a redraw so new data appears at once.
        chart.setData(chartData);
        chart.invalidate();
    }

    public void setChartCenterText(String text) {
        chart.setCenterText(text);
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes this body run once. The chart's height is then set to
        // its laid-out width, so a 720-pixel-wide chart becomes 720 by 720 while still matching
        // the parent's width.
        chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chart.getWidth());
        chart.setLayoutParams(params);
    }

    /**
     * Attached to a NestedScrollView inside a CoordinatorLayout. layoutDependsOn makes the
     * coordinator call onDependentViewChanged whenever a ChartView sibling moves.
     */
    public static class Behavior extends CoordinatorLayout.Behavior<NestedScrollView> {

        /**
         * The Context and AttributeSet signature lets the behavior be named from XML; it keeps no
         * state.
         */
        public Behavior(Context context, android.util.AttributeSet attrs) {
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, NestedScrollView child, View dependency) {
            return dependency instanceof ChartView;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, NestedScrollView child, View dependency) {
            int top = (int) dependency.getY();
            // Requires a view with id shadow inside the sheet; without it findViewById returns
            // null and getHeight throws.
            int shadowHeight = dependency.findViewById(R.id.shadow).getHeight();
            int bottom = top + shadowHeight;
            // The scroll view's height becomes the sheet's top plus the shadow height. For
            // example, a sheet at y 900 with a 12-pixel shadow gives 912. The new params must
            // carry this behavior again, or coordination would stop.
            CoordinatorLayout.LayoutParams p = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottom);
            p.setBehavior(this);
            child.setLayoutParams(p);
            child.invalidate();
            // Returning true tells the coordinator that the child's layout changed.
            return true;
        }
    }

    /**
     * Implemented by the host to react once the sheet finishes expanding, or finishes collapsing
     * or hiding.
     */
    public interface ChartViewCallback {
        void onChartExpanded();
        void onChartCollapsed();
    }

}
