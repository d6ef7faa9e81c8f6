package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build (not served by any registry): the settings of a resource.
 */
public interface IResourceInfo {
}
