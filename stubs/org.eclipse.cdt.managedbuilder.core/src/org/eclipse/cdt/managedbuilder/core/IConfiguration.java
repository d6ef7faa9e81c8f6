package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for CDT managed build (not served by any registry): one build configuration.
 */
public interface IConfiguration extends IBuildObject {
	String getName();

	IBuildObject getParent();

	ITool[] getTools();

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries);

	IResourceInfo getResourceInfo(IPath path, boolean exactPath);

	IManagedProject getManagedProject();

	void changeBuilder(IBuilder builder, String id, String name);
}
