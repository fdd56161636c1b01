/*
 * Shows one card swipe, in or out, full-screen for a configurable time and then closes itself. The
 * Swipe arrives serialized in the launching intent under SWIPE_EXTRA. On Lollipop and later, a
 * coloured background is revealed from the left edge for IN and the right edge for OUT. The
 * content then fades in, stays for the message duration, fades out, and the reveal hides before
 * the activity finishes. Older versions get a plain coloured background and finish after the same
 * duration. Back is ignored, so only the timer closes the screen.
 */
package com.ixderex.accuclass.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.utils.GUIUtils;
import com.ixderex.accuclass.utils.OnRevealAnimationListener;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.views.AvatarImageView;

public class SwipeActivity extends Activity
{
	/**
	 * The launching intent must carry a Swipe under this key, because onCreate dereferences it
	 * with no null check.
	 */
	public static final String SWIPE_EXTRA = "com.ixderex.accuclass.Swipe";

	/**
	 * Green marks a sign-in and red a sign-out; getSwipeColor parses one of them each time it is
	 * called.
	 */
	private static final String COLOR_IN = "#8BC34A";

	private static final String COLOR_OUT = "#D32F2F";

	@BindView(R.id.container) LinearLayout container;

	@BindView(R.id.content) LinearLayout content;

	@BindView(R.id.avatar) AvatarImageView avatar;

	@BindView(R.id.user_name) TextView userName;

	@BindView(R.id.swipe_description) TextView description;

	private Swipe swipe;

	private Handler handler = new Handler();

	/**
	 * Ending step on Lollipop and later: a 250 ms fade-out of the content, then the reveal hide,
	 * whose callback finishes the activity.
	 */
	private Runnable runnable = new Runnable()
	{
		public void run()
		{
			content.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					animateRevealHide();
				}
			}).start();
		}
	};

	/**
	 * Ending step on older versions, where no reveal exists, so the activity simply finishes.
	 */
	private Runnable supportRunnable = new Runnable()
	{
		public void run()
		{
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_swipe);

		ButterKnife.bind(this);

		swipe = (Swipe) getIntent().getSerializableExtra(SWIPE_EXTRA);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The content starts invisible and is only faded in once the reveal has finished.
			content.setAlpha(0f);

			// The reveal needs the container's measured bounds, so it waits for the first layout
			// pass. The listener then removes itself so the animation runs once.
			container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					animateRevealShow();
				}
			});
		}

		else
		{
			container.setBackgroundColor(getSwipeColor());

			showContent(supportRunnable);
		}

		Student user = swipe.getUser();

		avatar.setUser(user);

		String name = user.getFullName();

		// TextUtils.isEmpty covers both null and "", so a student without a name is shown by card
		// number.
		if (TextUtils.isEmpty(name)) name = user.getCardNumber();

		userName.setText(name);

		// Any type other than IN is shown as a sign-out.
		description.setText(swipe.getType() == Swipe.IN ? R.string.signed_in : R.string.signed_out);
	}

	private void showContent(Runnable action)
	{
		content.animate().alpha(1f).setDuration(250).start();

		// The setting is in seconds and is converted to milliseconds. For example, 2.5 becomes
		// 2500 ms, and 1.2345 truncates to 1234 ms.
		handler.postDelayed(action, (long)(SettingUtils.getMessageDuration() * 1000.0));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// With the reveal already animating the screen, the window transition is turned off on
		// Lollipop and later. Older versions fade instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			overridePendingTransition(0, 0);
		}

		else overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	/**
	 * Left empty so Back cannot cut the message short.
	 */
	@Override
	public void onBackPressed()
	{

	}

	private void animateRevealShow()
	{
		// x = 0 starts the reveal at the left edge for IN, and getRight starts it at the right
		// edge otherwise. y is the vertical centre, so top 0 and bottom 1920 give y = 960.
		int x = swipe.getType() == Swipe.IN ? 0 : container.getRight();

		int y = (container.getTop() + container.getBottom()) / 2;

		GUIUtils.animateRevealShow(this, container, 0, getSwipeColor(), x, y, new OnRevealAnimationListener()
		{
			@Override
			public void onRevealShow()
			{
				showContent(runnable);
			}

			@Override
			public void onRevealHide()
			{

			}
		});
	}

	private void animateRevealHide()
	{
		// Skips the hide animation when the activity is already on its way out.
		if (isFinishing()) return;

		// The edges are swapped relative to animateRevealShow: an IN swipe hides toward the right
		// edge, an OUT swipe toward x = 0.
		int x = swipe.getType() == Swipe.OUT ? 0 : container.getRight();

		int y = (container.getTop() + container.getBottom()) / 2;

		GUIUtils.animateRevealHide(this, container, 0, getSwipeColor(), x, y, new OnRevealAnimationListener()
		{
			@Override
			public void onRevealShow()
			{

			}

			@Override
			public void onRevealHide()
			{
				finish();
			}
		});
	}

	private int getSwipeColor()
	{
		return Color.parseColor(swipe.getType() == Swipe.IN ? COLOR_IN : COLOR_OUT);
	}
}
