/*
 * TestEvent carrying only a suite name, in a public field.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class SuiteEndEvent implements TestEvent {

	public String suitename;

	public SuiteEndEvent(String suitename) {
		super();
		this.suitename = suitename;
	}

}
