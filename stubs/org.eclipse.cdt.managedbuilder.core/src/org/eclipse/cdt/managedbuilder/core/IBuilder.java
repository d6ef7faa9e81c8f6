package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): a builder of the build definitions.
 */
public interface IBuilder {
	String getName();

	String getBaseId();
}
