/*
 * Shows a poll's results as a doughnut pie chart, with one slice for each choice that has answers,
 * plus a scrolling legend listing every choice with its color. The constructor binds the views,
 * then setup runs the recycler setup, the chart styling and the data binding in that order, all
 * reading the summary kept by the parent class. For a tracker user on a poll that is not
 * anonymous, tapping a slice opens a dialog for that choice. The dialog is found through the
 * choice index stored in the slice.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.dialog.PollRespondentsDialog;
import com.ixderex.accuclass.services.entities.ChartPollSummary;
import com.ixderex.accuclass.session.UserSession;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ChartingPollSummaryView extends PollSummaryView<ChartPollSummary> implements OnChartValueSelectedListener {

    @BindView(R.id.chart)
    PieChart chartView;
    @BindView(R.id.legends_view)
    RecyclerView legendsView;

    public ChartingPollSummaryView(ChartPollSummary summary, Context context) {
        super(summary, context);
        // Binding has to come before setup, because every setup step uses chartView or
        // legendsView.
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        setupRecycler();
        setupChart();
        bindChart();
    }

    private void setupRecycler() {
        legendsView.setLayoutManager(new LinearLayoutManager(getContext()));
        legendsView.setAdapter(new LegendAdapter());
    }

    private void setupChart() {
        // Slice selection is turned on only when the logged-in user is a tracker and the poll is
        // not anonymous; for anyone else, taps on the chart do nothing.
        if (UserSession.getDefault().getLoggedUser().isTrackerUser() && !summary.getPoll().isAnonymous()) {
            chartView.setOnChartValueSelectedListener(this);
            chartView.setHighlightPerTapEnabled(true);
        }

        chartView.getPaint(Chart.PAINT_INFO).setColor(Color.BLACK);
        chartView.setDescription(null);
        chartView.setExtraOffsets(5, 5, 5, 5);
        chartView.setHoleColor(Color.WHITE);
        chartView.setHoleRadius(58f);
        chartView.setDrawHoleEnabled(true);
        chartView.setTransparentCircleColor(Color.WHITE);
        chartView.setTransparentCircleAlpha(110);
        chartView.setTransparentCircleRadius(61f);
        chartView.setRotationAngle(0);
        chartView.setRotationEnabled(false);
        // The chart's own legend is turned off because the RecyclerView legend takes its place.
        chartView.getLegend().setEnabled(false);

        // Make the chart square once its width is known
        chartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once; otherwise setting new
                // params would cause another layout pass and fire it again.
                chartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The height is set to the measured width so the pie is drawn square.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartView.getWidth());
                chartView.setLayoutParams(params);
            }
        });
    }

    private void bindChart() {
        List<PieEntry> entries = new ArrayList<>(summary.getChoices().size());
        List<Integer> colors = new ArrayList<>(summary.getChoices().size());

        // index starts at -1 and is increased before the skip check, so it always equals the
        // choice's position in getChoices even when zero-answer choices are left out. Answers of
        // [3, 0, 5] give two slices carrying the data 0 and 2.
        int index = -1;
        for (ChartPollSummary.Choice choice : summary.getChoices()) {
            index++;
            if (choice.answers == 0)
                continue;
            // The choice index is stored as the entry data and read back in onValueSelected.
            entries.add(new PieEntry(choice.answers, null, index));
            colors.add(choice.color);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3.0f);
        dataSet.setSelectionShift(5f);
        // colors stays parallel to entries because both skip the same zero-answer choices.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Zero decimal places, so the slice labels show whole answer counts.
        data.setValueFormatter(new DefaultValueFormatter(0));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        chartView.setData(data);
        chartView.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // e.getData() is the Integer index stored in bindChart; it is cast back to int and passed
        // along with the poll id.
        new PollRespondentsDialog(getContext()).show(summary.getPoll().getId(), (int) e.getData());
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.charting_poll_summary_view;
    }

    /**
     * Lists every choice, including those with zero answers that have no slice in the chart.
     */
    class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.vh_legend_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ChartPollSummary.Choice choice = summary.getChoices().get(position);
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            // The dot's intrinsic size is copied from pointView's current height and width.
            shape.setIntrinsicHeight(holder.pointView.getHeight());
            shape.setIntrinsicWidth(holder.pointView.getWidth());
            shape.getPaint().setColor(choice.color);
            holder.pointView.setBackground(shape);
            holder.textView.setText(choice.choice);
        }

        @Override
        public int getItemCount() {
            // Counts every choice, unlike the chart, which skips choices with no answers.
            return summary.getChoices().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.point)
            View pointView;
            @BindView(R.id.text)
            TextView textView;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // itemView is the binding source, so the row's point and text ids fill this
                // holder's fields.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
