/*
 * Shows one session's attendance in three forms: a status summary, a scrollable list with one row
 * per student, and a pie chart of how many students have each status. The session, attendance list
 * and status set are handed in through newInstance and held only in fields, and every view reads
 * from them. Views are bound by ButterKnife in onCreateView before onViewCreated fills them. The
 * floating button opens the chart, and the chart callbacks hide or show the button again as the
 * chart expands or collapses.
 */
package com.ixderex.accuclass.fragments;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.utils.AttendanceStatus;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.accuclass.utils.StudentAttendance;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.ChartView;
import com.ixderex.accuclass.views.StatusSummaryView;
import com.ixderex.commons.utils.ColorUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetSessionFragment extends MainActivity.FragmentBase implements ChartView.ChartViewCallback {

    /**
     * Filled only by newInstance; every setup method and the adapter read these three fields and
     * assume they are set.
     */
    private List<StudentAttendance> attendances;
    private ClassAttendanceStatuses statuses;
    private Session session;

    public static SheetSessionFragment newInstance(Session session, List<StudentAttendance> attendances, ClassAttendanceStatuses statuses) {
        SheetSessionFragment fragment = new SheetSessionFragment();
        fragment.session = session;
        fragment.attendances = attendances;
        fragment.statuses = statuses;
        return fragment;
    }

    @BindView(R.id.summary)
    StatusSummaryView statusesView;

    @BindView(R.id.users_view)
    RecyclerView attendancesView;

    @BindView(R.id.chart)
    ChartView chartView;

    @BindView(R.id.sheet_type)
    FloatingActionButton sheetTypeButton;

    @Override
    public String title() {
        return session.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_session_fragment, container, false);
        // Binds the annotated view fields, which must happen before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        sheetTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chartView.show();
            }
        });
        chartView.setChartViewCallback(this);

        setupStatusesView();
        setupRecycler();
        setupChart();

        // The button is shown 250 ms after setup, with its animation flag set to true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sheetTypeButton.show(true);
            }
        }, 250);
    }

    /**
     * Passes one status key per attendance, in list order, along with the status set used to
     * resolve those keys.
     */
    private void setupStatusesView() {
        List<String> statusesKeys = new ArrayList<>(attendances.size());
        for (StudentAttendance attendance : attendances) {
            statusesKeys.add(attendance.status);
        }
        statusesView.load(statusesKeys, statuses);
    }

    /**
     * Counts students per status key, then builds one pie slice per key, labelled with the status
     * name and coloured from the status colour. For example, statuses [a, a, b] give counts {a: 2,
     * b: 1} and two slices that PercentFormatter shows as about 66.7% and 33.3%.
     */
    private void setupChart() {
        Map<String, Integer> counts = new HashMap<>();
        for (StudentAttendance attendance : attendances) {
            if (counts.containsKey(attendance.status)) {
                Integer count = counts.get(attendance.status);
                counts.put(attendance.status, count + 1);
            } else {
                counts.put(attendance.status, 1);
            }
        }

        List<PieEntry> entries = new ArrayList<>(counts.size());
        List<Integer> colors = new ArrayList<>(counts.size());
        // Slices follow HashMap iteration order, so their order around the pie is not tied to the
        // order of the attendance list.
        for (String statusKey : counts.keySet()) {
            // Every counted key must resolve to a status here, because its name and colour are
            // read without a null check.
            AttendanceStatus status = statuses.getByKey(statusKey);
            entries.add(new PieEntry(counts.get(statusKey), status.name));
            // Slices use entry 7 of the palette ColorUtils.materialize builds from the status
            // colour, while list rows use entry 6.
            colors.add(ColorUtils.materialize(status.color)[7]);
        }
        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(3f);
        set.setSelectionShift(5f);
        set.setColors(colors);

        PieData data = new PieData(set);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        chartView.setChartData(data);
    }

    /**
     * While the chart is showing, it is collapsed and false is returned; otherwise true is
     * returned and nothing else happens.
     */
    @Override
    public boolean onBack() {
        if (chartView.isShowing()) {
            chartView.collapse();
            return false;
        }

        return true;
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        attendancesView.setLayoutManager(layoutManager);

        StudentAdapter adapter = new StudentAdapter();
        attendancesView.setAdapter(adapter);
    }

    /**
     * Hides the button as soon as the chart expands; onChartCollapsed shows it again after the
     * same 250 ms delay used at start-up.
     */
    @Override
    public void onChartExpanded() {
        sheetTypeButton.hide(false);
    }

    @Override
    public void onChartCollapsed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sheetTypeButton.show(true);
            }
        }, 250);
    }

    /**
     * Inner class, so it reads the fragment's attendances and statuses directly; the row count and
     * each row come from the list position.
     */
    class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sheet_session_user_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            StudentAttendance attendance = attendances.get(position);
            viewHolder.avatar.setUser(attendance.user);
            viewHolder.name.setText(attendance.user.getFullName());

            AttendanceStatus status = statuses.getByKey(attendance.status);
            viewHolder.status.setText(status.name);

            // The dot is sized from the indicator's current height and width and filled with the
            // status colour, then set as the indicator's background.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicHeight(viewHolder.statusIndicator.getHeight());
            drawable.setIntrinsicWidth(viewHolder.statusIndicator.getWidth());
            drawable.getPaint().setColor(ColorUtils.materialize(status.color)[6]);

            viewHolder.statusIndicator.setBackground(drawable);
        }

        @Override
        public int getItemCount() {
            return attendances.size();
        }

        /**
         * Its fields are filled by ButterKnife in the constructor, from the row view passed in.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.avatar)
            AvatarImageView avatar;

            @BindView(R.id.user_name)
            TextView name;

            @BindView(R.id.status)
            TextView status;

            @BindView(R.id.status_indicator)
            View statusIndicator;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
