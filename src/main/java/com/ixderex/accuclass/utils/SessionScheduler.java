/*
 * Process-wide holder of the current classroom and session that tells observers on the main thread
 * when either changes. Choosing a classroom loads its active session, or else its next one. It
 * then starts a Timer that every 10 seconds checks whether the held session is still the
 * classroom's active or next one. When it is neither, the timer stops and observers get
 * onSessionFinished. Setting a session manually switches to that session's classroom and turns
 * automatic scheduling off.
 */
package com.ixderex.accuclass.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.data.factory.SessionFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SessionScheduler {

	/**
	 * Created on the first getInstance call.
	 */
	private static SessionScheduler instance;

	public static SessionScheduler getInstance() {
		if (instance == null) {
			instance = new SessionScheduler();
		}
		return instance;
	}

	public interface Observer {

		void onSessionFinished(Session session);

		void onScheduleChanged(Classroom classroom, Session session);
	}

	private Classroom classroom;
	private Session session;
	private List<Observer> observers = new ArrayList<Observer>();
	private Timer scheduler;
	/**
	 * True while the classroom's schedule drives the session; a manual session sets it false,
	 * which blocks startSchedule and makes a pending timer tick return early.
	 */
	private boolean scheduling;

	public Session getSession() {
		return session;
	}

	public Classroom getClassroom() {
		return classroom;
	}

	public synchronized void setClassroom(Classroom classroom) {
		// Clearing the session first means observers see the classroom with a null session, then a
		// second notification with the loaded one.
		this.classroom = classroom;
		this.session = null;
		notifyObservers();
		useSchedule();
	}

	private void loadScheduledSession() {
		SessionFactory sessionFactory = Factory.getInstance().getSessionFactory();
		// Needs classroom set; the loaded session may be null when nothing is active or upcoming,
		// and observers are notified either way.
		Session session = sessionFactory.getActiveByClassroom(classroom.getId());
		if (session != null) {
			setSession(session);
		} else {
			setSession(sessionFactory.getNextByClassroom(classroom.getId()));
		}
	}

	/**
	 * Same lookup as loadScheduledSession without changing state: true when the classroom has an
	 * active or a next session.
	 */
	public boolean canSchedule(Classroom classroom) {
		SessionFactory sessionFactory = Factory.getInstance().getSessionFactory();
		Session session = sessionFactory.getActiveByClassroom(classroom.getId());
		if (session != null) {
			return true;
		}
		session = sessionFactory.getNextByClassroom(classroom.getId());
		if (session == null) {
			return false;
		}
		return true;
	}

	public synchronized void useSchedule() {
		// Stopping first makes the timer started below the only one running.
		stopSchedule();
		loadScheduledSession();
		scheduling = true;
		startSchedule();
	}

	public synchronized void setSessionManually(Session session) {
		// A null session leaves the classroom and scheduling state as they are and only clears the
		// session.
		if (session != null) {
			scheduling = false;
			String classroomId = session.getClassroomId();
			classroom = Factory.getInstance().getClassroomFactory().getById(classroomId);
			stopSchedule();
		}
		setSession(session);
	}

	private void setSession(Session session) {
		this.session = session;
		notifyObservers();
	}

	private SessionScheduler() {

	}

	public synchronized void startSchedule() {
		// Does nothing unless scheduling is on, and never makes a second timer; the first tick
		// runs at once, then every 10,000 ms on the Timer's thread.
		if (!scheduling || scheduler != null) {
			return;
		}
		scheduler = new Timer();
		scheduler.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!scheduling) {
					return;
				}
				updateSession();
			}
		}, 0, 10000);
	}

	public synchronized void stopSchedule() {
		if (scheduler == null) {
			return;
		}
		scheduler.cancel();
		scheduler = null;
	}

	/**
	 * Example: held session S stays while the active session is S, or while the next one is S.
	 * Once, say, the active session becomes T, S is reported finished. The field keeps S, so
	 * observers receive it.
	 */
	private synchronized void updateSession() {
		if (session == null) {
			return;
		}
		Session next = Factory.getInstance().getSessionFactory().getActiveByClassroom(classroom.getId());
		if (session.equals(next)) {
			return;
		}
		next = Factory.getInstance().getSessionFactory().getNextByClassroom(classroom.getId());
		if (session.equals(next)) {
			return;
		}
		stopSchedule();
		notifyAttendanceTrackingFinished();
	}

	public void addObserver(Observer observer) {
		// Duplicates are ignored, so an observer is called once per change.
		if (observers.contains(observer)) {
			return;
		}
		observers.add(observer);
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	private void notifyObservers() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// classroom and session are read when the runnable runs on the main thread, not when it is
		// posted.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Iterator<Observer> i = observers.iterator();
				while (i.hasNext()) {
					Observer observer = i.next();
					observer.onScheduleChanged(classroom, session);
				}
			}
		});
	}

	private void notifyAttendanceTrackingFinished() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Iterator<Observer> i = observers.iterator();
				while (i.hasNext()) {
					Observer observer = i.next();
					observer.onSessionFinished(session);
				}
			}
		});
	}
}
