package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): the bundle's identity.
 */
public class ManagedBuilderCorePlugin {
	public static String getUniqueIdentifier() {
		return "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	}
}
