package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;

/**
 * A bottom sheet for editing the notes of one attendance log. Saving writes the notes into the log
 * and hands it to the callback, which stores it. Like UserView, it must be a direct child of a
 * CoordinatorLayout.
 */
public class RollCallDetailView extends BottomSheetPanel {

    public interface RollCallNotesCallback {
        void onNotesClose();

        void onLogChanged(AttendanceLog log);
    }

    private AvatarImageView avatarView;
    private TextView userView;
    private EditText notesView;

    private RollCallNotesCallback callback;
    private AttendanceLog log;

    public RollCallDetailView(Context context) {
        this(context, null);
    }

    public RollCallDetailView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.layout.roll_call_detail_view, R.id.detail_root, R.id.detail_line);
        avatarView = findViewById(R.id.detail_avatar);
        userView = findViewById(R.id.detail_user);
        notesView = findViewById(R.id.detail_notes);
        Button saveView = findViewById(R.id.detail_save);
        Button cancelView = findViewById(R.id.detail_cancel);

        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void onClosed() {
        if (callback != null) {
            callback.onNotesClose();
        }
    }

    public void setRollCallNotesCallback(RollCallNotesCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the sheet on the log's student with the log's current notes.
     */
    public void show(AttendanceLog log) {
        this.log = log;
        avatarView.setUser(log.getUser());
        userView.setText(log.getUser().getFullName());
        notesView.setText(log.getNotes());
        expand();
    }

    /**
     * The notes are trimmed; blank notes clear the log's notes.
     */
    private void save() {
        log.setNotes(notesView.getText().toString().trim());
        if (callback != null) {
            callback.onLogChanged(log);
        }
        close();
    }
}
