/*
 * Shows a card announcing one sign-in or sign-out swipe, slides it across a parent ViewGroup, then
 * removes it. The constructor fills the avatar, type icon, name and description from the Swipe.
 * showIn adds the card, centers it vertically, slides it to the horizontal center, holds it there,
 * then slides it off. The OnVisibleListener hears onVisible as the entry starts and onHide after
 * removal, so it must be set before showIn to catch both.
 */
package com.ixderex.accuclass.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;

public class SwipeAlertView extends LinearLayout {

    public interface OnVisibleListener {

        void onVisible();

        void onHide();
    }

    private OnVisibleListener listener;

    private int swipeType;

    public SwipeAlertView (Context context, Swipe swipe) {
        super(context);
        // Kept because showIn later picks the entry and exit sides from it.
        swipeType = swipe.getType();
        inflate(context, R.layout.swipe_alert, this);
        Student user = swipe.getUser();
        ((AvatarImageView) findViewById(R.id.avatar)).setUser(swipe.getUser());
        ((ImageView) findViewById(R.id.swipe_type)).setImageResource(swipeType == Swipe.IN ? R.drawable.camera_sign_in : R.drawable.camera_sign_out);
        TextView userView =findViewById(R.id.user_name);
        final String name = user.getFullName();
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the card number.
        userView.setText(TextUtils.isEmpty(name) ? user.getCardNumber() : name);
        ((TextView) findViewById(R.id.swipe_description)).setText(swipeType == Swipe.IN ? R.string.signed_in : R.string.signed_out);
    }

    public void setOnVisibleListener(OnVisibleListener listener) {
        this.listener = listener;
    }

    public void showIn(final ViewGroup parent) {
        parent.addView(this);
        final float size = getResources().getDimension(R.dimen.swipe_alert_size);
        // Vertical centering, for example parent height 1000 and size 200 give a Y of 400.
        setTranslationY((parent.getHeight() - size) / 2);
        // Both positions lie fully outside the parent's width, so the card starts and ends out of
        // sight.
        final float hiddenLeft = -size, hiddenRight = parent.getWidth() + size;
        // Sign-ins enter from the left, everything else from the right; only sign-outs leave to the left
        final float from = swipeType == Swipe.IN ? hiddenLeft : hiddenRight,
                to = swipeType == Swipe.OUT ? hiddenLeft : hiddenRight,
                visible = (parent.getWidth() - size) / 2;

        setTranslationX(from);
        // Fires before the slide-in starts, not when the card reaches the center.
        if (listener != null) {
            listener.onVisible();
        }

        // For example, parent width 1080 and size 200 center the card at 440. The whole run is 250
        // ms in, a 1000 ms hold, then 250 ms out.
        animate().translationX(visible).setDuration(250).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chained in the end callback so the exit starts only after the entry finishes.
                // The start delay provides the hold at the center.
                animate().translationX(to).setDuration(250).setStartDelay(1000).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed before onHide, so the listener sees the parent
                        // without the card.
                        parent.removeView(SwipeAlertView.this);
                        if (SwipeAlertView.this.listener != null) {
                            SwipeAlertView.this.listener.onHide();
                        }
                    }
                }).start();
            }
        }).start();
    }
}
