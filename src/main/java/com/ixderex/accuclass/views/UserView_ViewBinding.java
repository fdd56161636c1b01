/*
 * Connects UserView's annotated fields to views found by id under a source view, wires the speaker
 * button to onSpeakerPressed, and undoes both in unbind. Every lookup is required, so a missing id
 * or wrong view type throws with the quoted field description. The speaker view is also kept in
 * its own field so unbind can detach its click listener.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class UserView_ViewBinding implements Unbinder {
    private UserView target;

    private View view2131231182;

    public UserView_ViewBinding(UserView target) {
        // Uses the UserView itself as the root searched for the ids.
        this(target, target);
    }

    public UserView_ViewBinding(final UserView target, View source) {
        this.target = target;

        View view;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
        target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
        target.contentView = Utils.findRequiredView(source, R.id.content_view, "field 'contentView'");
        target.contentProgress = Utils.findRequiredViewAsType(source, R.id.content_progress, "field 'contentProgress'", ProgressBar.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarImageView.class);
        target.userView = Utils.findRequiredViewAsType(source, R.id.user, "field 'userView'", TextView.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
        // Looked up once as a plain View, then the same instance is both cast into the field and
        // given the click listener.
        view = Utils.findRequiredView(source, R.id.speaker, "field 'speakerView' and method 'onSpeakerPressed'");
        target.speakerView = Utils.castView(view, R.id.speaker, "field 'speakerView'", ImageButton.class);
        view2131231182 = view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSpeakerPressed();
            }
        });
        target.speakerContainer = Utils.findRequiredView(source, R.id.speaker_container, "field 'speakerContainer'");
        target.speakerProgress = Utils.findRequiredViewAsType(source, R.id.speaker_progress, "field 'speakerProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        UserView target = this.target;
        // Clearing target first makes unbind one-shot, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references lets the bound views be collected independently of the
        // UserView.
        target.rootView = null;
        target.line = null;
        target.contentView = null;
        target.contentProgress = null;
        target.avatarView = null;
        target.userView = null;
        target.emailView = null;
        target.speakerView = null;
        target.speakerContainer = null;
        target.speakerProgress = null;

        // Detaching the listener stops the button from keeping the UserView reachable through the
        // click callback.
        view2131231182.setOnClickListener(null);
        view2131231182 = null;
    }
}
