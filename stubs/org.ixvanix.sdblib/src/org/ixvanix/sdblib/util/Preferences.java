package org.ixvanix.sdblib.util;

/**
 * Stand-in for the device library (not served by any registry): the transfer time-out.
 */
public class Preferences {
	public static int getTimeOut() {
		return 60000;
	}
}
