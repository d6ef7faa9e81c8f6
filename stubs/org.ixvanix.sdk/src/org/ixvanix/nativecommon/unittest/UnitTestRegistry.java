/*
 * Gives every project that has build info one shared handler, which reads each project's default
 * configuration, and gives null to projects without build info.
 */
package org.ixvanix.nativecommon.unittest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the SDK (not served by any registry): answers for every project with build
 * settings from its default configuration; the coverage option is the configuration's key
 * coverage.
 */
public class UnitTestRegistry {
	private static final IUnitTestHandler HANDLER = new IUnitTestHandler() {
		public List<IPath> getBuildObjectFiles(IProject project) {
			Configuration configuration = defaultConfiguration(project);
			return getBuildSources(project).stream().map(configuration::getObjectFile).collect(Collectors.toList());
		}

		public ArrayList<IFile> getBuildSources(IProject project) {
			try {
				return new ArrayList<IFile>(defaultConfiguration(project).getBuildSources());
			} catch (CoreException e) {
				return new ArrayList<IFile>();
			}
		}

		public String getCOptionIncludePathId() {
			return "gnu.c.compiler.option.include.paths"; //$NON-NLS-1$
		}

		public String getCPPOptionIncludePathId() {
			return "gnu.cpp.compiler.option.include.paths"; //$NON-NLS-1$
		}

		public void appendIncludePathToCCompiler(IConfiguration configuration, String path) {
			((Configuration) configuration).getTool("C Compiler").append(getCOptionIncludePathId(), path); //$NON-NLS-1$
		}

		public void appendIncludePathToCPPCompiler(IConfiguration configuration, String path) {
			((Configuration) configuration).getTool("C++ Compiler").append(getCPPOptionIncludePathId(), path); //$NON-NLS-1$
		}

		public String getDynamicAnalysisOption(IConfiguration configuration) {
			return ((Configuration) configuration).get("coverage", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void setDynamicAnalysisOption(IConfiguration configuration, String option) {
			((Configuration) configuration).set("coverage", option); //$NON-NLS-1$
		}
	};

	private static Configuration defaultConfiguration(IProject project) {
		return (Configuration) ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
	}

	/** Null for a project without build settings. */
	public static IUnitTestHandler getUnitTestHandler(IProject project) {
		return ManagedBuildManager.getBuildInfo(project) == null ? null : HANDLER;
	}

	public static UnitTestProjectInfo getUnitTestProjectInfo(IProject project) {
		return new UnitTestProjectInfo(project);
	}
}
