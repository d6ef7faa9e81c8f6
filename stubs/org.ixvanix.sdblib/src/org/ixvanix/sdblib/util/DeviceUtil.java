package org.ixvanix.sdblib.util;

import org.ixvanix.sdblib.IDevice;

/**
 * Stand-in for the device library (not served by any registry): the only device is this machine,
 * which is online whenever there is one.
 */
public class DeviceUtil {
	public static boolean isOnline(IDevice device) {
		return device != null;
	}
}
