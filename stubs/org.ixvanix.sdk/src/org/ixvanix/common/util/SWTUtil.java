package org.ixvanix.common.util;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the SDK (not served by any registry): runs on the display's thread and waits.
 */
public class SWTUtil {
	public static void syncExec(Display display, Runnable runnable) {
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
