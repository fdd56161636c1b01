/*
 * Runs the camera sign-in screen for the current class session. Scanned or typed codes become
 * sign-in or sign-out swipes through SwipeHandler, and each finished swipe opens SwipeActivity
 * while the camera is paused. The session always comes from the SessionScheduler singleton, which
 * this fragment observes from onViewCreated until onDestroy. Schedule changes either refresh the
 * labels or end the screen, and finished sessions are replaced automatically or confirmed in a
 * dialog. When station locking is set, the app is locked on entry and leaving needs the unlock
 * dialog.
 */
package com.ixderex.accuclass.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.SwipeActivity;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.dialog.UnlockDialog;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SessionScheduler;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.utils.SwipeHandler;
import com.ixderex.accuclass.views.CameraOptionsView;
import com.ixderex.commons.utils.KeyboardUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SignInStationFragment extends CameraFragment implements SessionScheduler.Observer,
		CameraOptionsView.CameraOptionsCallback, SwipeHandler.OnSwipeHandlerListener {

	@BindView(R.id.welcome)
	TextView welcomeView;
	@BindView(R.id.session)
	TextView sessionView;
	@BindView(R.id.swipe_type)
	FloatingActionButton swipeFab;
	@BindView(R.id.camera_options)
	CameraOptionsView cameraOptionsView;
	// 0 = sign in, 1 = sign out
	private int swipeType;

	/**
	 * Creates the fragment with an empty argument bundle; everything it shows is read later from
	 * SessionScheduler and SettingUtils.
	 */
	public static SignInStationFragment newInstance() {
		Bundle data = new Bundle();
		SignInStationFragment fragment = new SignInStationFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override public void onClick(View view) {
	}

	@Override
	public View onCreateOverlay(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.sign_in_station_overlay, parent, false);
		// Binding here fills the @BindView fields, so updateDescriptions and the other view users
		// can only work once this overlay has been inflated.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view) {
		setHasOptionsMenu(true);

		// A locked station sets the app-wide lock flag, which onBack and the no-more-classes path
		// later check before letting the user leave.
		if (SettingUtils.isLockSignInStation()) {
			SettingUtils.setAppLocked(true);
		}

		// Registers for schedule callbacks; onDestroy removes this registration so the singleton
		// stops calling into a destroyed fragment.
		SessionScheduler.getInstance().addObserver(this);
		cameraOptionsView.setCameraOptionsCallback(this);

		updateDescriptions();
	}

	@OnClick(R.id.flash) void onFlashClicked(ImageButton button) {
		flashClicked(button);
	}

	@OnClick(R.id.swipe_type) void onSwipeClicked(View button) {
		// Toggles between Swipe.IN and Swipe.OUT, and reversing the two-state drawable keeps the
		// icon in step with the new mode, which onFinished relies on when it compares types.
		swipeType = swipeType == Swipe.IN ? Swipe.OUT : Swipe.IN;
		TransitionDrawable drawable = (TransitionDrawable) swipeFab.getDrawable();
		drawable.reverseTransition(200);
	}

	@Override
	public boolean isDrawerEnabled() {
		// The navigation drawer is offered only when the station is not locked.
		return !SettingUtils.isLockSignInStation();
	}

	private void updateDescriptions() {
		Session session = getSession();
		// Looks up the classroom by the session's id, so getSession must return a session here or
		// the first call on it fails.
		Classroom classroom = Factory.getInstance().getClassroomFactory().getById(session.getClassroomId());
		welcomeView.setText(getString(R.string.welcome_to_classroom, classroom.getName()));

		// Uses the short locale time format; for example, a session from 9:00 to 10:30 shows the
		// class name and then "9:00 AM to 10:30 AM" on a second line in a US locale.
		DateFormat format = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
		String startTime = format.format(session.getStartTime());
		String endTime = format.format(session.getEndTime());
		sessionView.setText(String.format("%s\n%s to %s", session.getClazz().getName(), startTime, endTime));

		// A fresh drawable shows its first image, so each call resets the icon; onScheduleChanged
		// sets swipeType to Swipe.IN beforehand to keep the two matched.
		TransitionDrawable drawable = (TransitionDrawable) ContextCompat.getDrawable(requireContext(),
				R.drawable.swipe_transition);
		drawable.setCrossFadeEnabled(true);
		swipeFab.setImageDrawable(drawable);

		// With automatic in/out selection the toggle is hidden, so swipeType then changes only
		// through onFinished or a schedule change.
		swipeFab.setVisibility(SettingUtils.isAutoInOutSelection() ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onBack() {
		// Returns false to stay on the screen. An open options panel is collapsed first, then a
		// locked app asks for unlocking with cancel allowed; back proceeds only when neither
		// applies.
		if (cameraOptionsView.isOpen()) {
			cameraOptionsView.collapse();
			return false;
		}

		if (SettingUtils.isAppLocked()) {
			showUnlockDialog(true);
			return false;
		}

		return true;
	}

	private void showUnlockDialog(boolean canCancel) {
		// Scanning stays paused while the dialog is up. Unlocking goes to the root fragment, and
		// failing to unlock resumes the camera.
		pauseCamera();
		UnlockDialog dialog = new UnlockDialog(getContext(), canCancel);
		dialog.show(new UnlockDialog.UnlockDialogListener() {
			@Override
			public void onUnlocked() {
				getNavigation().backToRootFragment();
			}

			@Override
			public void onNotUnlocked() {
				resumeCamera();
			}
		});
	}

	public void handleResult(String code) {
		// Scans use the current swipeType; a new SwipeHandler per code reports back to this
		// fragment through onFinished or onCanceled.
		SwipeHandler swipeHandler = new SwipeHandler(requireContext(), getSession(), this);
		swipeHandler.handleCameraResult(code, swipeType);
	}

	private void handleManuallyId(String code, int type) {
		SwipeHandler swipeHandler = new SwipeHandler(requireContext(), getSession(), this);
		// Manual entry takes its type from the dialog button pressed, not from swipeType.
		swipeHandler.handleRawData(code, type);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.camera_fragment_menu, menu);
		// The manual-entry item is shown only when that setting is enabled.
		menu.findItem(R.id.manually).setVisible(SettingUtils.isEnterManuallyEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.manually) {
			enterManually();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void enterManually() {
		pauseCamera();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.camera_manually_dialog, null);
		final MaterialEditText editText = view.findViewById(R.id.code);
		// The buttons exist only once the dialog is shown, so their real listeners are attached in
		// onShow; each one hides the keyboard, submits the typed code as sign-in or sign-out and
		// then dismisses.
		final AlertDialog dialog = NiceMessage.build(getContext(), R.drawable.keyboard_menu)
				.setPositiveButton(R.string.sign_in, null).setNegativeButton(R.string.sign_out, null)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Only cancelling (back or touching outside) resumes the camera here; a
						// submitted code continues through the SwipeHandler callbacks instead.
						resumeCamera();
					}
				}).setView(view).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KeyboardUtils.hideSoftKeyboard(dialog);
						handleManuallyId(editText.getText().toString(), Swipe.IN);
						dialog.dismiss();
					}
				});

				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyboardUtils.hideSoftKeyboard(dialog);
						handleManuallyId(editText.getText().toString(), Swipe.OUT);
						dialog.dismiss();
					}
				});
			}
		});
		dialog.show();
	}

	@Override
	public void onFinished(Swipe swipe) {
		// Flips the icon only when the recorded type differs. For example, in sign-in mode a swipe
		// recorded as sign-out reverses the drawable once, and swipeType then follows the swipe so
		// the next scan uses the same direction.
		if (swipe.getType() != swipeType) {
			TransitionDrawable drawable = (TransitionDrawable) swipeFab.getDrawable();
			drawable.reverseTransition(200);
		}

		swipeType = swipe.getType();
		showNotification(swipe);
	}

	private void showNotification(Swipe swipe) {
		// Scanning is paused before the result screen is opened.
		pauseCamera();

		Intent intent = new Intent(getLifecycleActivity(), SwipeActivity.class);
		intent.putExtra("com.ixderex.accuclass.Swipe", swipe);
		startActivity(intent);

		// Platforms older than Lollipop get an explicit fade transition.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			requireActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
	}

	@Override
	public void onCanceled() {
		// A swipe that produced no result returns straight to scanning.
		resumeCamera();
	}

	@Override
	public void onScheduleChanged(Classroom previous, Session session) {
		// Any open options panel is closed before the end-of-schedule message or the new session
		// is shown.
		cameraOptionsView.collapse();
		// A null session means there are no more classes. After the message is acknowledged, a
		// locked app requires unlocking with no cancel; otherwise the screen returns to the root
		// fragment.
		if (session == null) {
			NiceMessage.show(getContext(), R.string.no_more_classes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (SettingUtils.isAppLocked()) {
						showUnlockDialog(false);
					} else {
						getNavigation().backToRootFragment();
					}
				}
			});
		} else {
			// A new session starts in sign-in mode; showSwitchMessage and updateDescriptions read
			// the new session through getSession.
			swipeType = Swipe.IN;
			showSwitchMessage();
			updateDescriptions();
		}
	}

	private void showSwitchMessage() {
		String className = getSession().getClazz().getName();
		Toast toast = Toast.makeText(getContext(), className, Toast.LENGTH_LONG);
		// Apps targeting Android 11 and later get text toasts without a view to style.
		if (toast.getView() != null) {
			toast.getView().setBackgroundResource(R.color.floating);
			toast.getView().setPadding(10, 15, 10, 15);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onSessionFinished(final Session session) {
		// With automatic class selection the schedule takes over at once. Otherwise a
		// non-cancelable dialog asks the user: Yes keeps the finished session by setting it
		// manually, and No returns to the schedule.
		if (SettingUtils.isAutoClassSelection()) {
			SessionScheduler.getInstance().useSchedule();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.session_finished, session.getClazz().getName()));
		builder.setMessage(R.string.session_finished_message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SessionScheduler.getInstance().setSessionManually(session);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SessionScheduler.getInstance().useSchedule();
			}
		});
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown so no schedule callback reaches this fragment
		// afterwards.
		SessionScheduler.getInstance().removeObserver(this);
		super.onDestroy();
	}

	public Session getSession() {
		return SessionScheduler.getInstance().getSession();
	}

	@Override
	public void onOptionsExpanded() {
		// The camera is paused while the options panel is expanded and resumed when it collapses.
		pauseCamera();
	}

	@Override
	public void onOptionsCollapsed() {
		resumeCamera();
	}

	@Override
	public void onHandleResult(String code) {
		// Codes from the options view go through the same path as camera scans, using the current
		// swipeType.
		handleResult(code);
	}
}
