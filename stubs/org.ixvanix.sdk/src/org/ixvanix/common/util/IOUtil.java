package org.ixvanix.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the SDK (not served by any registry): closing without failing.
 */
public class IOUtil {
	public static void tryClose(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (IOException e) {
				// nothing to do about a failed close
			}
		}
	}
}
