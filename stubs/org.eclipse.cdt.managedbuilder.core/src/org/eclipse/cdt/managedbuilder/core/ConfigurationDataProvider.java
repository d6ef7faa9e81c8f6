package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IScannerInfoChangeListener;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for CDT managed build (not served by any registry): the build system CDT core asks for
 * a project's configurations and source entries, and for the include paths of a file, which are
 * the include path options of the default configuration's C or C++ compiler.
 */
public class ConfigurationDataProvider extends CConfigurationDataProvider implements IScannerInfoProvider {

	static ICSourceEntry[] toWorkspace(Configuration configuration) {
		return Arrays.stream(configuration.getSourceEntries())
				.map(e -> new CSourceEntry(configuration.getProject().getFullPath().append(e.getName()), null,
						ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED))
				.toArray(ICSourceEntry[]::new);
	}

	@Override
	public CConfigurationData loadConfiguration(ICConfigurationDescription des, IProgressMonitor monitor)
			throws CoreException {
		// Unlike CDT's provider, which builds the data from the managed build tool chain, this
		// stub returns empty data carrying only the source entries kept in the project's
		// preferences.
		IProject project = des.getProjectDescription().getProject();
		CDefaultConfigurationData data = new CDefaultConfigurationData(des.getId(), des.getName(), null);
		data.initEmptyData();
		data.setSourceEntries(toWorkspace(new Configuration(project, new BuildInfo(project).node.node(des.getName()))));
		return data;
	}

	@Override
	public CConfigurationData createConfiguration(ICConfigurationDescription des,
			ICConfigurationDescription baseDescription, CConfigurationData baseData, boolean clone,
			IProgressMonitor monitor) throws CoreException {
		// The base description, base data and clone flag are ignored, so a new configuration
		// copies nothing from its base, unlike CDT.
		return loadConfiguration(des, monitor);
	}

	@Override
	public CConfigurationData applyConfiguration(ICConfigurationDescription des,
			ICConfigurationDescription baseDescription, CConfigurationData baseData, IProgressMonitor monitor)
			throws CoreException {
		return loadConfiguration(des, monitor);
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription des, CConfigurationData data,
			IProgressMonitor monitor) {
	}

	public IScannerInfo getScannerInformation(IResource resource) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(resource.getProject());
		if (info == null) {
			return new ScannerInfo();
		}
		Tool tool = ((Configuration) info.getDefaultConfiguration())
				.getTool("c".equals(resource.getFileExtension()) ? "C Compiler" : "C++ Compiler"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] paths = tool.getOptionIds("include.paths").stream().flatMap(id -> Arrays.stream(tool.getResolvedValues(id))) //$NON-NLS-1$
				.map(p -> p.replace("\"", "")).toArray(String[]::new); //$NON-NLS-1$ //$NON-NLS-2$
		return new ScannerInfo(new HashMap<String, String>(), paths);
	}

	public void subscribe(IResource resource, IScannerInfoChangeListener listener) {
	}

	public void unsubscribe(IResource resource, IScannerInfoChangeListener listener) {
	}
}
