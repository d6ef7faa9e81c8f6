/*
 * TestEvent holding suite name, test name and message, in the same shape as TestErrorEvent.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class TestSuccessEvent implements TestEvent {

	public String suiteName;
	public String testName;
	public String msg;

	public TestSuccessEvent(String suitename, String testname, String msg) {
		super();
		this.msg = msg;
		this.suiteName = suitename;
		this.testName = testname;
	}

}
