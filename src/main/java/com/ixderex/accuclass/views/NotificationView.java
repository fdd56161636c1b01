package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.services.AnnouncementSend;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;

/**
 * A bottom sheet for writing a message to one student, sent as an announcement aimed at that
 * user. Like UserView, it must be a direct child of a CoordinatorLayout.
 */
public class NotificationView extends BottomSheetPanel {

    public interface Callback {
        void onNotificationViewClosed();
    }

    /**
     * Announcement target naming a single user; the user's id goes in the target argument.
     */
    private static final String TARGET_USER = "user";

    private AvatarImageView avatarView;
    private TextView userView;
    private EditText messageView;
    private Button sendView;
    private ProgressBar progressView;

    private Callback callback;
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
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.layout.notification_view, R.id.notification_root, R.id.notification_line);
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

    @Override
    protected void onClosed() {
        if (callback != null) {
            callback.onNotificationViewClosed();
        }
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
        expand();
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
}
