package com.ixderex.accuclass.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.utils.AttendanceStatus;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.commons.utils.ColorUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A strip summing up a list of attendance status keys: the attendance rate (each status weighted
 * by its countas) and how many times each status occurs.
 */
public class StatusSummaryView extends LinearLayout {

    private TextView rateView;
    private LinearLayout statusesView;

    public StatusSummaryView(Context context) {
        super(context);
        init();
    }

    public StatusSummaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.status_summary_view, this);
        rateView = findViewById(R.id.summary_rate);
        statusesView = findViewById(R.id.summary_statuses);
    }

    /**
     * Keys come one per attendance, duplicates kept. Keys that match no class status are counted
     * as the unknown status, which counts as 0. Statuses are listed in the class's order.
     */
    public void load(List<String> statusKeys, ClassAttendanceStatuses statuses) {
        Map<String, AttendanceStatus> found = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (AttendanceStatus status : statuses.getAll()) {
            found.put(status.key, status);
            counts.put(status.key, 0);
        }

        double weight = 0;
        for (String key : statusKeys) {
            AttendanceStatus status = statuses.getByKey(key);
            if (!found.containsKey(status.key)) {
                found.put(status.key, status);
                counts.put(status.key, 0);
            }
            counts.put(status.key, counts.get(status.key) + 1);
            weight += status.countas;
        }

        if (statusKeys.isEmpty()) {
            rateView.setText(R.string.no_attendance_to_summarize);
        } else {
            long rate = Math.round(weight * 100 / statusKeys.size());
            rateView.setText(getContext().getString(R.string.attendance_rate, rate));
        }

        statusesView.removeAllViews();
        List<String> keys = new ArrayList<>(found.keySet());
        for (String key : keys) {
            int count = counts.get(key);
            // Statuses that never occur are left out, so the strip shows only what happened.
            if (count == 0) {
                continue;
            }
            statusesView.addView(createItem(found.get(key), count));
        }
    }

    private View createItem(AttendanceStatus status, int count) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.status_summary_item, statusesView, false);
        View indicator = item.findViewById(R.id.summary_indicator);
        TextView text = item.findViewById(R.id.summary_text);

        // Same shade 6 as the status indicators of the list rows.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(ColorUtils.materialize(status.color)[6]);
        indicator.setBackground(oval);

        text.setText(getContext().getString(R.string.status_count, status.name, count));
        return item;
    }
}
