package org.eclipse.cdt.managedbuilder.core;

import java.io.IOException;
import java.util.Map;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for CDT managed build (not served by any registry): builds the default configuration by
 * running its builder's build file generator, then ninja in the build folder. A failed ninja run
 * leaves an error problem marker holding its output on the project.
 */
public class GeneratedMakefileBuilder extends IncrementalProjectBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null) {
			return null;
		}
		Configuration configuration = (Configuration) info.getDefaultConfiguration();
		project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		IManagedBuilderMakefileGenerator generator = configuration.getBuilder().createGenerator();
		generator.initialize(project, info, monitor);
		MultiStatus status = kind == FULL_BUILD ? generator.regenerateMakefiles()
				: generator.generateMakefiles(getDelta(project));
		if (status.getCode() == IStatus.ERROR) {
			if (!status.getMessage().isEmpty()) {
				throw new CoreException(new Status(IStatus.ERROR, ManagedBuilderCorePlugin.getUniqueIdentifier(),
						status.getMessage()));
			}
			return null;
		}
		try {
			// This stub always runs ninja in the configuration's build folder, whereas CDT's
			// builder runs the build command its configuration's builder names, make by default.
			Process ninja = new ProcessBuilder("ninja", "-C", configuration.getBuildDir().toOSString()) //$NON-NLS-1$ //$NON-NLS-2$
					.redirectErrorStream(true).start();
			String output = new String(ninja.getInputStream().readAllBytes());
			if (ninja.waitFor() != 0) {
				IMarker marker = project.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.MESSAGE, output);
			}
		} catch (IOException | InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, ManagedBuilderCorePlugin.getUniqueIdentifier(),
					e.getMessage(), e));
		} finally {
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		return null;
	}
}
