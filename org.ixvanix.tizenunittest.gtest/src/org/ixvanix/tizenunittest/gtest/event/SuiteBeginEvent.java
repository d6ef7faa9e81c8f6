/*
 * TestEvent with a suite name and size. appendToSuiteName replaces the name with a concatenated
 * copy, so the name must not be null.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class SuiteBeginEvent implements TestEvent{

	public String suiteName;
	public int suiteSize;

	public SuiteBeginEvent(String suiteName, int suiteSize) {
		super();
		this.suiteName = suiteName;
		this.suiteSize = suiteSize;
	}
	
	public void appendToSuiteName(String str) {
		this.suiteName = suiteName.concat(str);
	}
}
