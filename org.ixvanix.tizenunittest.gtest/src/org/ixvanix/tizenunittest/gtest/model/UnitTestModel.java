/*
 * Keeps the session listeners and calls each one in the order it was added when a session starts
 * or finishes, on the caller's thread.
 */
package org.ixvanix.tizenunittest.gtest.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixvanix.tizenunittest.gtest.model.listener.ISessionListener;

/**
 * Tells the session listeners about the test sessions.
 */
public class UnitTestModel {
	/**
	 * Copy-on-write, so a listener can add or remove listeners while an event is being fired; the
	 * loop runs over the list as it was when the loop began.
	 */
	private final List<ISessionListener> listeners = new CopyOnWriteArrayList<ISessionListener>();

	public void addListener(ISessionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ISessionListener listener) {
		listeners.remove(listener);
	}

	public void fireSessionStarted(TestSession session) {
		for (ISessionListener listener : listeners) {
			listener.sessionStarted(session);
		}
	}

	public void fireSessionFinished(TestSession session) {
		for (ISessionListener listener : listeners) {
			listener.sessionFinished(session);
		}
	}
}
