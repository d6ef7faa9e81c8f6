package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): the build settings of a project.
 */
public interface IManagedBuildInfo {
	IConfiguration getDefaultConfiguration();

	String[] getConfigurationNames();

	String getConfigurationName();
}
