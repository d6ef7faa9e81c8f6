package org.ixvanix.tizenunittest.gtest.event;

/**
 * Reports a test that ended abnormally (terminated or timed out); the message is the reason.
 */
public class AbnormalDefectEvent extends TestFailureEvent {

	/**
	 * Takes the same fields as a failure; handlers tell the two apart only by type.
	 */
	public AbnormalDefectEvent(String suitename, String testname, String fileName, String lineNo, String msg) {
		super(suitename, testname, fileName, lineNo, msg);
	}
}
