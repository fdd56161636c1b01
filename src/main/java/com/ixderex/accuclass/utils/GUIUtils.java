/*
 * Circular reveal animations for a view, built around a given center point. Hiding shrinks the
 * circle from the view's width down to a collapsed radius and then makes the view invisible.
 * Showing grows it from the collapsed radius to the view's diagonal after a short delay. Both read
 * their duration from a resource, set the background color when the animation starts and report
 * the end to a listener.
 */
package com.ixderex.accuclass.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixderex.accuclass.R;

public class GUIUtils {

    public static void animateRevealHide(Context context, final View view, int collapsedRadius,
                                         int backgroundColor, int centerX, int centerY, final OnRevealAnimationListener listener) {
        Animator animation = ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                view.getWidth(), collapsedRadius);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setBackgroundColor(backgroundColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is not null-checked, and it runs before the view is made invisible.
                listener.onRevealHide();
                view.setVisibility(View.INVISIBLE);
            }
        });
        animation.setDuration(context.getResources().getInteger(R.integer.swipe_reveal_animation_duration));
        animation.start();
    }

    public static void animateRevealShow(Context context, final View view, int collapsedRadius,
                                         int backgroundColor, int centerX, int centerY, final OnRevealAnimationListener listener) {
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                collapsedRadius, (float)Math.hypot(view.getWidth(), view.getHeight()));
        mAnimator.setDuration(context.getResources().getInteger(R.integer.swipe_reveal_animation_duration));
        // The reveal waits 100 ms before it starts; the start callback that sets the color comes
        // after this delay.
        mAnimator.setStartDelay(100);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setBackgroundColor(backgroundColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onRevealShow();
            }
        });
        mAnimator.start();
    }

}
