package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): a tool of a configuration.
 */
public interface ITool {
	String getName();

	IOption getOptionBySuperClassId(String id);
}
