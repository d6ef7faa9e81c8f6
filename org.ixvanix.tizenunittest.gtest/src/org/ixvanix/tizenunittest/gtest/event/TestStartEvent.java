/*
 * TestEvent carrying only a test name.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class TestStartEvent implements TestEvent{

	public String testName;

	public TestStartEvent(String testName) {
		super();
		this.testName = testName;
	}
}
