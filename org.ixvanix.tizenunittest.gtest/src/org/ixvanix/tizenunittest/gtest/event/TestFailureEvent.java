package org.ixvanix.tizenunittest.gtest.event;

/**
 * Reports a failed test with its suite, name, the file and line of the failure and its message.
 */
public class TestFailureEvent implements TestEvent {

	public String suiteName;
	public String testName;
	/**
	 * The location is kept as text, and both parts may be null when the test's location could not
	 * be found.
	 */
	public String fileName;
	public String lineNo;
	public String msg;

	public TestFailureEvent(String suitename, String testname, String fileName, String lineNo, String msg) {
		super();
		this.suiteName = suitename;
		this.testName = testname;
		this.fileName = fileName;
		this.lineNo = lineNo;
		this.msg = msg;
	}
}
