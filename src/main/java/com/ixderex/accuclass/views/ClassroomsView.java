/*
 * A classroom picker: a RecyclerView lists every classroom from the data factory, and tapping a
 * row makes that classroom the session scheduler's current one. load replaces the list, and the
 * adapter reads the outer classrooms field directly, so one notify refreshes it. When the app is
 * locked, the switch waits for the unlock dialog to succeed. When the scheduler says it cannot
 * schedule the classroom, an alert appears instead of a switch.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.dialog.UnlockDialog;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SessionScheduler;
import com.ixderex.accuclass.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassroomsView extends CameraOptionsView.CameraOptionView {

    @BindView(R.id.classrooms_view)
    RecyclerView classroomsView;

    @BindView(R.id.message)
    TextView messageView;

    /**
     * Starts empty, so the adapter reports zero items until load runs; load swaps this reference
     * rather than filling the list.
     */
    private List<Classroom> classrooms = new ArrayList<>();

    public ClassroomsView(Context context) {
        super(context);
        // Inflate before ButterKnife.bind, and bind before setupRecycler, because classroomsView
        // stays null until it is bound.
        inflate(context, R.layout.classrooms_view, this);
        ButterKnife.bind(this);
        this.setupRecycler();
    }

    private void setupRecycler() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        classroomsView.setLayoutManager(mLayoutManager);
        final ClassroomAdapter classroomAdapter = new ClassroomAdapter();
        classroomsView.setAdapter(classroomAdapter);
    }

    @Override
    public void load() {
        classrooms = Factory.getInstance().getClassroomFactory().getAll();
        // getItemCount and onBindViewHolder read classrooms on each call, so notifying after the
        // reassignment is enough to show the new list.
        classroomsView.getAdapter().notifyDataSetChanged();
        // The empty-state message is visible only when there are no classrooms.
        messageView.setVisibility(classrooms.isEmpty() ? VISIBLE : GONE);
    }

    private void switchClassroom(Classroom classroom) {
        if (SessionScheduler.getInstance().canSchedule(classroom)) SessionScheduler.getInstance().setClassroom(classroom);
        else NiceMessage.alert(getContext(), R.string.no_more_classes);
    }

    private void onClassroomClicked(final Classroom classroom) {
        if (!SettingUtils.isAppLocked()) {
            this.switchClassroom(classroom);
        }
        else {
            // The switch happens only in onUnlocked; onNotUnlocked leaves the current classroom in
            // place.
            final UnlockDialog unlockDialog = new UnlockDialog(getContext(), true);
            unlockDialog.show(new UnlockDialog.UnlockDialogListener() {
                @Override
                public void onUnlocked() {
                    switchClassroom(classroom);
                }

                @Override
                public void onNotUnlocked() {

                }
            });
        }
    }

    class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.ViewHolder> {

        @Override
        public ClassroomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_classroom_item, parent, false);
            return new ClassroomAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The Classroom is captured when the row is bound, so a click acts on the object that
            // row displays.
            final Classroom classroom = classrooms.get(position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClassroomClicked(classroom);
                }
            });
            holder.name.setText(classroom.getName());
        }

        @Override
        public int getItemCount() {
            return classrooms.size();
        }

        /**
         * Holds the row's name label, which ButterKnife fills from the inflated
         * bottom_sheet_classroom_item view.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.name)
            TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


}
