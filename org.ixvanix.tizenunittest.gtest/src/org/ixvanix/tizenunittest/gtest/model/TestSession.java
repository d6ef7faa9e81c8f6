package org.ixvanix.tizenunittest.gtest.model;

import org.eclipse.debug.core.ILaunch;

/**
 * One run of a test binary: its launch and the counts of tests run and failed so far.
 */
public class TestSession {

	private final ILaunch launch;

	/**
	 * Public fields, updated in place without synchronization.
	 */
	public int runs;
	public int failures;

	public TestSession(ILaunch launch) {
		this.launch = launch;
	}

	public ILaunch getLaunch() {
		return launch;
	}
}
