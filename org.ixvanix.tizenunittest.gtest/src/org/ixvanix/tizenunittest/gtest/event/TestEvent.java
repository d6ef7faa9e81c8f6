/*
 * Empty marker interface that each event class here implements.
 */
package org.ixvanix.tizenunittest.gtest.event;

public interface TestEvent {

}
