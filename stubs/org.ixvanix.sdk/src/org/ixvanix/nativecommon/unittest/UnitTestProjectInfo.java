package org.ixvanix.nativecommon.unittest;

import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the SDK (not served by any registry): the kind of a target project, the key type
 * of its default configuration: "app" (the default), "share" or "static".
 */
public class UnitTestProjectInfo {
	private final IProject project;

	UnitTestProjectInfo(IProject project) {
		this.project = project;
	}

	public String getTargetProjectType() {
		return ((Configuration) ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()).get("type", "app"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
