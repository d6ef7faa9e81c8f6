package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Stand-in for CDT managed build (not served by any registry): the build file generator a builder
 * names in the build definitions. A result whose code is IStatus.ERROR stops the build.
 */
public interface IManagedBuilderMakefileGenerator {
	void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

	MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException;

	MultiStatus regenerateMakefiles() throws CoreException;
}
