/*
 * A logo with a small circle that orbits it while something loads. start waits for both views to
 * be laid out. The circle is first placed off its centre by 80% of the logo width at 45 degrees.
 * Then, 500 ms after the logo's layout, a repeating two-second CircularAnimation begins. stop and
 * cancel end the animation, or remove the pending start if it has not run; stop also posts its
 * runnable 500 ms after cancelling an animation.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixderex.accuclass.R;

public class LoadingLogo extends RelativeLayout {

    private ImageView logo;
    private View circle;

    /**
     * Bound to the main looper so the delayed start runs on the UI thread, and so removeCallbacks
     * can withdraw it from the same queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingLogo(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.loading_logo, this);

        logo = this.findViewById(R.id.logo);
        circle = this.findViewById(R.id.circle);

        // Hidden until start's layout listener has positioned it.
        circle.setVisibility(View.GONE);
    }

    public void start() {

        // Each listener removes itself on its first call, so one start triggers one layout
        // reaction per view.
        logo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                logo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.postDelayed(startRunnable, 500);
            }
        });

        circle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                circle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                circle.setVisibility(VISIBLE);

                float angleRad = (float) Math.toRadians(45F);
                int dcx = circle.getWidth() / 2;
                int dcy = circle.getHeight() / 2;
                int cx = circle.getLeft() + dcx;
                int cy = circle.getTop() + dcy;
                // logo.getWidth() * 8 / 10 uses integer math, so a 105-pixel logo gives 84. At 45
                // degrees, cos and sin are both about 0.707, so roughly 59.4 is added to each
                // centre coordinate.
                float x = (float) (cx + logo.getWidth() * 8 / 10 * Math.cos(angleRad));
                float y = (float) (cy + logo.getWidth() * 8 / 10 * Math.sin(angleRad));
                circle.setTranslationX(x);
                circle.setTranslationY(y);
            }
        });
    }

    /**
     * One shared instance, so removeCallbacks in stop and cancel can find exactly the pending
     * start.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // The radius uses the same truncated 80% of the logo width as the first placement.
            Animation animation = new CircularAnimation(circle, logo.getWidth() * 8 / 10);
            animation.setDuration(2000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            // Fill-after keeps the last applied transformation once the animation ends.
            animation.setFillAfter(true);

            circle.startAnimation(animation);
        }
    };

    public void stop(Runnable runnable) {
        Animation animation = circle.getAnimation();
        if (animation == null) {
            handler.removeCallbacks(startRunnable);
            return;
        }
        animation.cancel();

        // new Handler() with no looper argument uses the calling thread's looper, so stop must run
        // on a thread that has one, such as the UI thread.
        new Handler().postDelayed(runnable, 500);
    }

    public void cancel() {
        Animation animation = circle.getAnimation();
        if (animation == null) {
            handler.removeCallbacks(startRunnable);
            return;
        }
        animation.cancel();
    }

    /**
     * Moves a view around a circle of the given radius. Each frame translates it by the step from
     * the previously computed point to the new one. prevX and prevY start as the view's negated
     * translation.
     */
    private final class CircularAnimation extends Animation {
        private View view;
        private float radius;

        private float prevX;
        private float prevY;

        private float prevDx;
        private float prevDy;

        public CircularAnimation(View view, float radius) {
            this.view = view;
            this.radius = radius;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            prevX = -view.getTranslationX();
            prevY = -view.getTranslationY();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // At time 0, the previous step (zero before any frame) is applied again, and no state
            // changes.
            if (interpolatedTime == 0) {
                transformation.getMatrix().setTranslate(prevDx, prevDy);
                return;
            }

            // The angle starts at 225 degrees and turns a full circle per cycle, wrapped into 0 to
            // 360: a time of 0.25 gives 315 and 0.5 gives 45.
            float angleRad = (float) Math.toRadians((225.0F + 360.0F * interpolatedTime) % 360.0F);
            float x = (float) (radius * Math.cos(angleRad));
            float y = (float) (radius * Math.sin(angleRad));

            // The applied translation is the difference between the previous point and this one,
            // not an absolute position; it is also stored in prevDx and prevDy.
            float dx = prevX - x;
            float dy = prevY - y;

            prevX = x;
            prevY = y;

            prevDx = dx;
            prevDy = dy;

            // The parent is then invalidated as well, since willChangeBounds is true and the
            // moving circle can draw outside its own bounds.
            transformation.getMatrix().setTranslate(dx, dy);

            ((ViewGroup) view.getParent()).invalidate();
        }
    }

}
