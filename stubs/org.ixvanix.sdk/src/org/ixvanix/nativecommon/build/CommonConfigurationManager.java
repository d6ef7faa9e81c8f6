package org.ixvanix.nativecommon.build;

import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Stand-in for the SDK (not served by any registry): reads the architecture of a configuration
 * (key arch, this machine's by default) and edits the options of its C++ linker.
 */
public class CommonConfigurationManager {
	public static final String LINKER = "C++ Linker"; //$NON-NLS-1$
	public static final String OTHER_OBJECTS = "gnu.cpp.link.option.userobjs"; //$NON-NLS-1$
	public static final String LIBRARIES = "gnu.cpp.link.option.libs"; //$NON-NLS-1$
	public static final String LIBRARY_PATHS = "gnu.cpp.link.option.paths"; //$NON-NLS-1$

	public static String getArchitecture(IConfiguration configuration) {
		return ((Configuration) configuration).get("arch", System.getProperty("os.arch")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void appendOtherObjectToLinker(IConfiguration configuration, String object) {
		((Configuration) configuration).getTool(LINKER).append(OTHER_OBJECTS, object);
	}

	public static void removeOtherObjectFromLinker(IConfiguration configuration, String object) {
		((Configuration) configuration).getTool(LINKER).remove(OTHER_OBJECTS, object);
	}

	public static void appendLibraryToLinker(IConfiguration configuration, String library) {
		((Configuration) configuration).getTool(LINKER).append(LIBRARIES, library);
	}

	public static void appendLinkPathsToLinker(IConfiguration configuration, String path) {
		((Configuration) configuration).getTool(LINKER).append(LIBRARY_PATHS, path);
	}
}
