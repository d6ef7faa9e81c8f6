package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): the configurations of a project.
 */
public interface IManagedProject {
	IConfiguration[] getConfigurations();
}
