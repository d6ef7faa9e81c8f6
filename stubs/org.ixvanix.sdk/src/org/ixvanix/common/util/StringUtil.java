package org.ixvanix.common.util;

/**
 * Stand-in for the SDK (not served by any registry): string checks.
 */
public class StringUtil {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
