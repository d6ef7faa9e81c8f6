/*
 * A TestEvent with no fields; only its type sets it apart.
 */
package org.ixvanix.tizenunittest.gtest.event;

public class SessionEndEvent implements TestEvent{

	public SessionEndEvent() {
		super( );
	}
}
