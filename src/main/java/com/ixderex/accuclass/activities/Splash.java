/*
 * Shows a full-screen splash for 1.5 seconds, then opens exactly one next screen based on a stored
 * launch flag and the user session. On first launch with nobody logged in, it asks the Play
 * install referrer service for the install referrer. If ReferrerLoginActivity accepts that
 * referrer, it opens that activity with it; otherwise it falls back to the main or login screen. A
 * private "SPLASH" preferences file holds the "launched" flag, which is read before it is written.
 * Every destination is started as the root of a new task with fade transitions.
 */
package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.utils.SyncUtils;

public class Splash extends Activity
{
	/* activity events */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat, hence the version check. On
		// older devices the status and navigation bars stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findViewById(R.id.contentView)
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		// The Handler is built on the main thread in onCreate, so start runs there after the 1500
		// ms splash time.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				start();
			}
		}, 1500);
	}

	/* logic */

	private void start()
	{
		// The flag must be read before launched() writes it. Swapping these two lines would make
		// every launch, including the first, look like a repeat launch.
		boolean firstLaunch = isFirstLaunch();

		launched();

		// The branches are checked in order and only the first match runs. For example, a
		// logged-in tracker user who needs a sync and has the app locked goes to SyncActivity, not
		// the lock screen.
		if (firstLaunch && !UserSession.getDefault().isLogged())
		{
			tryToLogin();
		}

		else if (!UserSession.getDefault().isLogged()) startLogin();

		else if (UserSession.getDefault().getLoggedUser().isTrackerUser() && SyncUtils.syncRequired()) startSync();

		else if (SettingUtils.isAppLocked()) startUnlockMode();

		else startMainActivity();
	}

	/**
	 * Routing here finishes inside the asynchronous callback, not in start, so the splash stays up
	 * until the referrer service answers.
	 */
	private void tryToLogin()
	{
		InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();

		client.startConnection(new InstallReferrerStateListener()
		{
			@Override
			public void onInstallReferrerSetupFinished(int responseCode)
			{
				boolean canLoginBasedOnReferrer = false;

				try
				{
					if (responseCode == InstallReferrerResponse.OK)
					{
						ReferrerDetails info = client.getInstallReferrer();

						// The same referrer string that passes validation is forwarded as the
						// login extra.
						if (ReferrerLoginActivity.isValidReferrer(info.getInstallReferrer()))
						{
							canLoginBasedOnReferrer = true;

							startLoginWithReferrer(info.getInstallReferrer());
						}
					}
				}

				catch (RemoteException e)
				{
					// A failed remote read leaves the flag false, so routing falls back to the
					// session check below.
					canLoginBasedOnReferrer = false;
				}

				// The referrer has been read, or cannot be, so the service connection is ended.
				client.endConnection();

				// The session is queried again when the callback runs: a logged-in user goes to
				// the main screen, anyone else to the plain login screen.
				if (canLoginBasedOnReferrer == false)
				{
					if (UserSession.getDefault().isLogged()) startMainActivity();

					else startLogin();
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected()
			{

			}
		});
	}

	/**
	 * A missing key defaults to false, so a fresh install, or one with cleared data, reports a
	 * first launch.
	 */
	private boolean isFirstLaunch()
	{
		return !preferences().getBoolean("launched", false);
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background.
	 */
	private void launched()
	{
		preferences().edit().putBoolean("launched", true).apply();
	}

	private SharedPreferences preferences()
	{
		return getSharedPreferences("SPLASH", Context.MODE_PRIVATE);
	}

	/**
	 * Every start method follows this pattern. NEW_TASK | CLEAR_TASK makes the target the only
	 * activity in the task, so Back cannot return to the splash. overridePendingTransition must
	 * follow startActivity to replace the default transition with fades.
	 */
	private void startSync()
	{
		Intent intent = new Intent(this, SyncActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	private void startLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	/**
	 * The referrer travels under the "referrer" extra key, which the receiving activity has to
	 * read by that same key.
	 */
	private void startLoginWithReferrer(String referrer)
	{
		Intent intent = new Intent(this, ReferrerLoginActivity.class);

		intent.putExtra("referrer", referrer);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	private void startMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	private void startUnlockMode()
	{
		Intent intent = new Intent(this, LockActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}
}
