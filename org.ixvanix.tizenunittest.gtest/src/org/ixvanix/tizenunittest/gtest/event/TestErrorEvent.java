/*
 * TestEvent holding suite name, test name and message in public fields set by the constructor.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class TestErrorEvent implements TestEvent{

	public String suiteName;
	public String testName;
	public String msg;

	public TestErrorEvent(String suitename, String testname, String msg) {
		super();
		this.msg = msg;
		this.suiteName = suitename;
		this.testName = testname;
	}

}
