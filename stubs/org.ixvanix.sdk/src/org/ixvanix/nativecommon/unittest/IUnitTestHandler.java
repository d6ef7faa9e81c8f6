package org.ixvanix.nativecommon.unittest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the SDK (not served by any registry): what a unit-test build asks of the project
 * type of its target.
 */
public interface IUnitTestHandler {
	List<IPath> getBuildObjectFiles(IProject project);

	ArrayList<IFile> getBuildSources(IProject project);

	String getCOptionIncludePathId();

	String getCPPOptionIncludePathId();

	void appendIncludePathToCCompiler(IConfiguration configuration, String path);

	void appendIncludePathToCPPCompiler(IConfiguration configuration, String path);

	String getDynamicAnalysisOption(IConfiguration configuration);

	void setDynamicAnalysisOption(IConfiguration configuration, String option);
}
