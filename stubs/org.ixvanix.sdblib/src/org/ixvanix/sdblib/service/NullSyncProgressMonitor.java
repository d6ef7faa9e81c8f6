package org.ixvanix.sdblib.service;

/**
 * Stand-in for the device library (not served by any registry): a transfer monitor that reports
 * nothing.
 */
public class NullSyncProgressMonitor {
	private static final NullSyncProgressMonitor INSTANCE = new NullSyncProgressMonitor();

	public static NullSyncProgressMonitor getInstance() {
		return INSTANCE;
	}
}
