package org.ixvanix.tizenunittest.gtest.model.listener;

import org.ixvanix.tizenunittest.gtest.model.TestSession;

/**
 * Told when a test session starts and when it has finished.
 */
public interface ISessionListener {
	void sessionStarted(TestSession session);

	/**
	 * Called on the thread that fires the event, which need not be the UI thread.
	 */
	void sessionFinished(TestSession session);
}
