package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.services.AnnouncementSend;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet for writing a message to one student, sent as an announcement aimed at that
 * user. Like UserView, it must be a direct child of a CoordinatorLayout.
 */
public class NotificationView extends LinearLayout {

    public interface Callback {
        void onNotificationViewClosed();
    }

    /**
     * Announcement target naming a single user; the user's id goes in the target argument.
     */
    private static final String TARGET_USER = "user";

    private LinearLayout rootView;
    private View line;
    private AvatarImageView avatarView;
    private TextView userView;
    private EditText messageView;
    private Button sendView;
    private ProgressBar progressView;

    private Callback callback;
    private BottomSheetBehavior behavior;
    private Student student;

    private final class AnnouncementSendCallback implements Requester.RequestListener<Response> {

        @Override
        public void onRequestStart() {
            sendView.setVisibility(INVISIBLE);
            progressView.setVisibility(VISIBLE);
        }

        @Override
        public void onRequestFinish(Response response) {
            sendView.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
            messageView.setText(null);
            DefaultSnackbar.success(NotificationView.this, R.string.notification_sent).show();
            close();
        }

        @Override
        public void onRequestFailed(String reason) {
            // The message stays in the box so it can be sent again.
            sendView.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
            DefaultSnackbar.error(NotificationView.this, reason).show();
        }
    }

    public NotificationView(Context context) {
        super(context);
        init();
    }

    public NotificationView(Context context, AttributeSet attributeSet) {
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
        inflate(getContext(), R.layout.notification_view, this);
        rootView = findViewById(R.id.notification_root);
        line = findViewById(R.id.notification_line);
        avatarView = findViewById(R.id.notification_avatar);
        userView = findViewById(R.id.notification_user);
        messageView = findViewById(R.id.notification_message);
        sendView = findViewById(R.id.notification_send);
        progressView = findViewById(R.id.notification_progress);

        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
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
                        callback.onNotificationViewClosed();
                    }
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Opens the sheet for a new message to the student. Any unsent text is cleared.
     */
    public void show(Student student) {
        this.student = student;
        avatarView.setUser(student);
        userView.setText(student.getFullName());
        messageView.setText(null);
        messageView.setError(null);
        sendView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * An empty message is refused with an error on the text box, and nothing is sent.
     */
    private void send() {
        String message = messageView.getText().toString().trim();
        if (message.isEmpty()) {
            messageView.setError(getContext().getString(R.string.notification_message_required));
            return;
        }

        String sender = UserSession.getDefault().getLoggedUser().getFullName();
        AnnouncementSend request = new AnnouncementSend(getContext().getString(R.string.notification_title, sender), TARGET_USER);
        request.setTargetId(student.getId());
        request.setMessage(message);
        new Requester<>(request, new AnnouncementSendCallback()).execute();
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
