package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.Configuration;

/**
 * Stand-in for CDT managed build (not served by any registry): what macros are resolved against.
 */
public interface IMacroContextInfo {
	Configuration getConfiguration();
}
