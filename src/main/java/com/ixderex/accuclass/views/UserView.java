/*
 * Shows a bottom sheet that loads one student by id and displays alias, avatar, email and, when a
 * voice recording URL exists, a speaker button that plays it. Views are bound in the constructors,
 * but the sheet behavior is installed only once the view is attached, so show, isShowing and close
 * need an attached view inside a CoordinatorLayout. show starts a UserGet request, and its
 * callback swaps a progress bar for the content and hands the result to loadUser. loadUser stores
 * the student that speaker playback later reads. Hiding or collapsing the sheet reports
 * onUserViewClosed.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.services.UserGet;
import com.ixderex.commons.services.base.Requester;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;

public class UserView extends LinearLayout {

    public interface UserViewCallback {
        void onUserViewClosed();
    }

    @BindView(R.id.root_view) LinearLayout rootView;
    @BindView(R.id.line) View line;
    @BindView(R.id.content_view) View contentView;
    @BindView(R.id.content_progress) ProgressBar contentProgress;
    @BindView(R.id.avatar) AvatarImageView avatarView;
    @BindView(R.id.user) TextView userView;
    @BindView(R.id.email) TextView emailView;
    @BindView(R.id.speaker) ImageButton speakerView;
    @BindView(R.id.speaker_container) View speakerContainer;
    @BindView(R.id.speaker_progress) ProgressBar speakerProgress;

    /**
     * Relays the request lifecycle to the content area, with progress shown while loading and
     * content shown on success.
     */
    private final class UserGetCallback implements Requester.RequestListener<UserGet.UserGetResponse> {

        @Override
        public void onRequestStart() {
            contentView.setVisibility(INVISIBLE);
            contentProgress.setVisibility(VISIBLE);
        }

        @Override
        public void onRequestFinish(UserGet.UserGetResponse response) {
            contentView.setVisibility(VISIBLE);
            contentProgress.setVisibility(GONE);
            loadUser(response.student);
        }

        @Override
        public void onRequestFailed(String reason) {
            // The failure reason goes to a snackbar anchored on the root view.
            contentProgress.setVisibility(GONE);
            DefaultSnackbar.error(rootView, reason).show();
        }
    }

    private UserViewCallback callback;
    /**
     * Null until the view is attached, so show, isShowing and close fail if called earlier.
     */
    private BottomSheetBehavior behavior;
    /**
     * Set only by loadUser and read by the speaker button to find the recording URL.
     */
    private Student student;

    public UserView(Context context) {
        super(context);
        init();
    }

    public UserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist only once a parent has set them, so the behavior is installed here
        // rather than in init. The cast in setup requires a CoordinatorLayout parent.
        setup();
    }

    private void init() {
        inflate(getContext(), R.layout.user_view, this);
        // Binding must follow inflate so the annotated ids exist among this view's children.
        ButterKnife.bind(this);
    }

    private void setup() {
        ((CoordinatorLayout.LayoutParams) getLayoutParams()).setBehavior(new BottomSheetBehavior());
        requestLayout();
        // Reads back the behavior just assigned to the layout params.
        behavior = BottomSheetBehavior.from(this);
        behavior.setHideable(true);
        // With a peek height of 0, a collapsed sheet shows nothing, which is why collapsed also
        // counts as closed below.
        behavior.setPeekHeight(0);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if ((newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) && callback != null) {
                    callback.onUserViewClosed();
                }
            }
        });
    }

    public void setUserViewCallback(UserViewCallback callback) {
        this.callback = callback;
    }

    public void show(String userId) {
        // The sheet expands at once, so the progress bar is visible while the request runs.
        new Requester<>(new UserGet(userId), new UserGetCallback()).execute();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void loadUser(Student user) {
        student = user;
        userView.setText(user.getAlias());
        avatarView.setUser(user);
        emailView.setText(user.getEmail());
        // The container is shown only for a non-null, non-empty URL. The button and spinner are
        // reset in case an earlier playback left them swapped.
        speakerContainer.setVisibility(!TextUtils.isEmpty(user.getVoiceRecordingUrl()) ? VISIBLE : GONE);
        speakerView.setVisibility(VISIBLE);
        speakerProgress.setVisibility(GONE);
    }

    public boolean isShowing() {
        // Only the fully expanded state counts, so dragging or settling returns false.
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void close() {
        if (!isShowing()) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Gets top margin, which is derived as a sum of LinearLayout top margin and line height.
     * @return top margin value
     */

    public int getMarginTop() {
        // line.getHeight() is 0 until the line has been laid out, so early calls return only the
        // margin.
        return ((LinearLayout.LayoutParams) rootView.getLayoutParams()).topMargin + line.getHeight();
    }

    @OnClick(R.id.speaker)
    void onSpeakerPressed() {
        // A new player is made for each press and released on completion or on IOException.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(student.getVoiceRecordingUrl());
            // Preparation runs asynchronously, and playback begins in onPrepared rather than here.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    speakerView.setVisibility(VISIBLE);
                    speakerProgress.setVisibility(GONE);
                    mediaPlayer.release();
                }
            });
            // The spinner replaces the button until the completion listener restores it.
            speakerView.setVisibility(INVISIBLE);
            speakerProgress.setVisibility(VISIBLE);
        } catch (IOException e) {
            // The IOException comes from setDataSource, so the player is released without ever
            // starting.
            DefaultSnackbar.error(rootView, R.string.audio_is_not_available).show();
            mediaPlayer.release();
        }
    }
}
