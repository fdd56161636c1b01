/*
 * Turns a scanned or typed identifier into a saved attendance swipe for the given session and
 * reports the result through OnSwipeHandlerListener. Raw input is looked up by custom id and
 * camera input by card number. Both are rejected when empty, and camera input is also rejected
 * when it repeats the last saved card within SAME_SWIPE_FREQUENCY. Depending on settings, the
 * swipe goes either to the local swipe store with an upload task, or to the server, which picks in
 * or out. If that server request fails, the user chooses.
 */
package com.ixderex.accuclass.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.SwipeSaveWithoutType;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.ProgressUtils;

import java.util.Date;

public class SwipeHandler {

	public interface OnSwipeHandlerListener {
		void onFinished(Swipe swipe);
		void onCanceled();
	}

	/**
	 * Repeat window for camera swipes, compared against DateUtils.diff between the last swipe's
	 * time and now.
	 */
	private static final long SAME_SWIPE_FREQUENCY = 10000;

	/**
	 * Static, so a repeat is caught even when a new SwipeHandler handles the next scan.
	 */
	private static Swipe lastSwipe;

	private Context context;
	private OnSwipeHandlerListener listener;
	private Session session;
	private Student user;
	/**
	 * Kept from the latest handle call and stamped on the swipe saved later.
	 */
	private int swipeType;

	public SwipeHandler(Context context, Session session, OnSwipeHandlerListener listener) {
		this.context = context;
		this.session = session;
		this.listener = listener;
	}

	public void handleRawData(String data, int swipeType) {
		this.swipeType = swipeType;
		if ( ! isValid(data)) {
			return;
		}
		// Quotes become spaces before the lookup; example: "ab'12" is looked up as "ab 12".
		data = data.replace("'", " ");
		Student user = Factory.getInstance().getStudentFactory().getByCustomId(data);
		handleResult(data, user);
	}

	public void handleCameraResult(String data, int swipeType) {
		this.swipeType = swipeType;
		if ( ! isValid(data)) {
			return;
		}
		// The repeat check compares the input after quotes are replaced, as the card number is saved.
		data = data.replace("'", " ");
		if (isSameSwipeAgain(data)) {
			NiceMessage.alert(context, context.getString(R.string.same_swipe_message, data), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
			return;
		}
		Student user = Factory.getInstance().getStudentFactory().getByCardNumber(data);
		handleResult(data, user);
	}

	/**
	 * With no session nothing is saved and the alert's button cancels. A known student goes
	 * through the enrollment check. An unknown one is saved as a new Student built from the input,
	 * but only when unknown cards are accepted.
	 */
	public void handleResult(String data, Student user) {
		if (session == null) {
			NiceMessage.alert(context, R.string.no_active_session, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
			return;
		}
		if (user != null) {
			this.user = user;
			checkEnrollment();
		} else {
			if (SettingUtils.isAcceptUnknownCards()) {
				this.user = new Student(data);
				saveSwipe();
			} else {
				NiceMessage.alert(context, context.getString(R.string.unknown_user, data), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				});
			}
		}
	}

	private boolean isValid(String data) {
		if (TextUtils.isEmpty(data)) {
			NiceMessage.alert(context, R.string.invalid_swipe, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
			return false;
		}
		return true;
	}

	private void checkEnrollment() {
		// Accepting unknown cards also skips the enrollment check for known students.
		if (SettingUtils.isAcceptUnknownCards()) {
			saveSwipe();
		} else if ( ! Factory.getInstance().getClassFactory().isUserEnrolled(user.getId(), session.getClassId())) {
			NiceMessage.alert(context, context.getString(R.string.user_not_enrolled,
					user.getFullName()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
		} else {
			saveSwipe();
		}
	}

	private boolean isSameSwipeAgain(String data) {
		if (lastSwipe == null) {
			return false;
		}
		// A different card, or a time difference above SAME_SWIPE_FREQUENCY, lets the swipe
		// through.
		boolean same = data.equals(lastSwipe.getCardNumber());
		if ( ! same) {
			return false;
		}
		return DateUtils.diff(lastSwipe.getTime(), new Date()) <= SAME_SWIPE_FREQUENCY;
	}

	private void saveSwipe() {
		final Swipe swipe = new Swipe();
		swipe.setId(GuidUtils.newUUID());
		swipe.setType(swipeType);
		swipe.setTime(new Date());
		// With auto class selection on, no session id is set and only the classroom is recorded.
		if ( ! SettingUtils.isAutoClassSelection()) {
			swipe.setSession(session.getId());
		}
		swipe.setClassroom(session.getClassroomId());
		swipe.setUser(user);
		// For an unknown card this comes from the Student built from the input.
		swipe.setCardNumber(user.getCardNumber());
		swipe.setUploaded(false);

		// On this path nothing is inserted locally here; the server's answer sets the type.
		if (SettingUtils.isAutoInOutSelection()) {
			saveSwipeWithoutType(swipe);
			return;
		}

		Factory.getInstance().getSwipeFactory().insert(swipe);
		// An upload task starts after each local insert on this path.
		CompatibilityUtils.executeTask(new AttendanceUploaderTask());

		finish(swipe);
	}

	/**
	 * Inserts the swipe locally and finishes, without starting an upload task.
	 */
	private void saveSwipe(Swipe swipe) {
		Factory.getInstance().getSwipeFactory().insert(swipe);
		finish(swipe);
	}

	private void saveSwipeWithoutType(final Swipe swipe) {
		SwipeSaveWithoutType request = new SwipeSaveWithoutType(swipe);
		Requester<SwipeSaveWithoutType, SwipeSaveWithoutType.SwipeSaveWithoutTypeResponse> requester;
		requester = new Requester<SwipeSaveWithoutType, SwipeSaveWithoutType.SwipeSaveWithoutTypeResponse>(request,
				new Requester.RequestListener<SwipeSaveWithoutType.SwipeSaveWithoutTypeResponse>() {
			@Override
			public void onRequestStart() {
				ProgressUtils.show(context, R.string.loading, false);
			}
			@Override
			public void onRequestFinish(SwipeSaveWithoutType.SwipeSaveWithoutTypeResponse response) {
				ProgressUtils.hide();
				// The server's type replaces the one passed by the caller, and the swipe is not
				// inserted into the local store.
				swipe.setType(response.swipeType);
				finish(swipe);
			}
			@Override
			public void onRequestFailed(String message) {
				ProgressUtils.hide();
				// On failure the user picks In or Out, and that choice is saved locally;
				// cancelling the dialog cancels the swipe.
				selectSwipeType(swipe);
			}
		});
		requester.execute();
	}

	private void selectSwipeType(final Swipe swipe) {
		NiceMessage.build(context, R.drawable.question_dialog_icon)
				.setMessage(R.string.select_swipe_type)
				.setPositiveButton(R.string.in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						swipe.setType(Swipe.IN);
						saveSwipe(swipe);
					}
				})
				.setNegativeButton(R.string.out, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						swipe.setType(Swipe.OUT);
						saveSwipe(swipe);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				})
				.create()
				.show();
	}

	private void cancel() {
		listener.onCanceled();
	}

	private void finish(Swipe swipe) {
		// Recorded before the listener runs, so the next camera scan of the same card can be
		// caught as a repeat.
		lastSwipe = swipe;
		MediaUtils.play(context, R.raw.swipeok);
		MediaUtils.vibrate(context);
		listener.onFinished(swipe);
	}
}
