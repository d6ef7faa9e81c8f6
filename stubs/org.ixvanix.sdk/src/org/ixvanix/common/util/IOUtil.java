package org.ixvanix.common.util;

import java.io.Closeable;

/**
 * Stand-in for the SDK (not served by any registry): closing without failing, as the device
 * library does it.
 */
public class IOUtil {
	public static void tryClose(Closeable... closeables) {
		org.ixvanix.sdblib.util.IOUtil.tryClose(closeables);
	}
}
