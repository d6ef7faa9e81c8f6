package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): a list option of a tool.
 */
public interface IOption {
	String[] getBasicStringListValue() throws BuildException;
}
