package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Stand-in for CDT debug (not served by any registry): reads the C/C++ launch attributes.
 */
public class CDebugUtils {
	/** Null when the configuration names no project. */
	public static String getProjectName(ILaunchConfiguration configuration) throws CoreException {
		return configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String) null); //$NON-NLS-1$
	}
}
