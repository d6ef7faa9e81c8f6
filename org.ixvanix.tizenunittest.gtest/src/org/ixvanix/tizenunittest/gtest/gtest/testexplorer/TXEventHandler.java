/*
 * Counts each result on the session and sends it to the Test Explorer view with a status, keeping
 * the suite that began last so that errors, which carry no suite, can be placed. At the session's
 * start and end it fires the shared model's events.
 */
package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.event.TestEventHandler;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXNodeStatus;

/**
 * Shows a session's results in the Test Explorer and tells the session model when the session
 * starts and finishes. An error is reported for a test of the suite that began last.
 */
public class TXEventHandler extends TestEventHandler {
	private final TestSession session;
	private String suiteName;

	public TXEventHandler(TestSession session) {
		this.session = session;
	}

	private void update(String classname, String methodname, TXNodeStatus status, String reason) {
		// Every result counts as a run and anything but success as a failure: three successes, one
		// failure and one error give runs 5 and failures 2.
		session.runs++;
		if (status != TXNodeStatus.success) {
			session.failures++;
		}
		TXView.getTXViewPart().statusUpdate(classname, methodname, status, reason);
	}

	@Override
	public void handleError(String methodName, String oracle) {
		update(suiteName, methodName, TXNodeStatus.abnormal, oracle);
	}

	@Override
	public void handleFailure(String classname, String methodname, String message, String oracle) {
		update(classname, methodname, TXNodeStatus.failed, null);
	}

	@Override
	public void handleSuccess(String classname, String methodname) {
		update(classname, methodname, TXNodeStatus.success, null);
	}

	@Override
	public void handleSessionStart() {
		UnitTestPlugin.getModel().fireSessionStarted(session);
	}

	@Override
	public void handleSessionEnd() {
		// syncExec waits for the tree refresh on the UI thread, so listeners hear of the finished
		// session only after it.
		UnitTestPlugin.getDisplay().syncExec(() -> TXView.getTXViewPart().refreshTX());
		UnitTestPlugin.getModel().fireSessionFinished(session);
	}

	@Override
	public void handleSuiteBeginning(String classname, int testcount) {
		// Null until the first suite begins, so an earlier error is reported with a null suite.
		suiteName = classname;
	}

	@Override
	public void handleSuiteEnding(String classname) {
	}

	@Override
	public void handleTestStart(String methodname) {
	}
}
