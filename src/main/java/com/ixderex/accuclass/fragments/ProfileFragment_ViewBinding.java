/*
 * Connects ProfileFragment's view fields and click handlers to an inflated view tree. Each
 * required view is looked up by id and cast, and a missing or wrongly typed view fails with the
 * field's name. Four views get debounced click listeners that call the fragment's methods, and
 * those views are kept so unbind can detach the listeners. unbind clears the fragment's fields and
 * works once; a second call throws IllegalStateException.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are gone.
   */
  private ProfileFragment target;

  /**
   * These views hold click listeners and are kept only so that unbind can remove them.
   */
  private View addPhotoClickable;
  private View avatarClickable;
  private View speakerClickable;
  private View microphoneClickable;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error for a missing id says what
    // needed it.
    view = Utils.findRequiredView(source, R.id.add_photo, "field 'addPhoto' and method 'changePicture'");
    target.addPhoto = Utils.castView(view, R.id.add_photo, "field 'addPhoto'", Button.class);
    addPhotoClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePicture();
      }
    });
    // The avatar and the add-photo button both lead to changePicture.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'changePicture'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    avatarClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePicture();
      }
    });
    target.avatarProgress = Utils.findRequiredViewAsType(source, R.id.avatar_progress, "field 'avatarProgress'", ProgressBar.class);
    target.fullName = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'fullName'", MaterialEditText.class);
    target.preferredName = Utils.findRequiredViewAsType(source, R.id.preferred_name, "field 'preferredName'", MaterialEditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.speaker, "field 'speakerView' and method 'onSpeakerClick'");
    target.speakerView = Utils.castView(view, R.id.speaker, "field 'speakerView'", ImageButton.class);
    speakerClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakerClick();
      }
    });
    target.speakerProgress = Utils.findRequiredViewAsType(source, R.id.speaker_progress, "field 'speakerProgress'", ProgressBar.class);
    target.formView = Utils.findRequiredViewAsType(source, R.id.form_view, "field 'formView'", CoordinatorLayout.class);
    // The microphone view has no field in the fragment and is looked up only for its click
    // handler.
    view = Utils.findRequiredView(source, R.id.microphone, "method 'onMicrophoneClick'");
    microphoneClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicrophoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // The guard makes a second unbind fail instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addPhoto = null;
    target.avatar = null;
    target.avatarProgress = null;
    target.fullName = null;
    target.preferredName = null;
    target.email = null;
    target.speakerView = null;
    target.speakerProgress = null;
    target.formView = null;

    // Removing the listeners drops each view's reference to the fragment, which the anonymous
    // listeners held.
    addPhotoClickable.setOnClickListener(null);
    addPhotoClickable = null;
    avatarClickable.setOnClickListener(null);
    avatarClickable = null;
    speakerClickable.setOnClickListener(null);
    speakerClickable = null;
    microphoneClickable.setOnClickListener(null);
    microphoneClickable = null;
  }
}
