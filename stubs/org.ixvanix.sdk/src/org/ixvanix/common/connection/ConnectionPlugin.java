package org.ixvanix.common.connection;

import org.ixvanix.sdblib.IDevice;
import org.ixvanix.sdblib.LocalDevice;

/**
 * Stand-in for the SDK (not served by any registry): the device connection, whose current device
 * is always this machine.
 */
public class ConnectionPlugin {
	private static final ConnectionPlugin INSTANCE = new ConnectionPlugin();
	private final IDevice device = new LocalDevice();

	public static ConnectionPlugin getDefault() {
		return INSTANCE;
	}

	public IDevice getCurrentDevice() {
		return device;
	}
}
