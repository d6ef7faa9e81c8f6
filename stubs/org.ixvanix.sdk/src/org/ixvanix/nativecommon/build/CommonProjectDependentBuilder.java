package org.ixvanix.nativecommon.build;

import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.ixvanix.nativecommon.build.exception.SBIException;

/**
 * Stand-in for the SDK (not served by any registry): the native build of a project.
 */
public class CommonProjectDependentBuilder {
	private final IProject project;

	CommonProjectDependentBuilder(IProject project) {
		this.project = project;
	}

	/** Removes the build folder of the default configuration. */
	public void make_clean() throws SBIException {
		Configuration configuration = (Configuration) ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		try {
			IResource buildFolder = project.getFolder(configuration.getName());
			buildFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
			buildFolder.delete(true, null);
		} catch (CoreException e) {
			throw new SBIException(e.getMessage(), e);
		}
	}
}
