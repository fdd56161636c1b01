/*
 * Runs an ordered list of sync steps on a background AsyncTask while a loading logo animates and a
 * text switcher shows each step's label. On success it marks the sync completed and opens
 * MainActivity once the logo has stopped. On failure it stops the logo and opens a boom menu with
 * retry and logout. A cancel button, which restores a database backup through RestoreTask, appears
 * only after an earlier sync has completed. An expired session is handed to the application, and
 * each retry rebuilds the step list from the beginning.
 */
package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.DataBaseHelper;
import com.ixderex.accuclass.services.SemesterList;
import com.ixderex.accuclass.services.SessionList;
import com.ixderex.accuclass.services.UserList;
import com.ixderex.accuclass.services.base.PaginatedSync;
import com.ixderex.accuclass.utils.AttendanceUploader;
import com.ixderex.accuclass.utils.DatabaseBackup;
import com.ixderex.accuclass.utils.DatabaseCleaner;
import com.ixderex.accuclass.utils.EnrollmentSync;
import com.ixderex.accuclass.utils.SettingsSync;
import com.ixderex.accuclass.utils.SwipeUploader;
import com.ixderex.accuclass.utils.SyncUtils;
import com.ixderex.accuclass.utils.Synchronizing;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.LoadingLogo;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.SessionExpiredException;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.google.android.material.snackbar.Snackbar;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends Activity
{
	@BindView(R.id.root_view) CoordinatorLayout rootView;

	@BindView(R.id.loading) LoadingLogo loadingView;

	@BindView(R.id.description) TextSwitcher descriptionView;

	@BindView(R.id.bmb) BoomMenuButton bmb;

	/* activity events */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sync);

		ButterKnife.bind(this);

		// The switcher alternates between two TextViews made by this factory, fading one out and
		// the other in on each setText.
		descriptionView.setFactory(new ViewSwitcher.ViewFactory()
		{
			@Override
			public View makeView()
			{
				TextView description = new TextView(getApplicationContext());

				description.setGravity(Gravity.CENTER);

				description.setTextColor(Color.parseColor("#D8CCE0"));

				description.setTypeface(null, Typeface.BOLD | Typeface.ITALIC);

				return description;
			}
		});

		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

		descriptionView.setOutAnimation(out);

		descriptionView.setInAnimation(in);

		// The place enums must match the number of buttons added below: three with cancel, two
		// without. Cancel is added first, so it takes the first slot.
		if (SyncUtils.syncedOnce())
		{
			bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_3_1);

			bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_3_1);

			bmb.addBuilder(getCancelBoom());
		}

		else
		{
			bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_2_1);

			bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
		}

		bmb.addBuilder(getRetryBoom());

		bmb.addBuilder(getLogoutBoom());

		start();
	}

	/* events handlers */

	private void start()
	{
		List<SyncItem> items = new ArrayList<>();

		// The backup is taken first, so cancel can restore it, but not from a database that a
		// failed sync has cleared. Local swipes and attendance are uploaded before the database is
		// cleared.
		if (SyncUtils.syncedOnce())
		{
			if (!SyncUtils.syncRequired()) items.add(new SyncItem(R.string.creating_back_up, new DatabaseBackup()));

			// Both upload steps share the same label, so the text does not change between them.
			items.add(new SyncItem(R.string.uploading_attendance, SwipeUploader.getDefault()));

			items.add(new SyncItem(R.string.uploading_attendance, AttendanceUploader.getDefault()));
		}

		// From here on, the steps run on every sync. A first sync has 6 steps, while a repeat sync
		// has 8, or 9 when the backup step is included.
		items.add(new SyncItem(R.string.clearing_database, new DatabaseCleaner()));

		items.add(new SyncItem(R.string.downloading_semesters, new PaginatedSync(new SemesterList())));

		items.add(new SyncItem(R.string.downloading_users, new PaginatedSync(new UserList())));

		items.add(new SyncItem(R.string.downloading_sessions, new PaginatedSync(new SessionList())));

		items.add(new SyncItem(R.string.downloading_enrollments, new EnrollmentSync()));

		items.add(new SyncItem(R.string.downloading_settings, new SettingsSync()));

		// A new SyncTask is built on each call, because an AsyncTask instance can be executed only
		// once.
		CompatibilityUtils.executeTask(new SyncTask(items));
	}

	/**
	 * Called on the UI thread by both SyncTask and RestoreTask. The sync is marked completed
	 * before the logo's stop animation ends, and only then does MainActivity open.
	 */
	private void onSyncFinished()
	{
		SyncUtils.syncCompleted();

		loadingView.stop(new Runnable()
		{
			@Override
			public void run()
			{
				startHome();
			}
		});
	}

	private void startHome()
	{
		Intent intent = new Intent(this, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	private void onSyncFailed(final String message)
	{
		// The logo is cancelled first, and the menu and error message follow 500 ms later.
		loadingView.cancel();

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				bmb.boom();

				DefaultSnackbar.error(rootView, message).show();
			}
		}, 500);
	}

	private void forceSync()
	{
		// SyncUtils.resetSync runs before the activity restarts, so the new instance's onCreate
		// builds its menu and step list from the reset sync state.
		SyncUtils.resetSync();

		Intent intent = new Intent(this, SyncActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	/* booms */

	private BoomButtonBuilder getCancelBoom()
	{
		// Cancel rolls back to the backup taken at the start of the sync instead of leaving a
		// half-synced database.
		return new TextOutsideCircleButton.Builder().normalTextRes(R.string.cancel)
				.normalColor(Color.WHITE)
				.normalImageRes(R.drawable.cancel)
				.highlightedColor(ContextCompat.getColor(SyncActivity.this, R.color.colorPrimaryLight))
				.listener(new OnBMClickListener()
				{
					@Override
					public void onBoomButtonClick(int index)
					{
						CompatibilityUtils.executeTask(new RestoreTask());
					}
				});
	}

	private BoomButtonBuilder getLogoutBoom()
	{
		return new TextOutsideCircleButton.Builder().normalTextRes(R.string.logout)
				.normalColor(Color.WHITE)
				.normalImageRes(R.drawable.logout)
				.highlightedColor(ContextCompat.getColor(SyncActivity.this, R.color.colorPrimaryLight))
				.listener(new OnBMClickListener()
				{
					@Override
					public void onBoomButtonClick(int index)
					{
						AccuClassApplication.getInstance().logout();
					}
				});
	}

	private BoomButtonBuilder getRetryBoom()
	{
		return new TextOutsideCircleButton.Builder().normalTextRes(R.string.retry)
				.normalColor(Color.WHITE)
				.normalImageRes(R.drawable.retry)
				.highlightedColor(ContextCompat.getColor(SyncActivity.this, R.color.colorPrimaryLight))
				.listener(new OnBMClickListener()
				{
					@Override
					public void onBoomButtonClick(int index)
					{
						// Retry reruns the whole step list from the first item, not from the step
						// that failed.
						start();
					}
				});
	}

	// sync item

	private final class SyncItem
	{
		final int description;

		final Synchronizing action;

		SyncItem(int description, Synchronizing action)
		{
			this.description = description;

			this.action = action;
		}
	}

	// sync task

	private class SyncTask extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Holds the exception that stopped the loop. Any later steps are skipped, and
		 * onPostExecute reads it on the UI thread.
		 */
		private Exception e;

		private List<SyncItem> items;

		public SyncTask(List<SyncItem> items)
		{
			this.items = items;
		}

		@Override
		protected void onPreExecute()
		{
			loadingView.start();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				for (SyncItem item : items)
				{
					// The label is published before the step runs, so it shows while that step
					// works.
					publishProgress(item.description);

					item.action.execute();
				}
			}

			catch (Exception e)
			{
				this.e = e;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			descriptionView.setText(getString(values[0]));
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Rethrowing lets the catch clauses sort the error by type, tried in the order
			// written. Session expiry goes to the application, a BusinessException shows its own
			// message, and any other exception shows the generic sync_error text.
			if (e == null) onSyncFinished();

			else try
			{
				throw e;
			}

			catch (SessionExpiredException ex)
			{
				AccuClassApplication.getInstance().onSessionExpired(ex.getMessage());
			}

			catch (BusinessException ex)
			{
				onSyncFailed(ex.getMessage());
			}

			catch (Exception ex)
			{
				onSyncFailed(getString(R.string.sync_error));
			}
		}
	}

	// restore task

	private class RestoreTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			loadingView.start();

			descriptionView.setText(getString(R.string.canceling));
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// The restore starts after a one-second pause. An interruption only shortens the
				// pause and never skips the restore.
				Thread.sleep(1000);
			}

			catch (InterruptedException e)
			{
			}

			return DataBaseHelper.restore();
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			// A successful restore finishes the same way as a completed sync. A failure shows an
			// indefinite snackbar whose action forces a full sync.
			if (success) onSyncFinished();

			else
			{
				loadingView.cancel();

				final Snackbar snackBar = DefaultSnackbar.error(rootView, R.string.cancel_error);

				snackBar.setDuration(Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.sync, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								snackBar.dismiss();

								forceSync();
							}
						})
						.setActionTextColor(Color.WHITE)
						.show();
			}
		}
	}
}
