package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): an object of the build model.
 */
public interface IBuildObject {
	String getId();
}
