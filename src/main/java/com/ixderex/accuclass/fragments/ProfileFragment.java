/*
 * Shows and edits the logged-in user's profile. It loads the profile when the view is created and
 * fills the form from the session account and the response. From there the user can change the
 * avatar, the preferred name and a recorded name pronunciation. A photo change runs picker, then
 * crop, then a size check and upload, with each step's result coming back through
 * onActivityResult. A denied storage or microphone permission is requested, and a grant resumes
 * the action in onRequestPermissionsResult. Recording state lives in the mediaRecorder and
 * audioOutputFile fields, and every server call runs through Requester with callbacks that show
 * and hide progress UI.
 */
package com.ixderex.accuclass.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.MyProfile;
import com.ixderex.accuclass.services.MySaveProfile;
import com.ixderex.accuclass.services.UserLoadMyPhoto;
import com.ixderex.accuclass.services.UserSaveRecording;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.FileUtils;
import com.ixderex.commons.utils.ProgressUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class ProfileFragment extends MainActivity.FragmentBase implements MainActivity.OnActivityResult {
    /**
     * Activity request code for the image chooser. It shares the value 1 with MICROPHONE_REQUEST,
     * but the two are matched in different callbacks, onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Permission request codes, which onRequestPermissionsResult uses to resume the action that
     * asked for the permission.
     */
    private static final int STORAGE_REQUEST = 0;
    private static final int MICROPHONE_REQUEST = 1;
    /**
     * Upper bound for the cropped image: 5 * 1024 * 1024 = 5,242,880 bytes. The alert divides it
     * back by 1024 * 1024 to show 5.
     */
    private static final int MAX_SIZE = 5 * 1024 * 1024; // 5 MB
    @BindView(R.id.add_photo)
    Button addPhoto;
    @BindView(R.id.avatar)
    AvatarImageView avatar;
    @BindView(R.id.avatar_progress)
    ProgressBar avatarProgress;
    @BindView(R.id.full_name)
    MaterialEditText fullName;
    @BindView(R.id.preferred_name)
    MaterialEditText preferredName;
    @BindView(R.id.email)
    MaterialEditText email;
    @BindView(R.id.speaker)
    ImageButton speakerView;
    @BindView(R.id.speaker_progress)
    ProgressBar speakerProgress;

    @BindView(R.id.form_view)
    CoordinatorLayout formView;

    /**
     * Non-null only while a recording runs. startRecording treats it as a busy flag, and
     * stopRecording releases and clears it.
     */
    private MediaRecorder mediaRecorder;
    private String photoId;
    /**
     * File the current recording is written to, held until stopRecording uploads it or drops it.
     */
    private File audioOutputFile;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public String title() {
        return getString(R.string.profile_action);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife fills the @BindView fields and the click handlers from this inflated tree,
        // so the fields can only be used after this returns.
        View result = inflater.inflate(R.layout.profile_fragment, container, false);
        ButterKnife.bind(this, result);
        return result;
    }


    /**
     * The avatar shows the session account at once, and loadProfile fills the rest of the form
     * when its request finishes.
     */
    @Override
    public void onViewCreated(View view) {
        Account account = UserSession.getDefault().getLoggedUser();

        avatar.setUser(account);
        // The preferred name is not typed in place: when the field gains focus, the edit dialog
        // opens instead.
        preferredName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPreferredNameDialog();
                }
            }
        });

        loadProfile();
    }

    private void loadProfile() {
        new Requester<>(new MyProfile(), new MyProfileCallback()).execute();
    }

    private void showPreferredNameDialog() {
        // Turning off focusability keeps the field from taking focus again while the dialog is
        // open; the dismiss listener restores it.
        preferredName.setFocusable(false);
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.preferred_name_dialog, null);
        final MaterialEditText editText = dialog.findViewById(R.id.name);
        editText.setText(preferredName.getText());

        // mutate gives this drawable its own state, so the white tint does not spread to other
        // drawables loaded from the same resource.
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.profile_action).mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        NiceMessage.build(getContext(), icon)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is copied into the form field first, because save reads the
                        // name from preferredName and not from the dialog.
                        preferredName.setText(editText.getText());
                        save();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs on save, cancel or an outside tap alike. Focus is cleared
                        // before the field becomes focusable again, so this step does not hand it
                        // focus and re-fire the listener.
                        preferredName.clearFocus();
                        preferredName.setFocusableInTouchMode(true);
                        preferredName.setFocusable(true);
                    }
                })
                .setView(dialog)
                .create().show();
    }

    @OnClick({R.id.add_photo, R.id.avatar})
    public void changePicture() {
        // Without the read grant, ask for it and stop here. A grant comes back through
        // onRequestPermissionsResult, which calls this method again.
        // From API 33 the read permission is never granted to this app, and the picker needs none.
        int status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PackageManager.PERMISSION_GRANTED
                : ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (status != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
            return;
        }

        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.image_picker_title)), SELECT_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted permission request delivers empty results
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Only the first result is checked, since each request asks for one permission. A storage
        // grant re-enters changePicture, which checks again and opens the picker; a microphone
        // grant goes straight to startRecording.
        if (requestCode == STORAGE_REQUEST) {
            changePicture();
        } else if (requestCode == MICROPHONE_REQUEST) {
            startRecording();
        }
    }

    /**
     * A picked image is handed to the crop screen. The cropped file is then size-checked, shown in
     * the avatar and uploaded. A failed crop shows the generic picker error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The crop is started on the activity, so this fragment registers as the activity's result
        // waiter just before it starts. Each result clears the registration, so it covers one crop
        // only.
        getNavigation().getActivity().setWaiterForActivityResult(null);
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                getNavigation().getActivity().setWaiterForActivityResult(this);
                Uri destinationUri = Uri.fromFile(FileUtils.createImageFile(requireContext()));
                // The output is capped at 640x480 with a 1:1 ratio, which gives a square of at
                // most 480x480.
                UCrop.of(intent.getData(), destinationUri)
                        .withMaxResultSize(640, 480)
                        .withAspectRatio(1f, 1f)
                        .start(requireActivity());
            } catch (IOException e) {
                // Reached when createImageFile cannot create the crop destination.
                NiceMessage.alert(getContext(), R.string.image_picker_error);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            try {
                Uri resultUri = UCrop.getOutput(intent);
                InputStream inputStream = requireContext().getContentResolver().openInputStream(resultUri);
                // A null stream is turned into FileNotFoundException so that it reaches the same
                // catch-all error alert.
                if (inputStream == null) {
                    throw new FileNotFoundException();
                }
                // The count from available() is compared with MAX_SIZE. For example, 6,291,456
                // bytes is over 5,242,880, so the stream is closed and the alert shows the limit
                // as 5.
                if (inputStream.available() > MAX_SIZE) {
                    inputStream.close();
                    NiceMessage.alert(getContext(), getString(R.string.profile_image_max_size_message, MAX_SIZE / (1024 * 1024)));
                    return;
                }
                inputStream.close();
                // The image is decoded from the path of the crop output, which is a file Uri
                // because the destination was built with Uri.fromFile.
                final Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                avatar.setImageBitmap(bitmap);
                photoId = null;
                uploadPhoto(resultUri);
            } catch (Exception e) {
                NiceMessage.alert(getContext(), R.string.image_picker_error);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            NiceMessage.alert(getContext(), R.string.image_picker_error);
        }
    }

    /**
     * Uploads the cropped image with auto-save on. The avatar is dimmed and disabled while the
     * request runs, so no second change can start.
     */
    private void uploadPhoto(Uri uri) {
        UserLoadMyPhoto service = new UserLoadMyPhoto(getContext(), uri);
        service.setAutoSave(true);
        new Requester<>(service, new Requester.RequestListener<UserLoadMyPhoto.UserLoadMyPhotoResponse>() {
            @Override
            public void onRequestStart() {
                avatarProgress.setVisibility(View.VISIBLE);
                avatar.setAlpha(0.25f);
                avatar.setEnabled(false);
            }

            @Override
            public void onRequestFinish(UserLoadMyPhoto.UserLoadMyPhotoResponse response) {
                avatarProgress.setVisibility(View.GONE);
                avatar.setAlpha(1.0f);
                avatar.setEnabled(true);
                addPhoto.setVisibility(View.GONE);
                // The add-photo button is hidden because a photo now exists. The profile is then
                // re-fetched with no listener, so nothing here reacts to that result.
                new Requester<>(new MyProfile()).execute();
            }

            @Override
            public void onRequestFailed(String error) {
                avatarProgress.setVisibility(View.GONE);
                DefaultSnackbar.error(formView, error).show();
                // On failure the avatar is rebuilt from the session account, which replaces the
                // local crop shown before the upload.
                avatar.setUser(UserSession.getDefault().getLoggedUser());
                avatar.setAlpha(1.0f);
                avatar.setEnabled(true);
            }
        }).execute();
    }

    /**
     * Streams the account's recording with a new MediaPlayer for each tap. The button stays hidden
     * behind a spinner until playback completes.
     */
    @OnClick(R.id.speaker)
    void onSpeakerClick() {
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(UserSession.getDefault().getLoggedUser().getVoiceRecordingUrl());
            // Playback begins in onPrepared. The listeners are set after prepareAsync but still
            // take effect, because the player posts its callbacks to this thread's looper, which
            // runs them after this method returns.
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    speakerView.setVisibility(View.VISIBLE);
                    speakerProgress.setVisibility(View.GONE);
                    mp.release();
                }
            });
            speakerView.setVisibility(View.INVISIBLE);
            speakerProgress.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            // The IOException comes from setDataSource, before the button is hidden, so the
            // speaker UI needs no reset here.
            DefaultSnackbar.error(formView, R.string.audio_is_not_available).show();
            mp.release();
        }
    }

    /**
     * Asks for RECORD_AUDIO when it is missing. A grant continues in onRequestPermissionsResult,
     * which calls startRecording.
     */
    @OnClick(R.id.microphone)
    void onMicrophoneClick() {
        int status = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO);
        if (status != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_REQUEST);
            return;
        }

        startRecording();
    }

    private void startRecording() {
        // A recording already running is left to its snackbar.
        if (mediaRecorder != null) {
            return;
        }
        // MediaRecorder needs the source set before the format, and the format before the encoder
        // and the output file.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        audioOutputFile = createAudioFile();

        // On either setup failure the recorder is released and the field nulled, so a later tap
        // can start over.
        if (audioOutputFile == null) {
            DefaultSnackbar.error(formView, R.string.audio_recording_is_not_available).show();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.setOutputFile(audioOutputFile.getPath());

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            DefaultSnackbar.error(formView, R.string.audio_recording_is_not_available).show();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.start();

        // The indefinite snackbar is the only way to stop the recording. Done keeps the recording
        // and uploads it, and any other dismissal (a swipe, another snackbar, leaving the screen)
        // discards it.
        Snackbar snackbar = Snackbar.make(formView, getString(R.string.recording), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording(true);
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Tapping Done dismisses with DISMISS_EVENT_ACTION, which is left out here. This
                // keeps stopRecording from running a second time on the recorder it has already
                // nulled.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    stopRecording(false);
                }
            }
        });
        snackbar.show();
    }

    /**
     * Creates a uniquely named temp file in the app's external music directory. If that directory
     * is null, createTempFile uses the default temp directory instead. Failure returns null, which
     * startRecording reports as recording unavailable.
     */
    private File createAudioFile() {
        File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        try {
            return File.createTempFile("name_pronunciation", ".m4a", storageDir);
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * The file is uploaded only when save is still true after stopping.
     */
    private void stopRecording(boolean save) {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio was captured: the file holds no recording to keep.
            save = false;
        }
        // Release and null run on every path, so startRecording can begin a new recording
        // afterwards.
        mediaRecorder.release();
        mediaRecorder = null;

        if (!save) {
            audioOutputFile = null;
            return;
        }

        // The upload receives a file Uri of the recording, and the field is cleared once the Uri
        // has been handed over.
        new Requester<>(new UserSaveRecording(Uri.fromFile(audioOutputFile)), new UserSaveRecordingCallback()).execute();
        audioOutputFile = null;
    }

    /**
     * Writes the preferred name into the session account, then sends MySaveProfile. The callback
     * stores that same account locally when the save succeeds.
     */
    void save() {
        UserSession.getDefault().getLoggedUser().setPreferredName(preferredName.getText().toString());

        new Requester<>(new MySaveProfile(), new MySaveProfileCallback()).execute();
    }

    /**
     * After loading, the name fields and the speaker button are taken from the session account,
     * while the email and the add-photo choice come from the response.
     */
    private final class MyProfileCallback implements Requester.RequestListener<MyProfile.MyProfileResponse> {

        @Override
        public void onRequestStart() {
            ProgressUtils.show(getContext(), R.string.loading, false);
        }

        @Override
        public void onRequestFinish(MyProfile.MyProfileResponse response) {
            ProgressUtils.hide();
            Account account = UserSession.getDefault().getLoggedUser();
            avatar.setUser(account);
            // The add-photo button shows only when the response photo is null or empty.
            addPhoto.setVisibility(TextUtils.isEmpty(response.photo) ? View.VISIBLE : View.GONE);
            fullName.setText(account.getFullName());
            preferredName.setText(account.getPreferredName());
            email.setText(response.email);
            // The speaker button is hidden when the account's recording URL is null or empty, so
            // it cannot be tapped then.
            speakerView.setVisibility(TextUtils.isEmpty(account.getVoiceRecordingUrl()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onRequestFailed(String error) {
            ProgressUtils.hide();
            NiceMessage.alert(getContext(), error);
            // A failed load leaves the form empty, so after the alert the user is sent back to the
            // root fragment.
            getNavigation().backToRootFragment();
        }
    }

    /**
     * On success, the session account is written to the local database and the profile is
     * re-fetched without a listener.
     */
    private final class MySaveProfileCallback implements Requester.RequestListener<Response> {

        @Override
        public void onRequestStart() {
            ProgressUtils.show(requireContext(), R.string.saving, false);
        }

        @Override
        public void onRequestFinish(Response response) {
            ProgressUtils.hide();
            DefaultSnackbar.alert(formView, R.string.profile_saved).show();
            try {
                Account account = UserSession.getDefault().getLoggedUser();
                // A database error is only reported to Crashlytics, because the saved snackbar has
                // already been shown.
                Factory.getInstance().getAccountFactory().updateOrInsert(account);
                new Requester<>(new MyProfile()).execute();
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public void onRequestFailed(String error) {
            ProgressUtils.hide();
            DefaultSnackbar.error(formView, error).show();
        }
    }

    /**
     * After the recording uploads, loadProfile reloads the whole form, which recomputes the
     * speaker button from the account.
     */
    private final class UserSaveRecordingCallback implements Requester.RequestListener<Response> {

        @Override
        public void onRequestStart() {
            ProgressUtils.show(getContext(), R.string.saving, false);
        }

        @Override
        public void onRequestFinish(Response response) {
            ProgressUtils.hide();
            loadProfile();
        }

        @Override
        public void onRequestFailed(String error) {
            ProgressUtils.hide();
            DefaultSnackbar.error(formView, error).show();
        }
    }
}
