package org.ixvanix.nativecommon.build;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the SDK (not served by any registry): the native build of a project.
 */
public class ProjectTypeManager {
	public static CommonProjectDependentBuilder getProjectBuilderInstance(IProject project) {
		return new CommonProjectDependentBuilder(project);
	}
}
