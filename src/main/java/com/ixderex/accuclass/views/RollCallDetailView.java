package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet for editing the notes of one attendance log. Saving writes the notes into the log
 * and hands it to the callback, which stores it. Like UserView, it must be a direct child of a
 * CoordinatorLayout.
 */
public class RollCallDetailView extends LinearLayout {

    public interface RollCallNotesCallback {
        void onNotesClose();

        void onLogChanged(AttendanceLog log);
    }

    private LinearLayout rootView;
    private View line;
    private AvatarImageView avatarView;
    private TextView userView;
    private EditText notesView;

    private RollCallNotesCallback callback;
    private BottomSheetBehavior behavior;
    private AttendanceLog log;

    public RollCallDetailView(Context context) {
        super(context);
        init();
    }

    public RollCallDetailView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // As in UserView, the behavior needs the coordinator's layout params, which exist only
        // once attached.
        setup();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.roll_call_detail_view, this);
        rootView = findViewById(R.id.detail_root);
        line = findViewById(R.id.detail_line);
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

    private void setup() {
        ((CoordinatorLayout.LayoutParams) getLayoutParams()).setBehavior(new BottomSheetBehavior());
        requestLayout();
        behavior = BottomSheetBehavior.from(this);
        behavior.setHideable(true);
        // With a peek height of 0, collapsed and hidden look alike, so both count as closed.
        behavior.setPeekHeight(0);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideKeyboard();
                    if (callback != null) {
                        callback.onNotesClose();
                    }
                }
            }
        });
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
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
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

    public boolean isShowing() {
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void close() {
        if (!isShowing()) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The panel's top margin plus the height of its coloured line, as in UserView.
     */
    public int getMarginTop() {
        return ((LinearLayout.LayoutParams) rootView.getLayoutParams()).topMargin + line.getHeight();
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
