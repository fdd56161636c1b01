/*
 * Shows one user's attendance across sessions in three forms: a status summary, a list of sessions
 * with a colored status dot each, and a pie chart of how often each status occurs. newInstance
 * stores the user, the attendance list and the class's status set, and each view setup reads them.
 * Every attendance status key is resolved through statuses.getByKey and used without a null check,
 * so each key must exist in that set. The floating button opens the chart; the chart callbacks
 * hide the button while the chart is expanded and bring it back with a delay once it collapses,
 * and back collapses an open chart first.
 */
package com.ixderex.accuclass.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.AbstractUser;
import com.ixderex.accuclass.utils.AttendanceStatus;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.accuclass.utils.SessionAttendance;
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

public class SheetUserFragment extends MainActivity.FragmentBase implements ChartView.ChartViewCallback
{
    /**
     * All three arguments are kept by reference on the fragment, not in a Bundle, and must be
     * non-null before the view is created.
     */
    public static SheetUserFragment newInstance(AbstractUser user, List<SessionAttendance> attendances, ClassAttendanceStatuses statuses)
    {
        SheetUserFragment fragment = new SheetUserFragment();
        fragment.user = user;
        fragment.attendances = attendances;
        fragment.statuses = statuses;

        return fragment;
    }

    @BindView(R.id.summary) StatusSummaryView statusesView;
    @BindView(R.id.sessions_view) RecyclerView attendancesView;
    @BindView(R.id.chart) ChartView chartView;
    /**
     * Opens the chart; it is hidden while the chart is expanded and shown again after a collapse.
     */
    @BindView(R.id.sheet_type) FloatingActionButton sheetTypeButton;

    private AbstractUser user;
    private List<SessionAttendance> attendances;
    private ClassAttendanceStatuses statuses;

    @Override
    public String title()
    {
        // Needs user to be set, since it is read without a null check.
        return user.getFullName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sheet_user_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onViewCreated(View view)
    {
        sheetTypeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chartView.show();
            }
        });

        // Registering this fragment lets the expand and collapse events drive the floating
        // button's visibility.
        chartView.setChartViewCallback(this);

        setupStatusesView();
        setupRecycler();
        setupChart();

        // A Handler built with no looper argument posts to the thread creating it, here the main
        // thread, so the button appears with animation 250 ms after the view is set up.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                sheetTypeButton.show(true);
            }
        }, 250L);
    }

    private void setupStatusesView()
    {
        List<String> keys = new ArrayList<>(attendances.size());
        // One key per attendance, duplicates kept and in list order, so the summary gets the raw
        // sequence and does its own grouping.
        for (SessionAttendance attendance : attendances) keys.add(attendance.status);

        statusesView.load(keys, statuses);
    }

    private void setupChart()
    {
        // Counts how many attendances have each status; for example keys p, a, p give {p=2, a=1}
        // and so a two-slice chart.
        Map<String, Integer> counts = new HashMap<>();
        for (SessionAttendance attendance : attendances) {
            if (counts.containsKey(attendance.status)) {
                Integer value = counts.get(attendance.status);

                counts.put(attendance.status, value + 1);

            } else {
                counts.put(attendance.status, 1);
            }
        }


        // Both lists are filled in the same loop, so the color at index i always belongs to the
        // slice at index i; the order follows the HashMap's key order, which is not fixed.
        List<PieEntry> entries = new ArrayList<>(counts.size());
        List<Integer> colors = new ArrayList<>(counts.size());

        for (String status : counts.keySet()) {
            // Every status key found in attendances must resolve here, because attendanceStatus is
            // used without a null check.
            AttendanceStatus attendanceStatus = statuses.getByKey(status);
            entries.add(new PieEntry(counts.get(status), attendanceStatus.name));
            // The chart uses palette index 7 of the status color while the list dot uses index 6,
            // so slices and dots come out in different shades.
            colors.add(ColorUtils.materialize(attendanceStatus.color)[7]);
        }

        // The empty label leaves the data set unnamed; slices are separated by 3 and lift by 5
        // when selected.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3.0f);
        dataSet.setSelectionShift(5.0f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11.0f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(Typeface.DEFAULT_BOLD);

        // With no attendances the entry list is empty and the chart gets data with no slices.
        chartView.setChartData(data);
    }

    private void setupRecycler()
    {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        attendancesView.setLayoutManager(manager);

        SessionAdapter adapter = new SessionAdapter();
        attendancesView.setAdapter(adapter);
    }

    //region Callbacks
    //region SessionAdapter
    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder>
    {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_user_session_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // Each row is one attendance, so the list has as many rows as there are attendances
            // and every row shows the same user's avatar.
            SessionAttendance attendance = attendances.get(position);

            holder.avatar.setUser(user);

            // Throws a NullPointerException on the next lines if the key is not in statuses, as in
            // setupChart.
            AttendanceStatus attendanceStatus = statuses.getByKey(attendance.status);

            holder.session.setText(attendance.session.getName());
            holder.status.setText(attendanceStatus.name);

            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            // The intrinsic size copies the view's current size, which is 0 before the first
            // layout pass; as a background the oval is stretched to the view's bounds.
            drawable.setIntrinsicHeight(holder.statusIndicator.getHeight());
            drawable.setIntrinsicWidth(holder.statusIndicator.getWidth());
            drawable.getPaint().setColor(ColorUtils.materialize(attendanceStatus.color)[6]);

            // A new drawable is built on each bind, so recycled rows never share or keep an
            // earlier row's color.
            holder.statusIndicator.setBackground(drawable);
        }

        @Override
        public int getItemCount()
        {
            return attendances.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.status_indicator) View statusIndicator;
            @BindView(R.id.status) TextView status;
            @BindView(R.id.session) TextView session;
            @BindView(R.id.avatar) AvatarImageView avatar;

            ViewHolder(@NonNull View itemView)
            {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
    //endregion

    @Override
    public boolean onBack()
    {
        // When the chart is open, back only collapses it and returns false; true is returned only
        // when the chart is already closed.
        if (chartView.isShowing()) {
            chartView.collapse();
            return false;
        }

        return true;
    }

    @Override
    public void onChartExpanded()
    {
        // Hidden with no animation as soon as the chart opens.
        sheetTypeButton.hide(false);
    }

    @Override
    public void onChartCollapsed()
    {
        // Same 250 ms delayed, animated show as on first display.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                sheetTypeButton.show(true);
            }
        }, 250L);
    }
    //endregion
}
