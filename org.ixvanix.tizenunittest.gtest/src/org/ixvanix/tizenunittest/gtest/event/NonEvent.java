/*
 * A TestEvent with no fields or behavior of its own.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class NonEvent implements TestEvent{

	public NonEvent() {
	}

}
