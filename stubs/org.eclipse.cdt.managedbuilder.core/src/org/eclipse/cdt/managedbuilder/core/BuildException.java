package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): a failure in the build model.
 */
public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
