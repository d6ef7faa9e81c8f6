package org.ixvanix.common.core.application;

/**
 * Stand-in for the SDK (not served by any registry): where the SDK keeps its libraries, which on
 * this machine are the system's.
 */
public class InstallPathConfig {
	public static String getLibraryPath() {
		return "/usr/lib"; //$NON-NLS-1$
	}
}
