/*
 * Each test event becomes one call to one of eight abstract callbacks, picked by the event's
 * class, with the event's fields unpacked as arguments; subclasses decide what the callbacks do.
 */
package org.ixvanix.tizenunittest.gtest.event;

/**
 * Receives the events of a test session; handle passes each event to the method for its kind.
 * An abnormal defect and a test error are both reported as handleError with their message.
 */
public abstract class TestEventHandler {

	/**
	 * An event of a class that no branch names is dropped without any call; a subclass event goes
	 * to the first branch whose type it matches.
	 */
	public void handle(TestEvent event) {
		if (event instanceof SessionStartEvent) {
			handleSessionStart();
		} else if (event instanceof SessionEndEvent) {
			handleSessionEnd();
		} else if (event instanceof SuiteBeginEvent) {
			SuiteBeginEvent e = (SuiteBeginEvent) event;
			handleSuiteBeginning(e.suiteName, e.suiteSize);
		} else if (event instanceof SuiteEndEvent) {
			handleSuiteEnding(((SuiteEndEvent) event).suitename);
		} else if (event instanceof TestStartEvent) {
			handleTestStart(((TestStartEvent) event).testName);
		} else if (event instanceof TestSuccessEvent) {
			TestSuccessEvent e = (TestSuccessEvent) event;
			handleSuccess(e.suiteName, e.testName);
		} else if (event instanceof AbnormalDefectEvent) {
			// Tested ahead of the TestFailureEvent branch because AbnormalDefectEvent extends
			// TestFailureEvent; with the branches swapped an abnormal end would reach
			// handleFailure.
			AbnormalDefectEvent e = (AbnormalDefectEvent) event;
			handleError(e.testName, e.msg);
		} else if (event instanceof TestFailureEvent) {
			TestFailureEvent e = (TestFailureEvent) event;
			// The oracle joins file and line with a colon, e.g. fileName "calc_test.cpp" and
			// lineNo "42" give "calc_test.cpp:42".
			handleFailure(e.suiteName, e.testName, e.msg, e.fileName + ":" + e.lineNo); //$NON-NLS-1$
		} else if (event instanceof TestErrorEvent) {
			TestErrorEvent e = (TestErrorEvent) event;
			handleError(e.testName, e.msg);
		}
	}

	/**
	 * Gets no suite name, so a handler that needs one has to remember it from
	 * handleSuiteBeginning.
	 */
	public abstract void handleError(String methodName, String oracle);

	public abstract void handleFailure(String classname, String methodname, String message, String oracle);

	public abstract void handleSuccess(String classname, String methodname);

	public abstract void handleSessionStart();

	public abstract void handleSessionEnd();

	public abstract void handleSuiteBeginning(String classname, int testcount);

	public abstract void handleSuiteEnding(String classname);

	public abstract void handleTestStart(String methodname);
}
