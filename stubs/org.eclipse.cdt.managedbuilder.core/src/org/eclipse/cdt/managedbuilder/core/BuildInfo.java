package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Stand-in for CDT managed build (not served by any registry): the build settings of a project,
 * kept in its preferences node of this bundle. Key defaultConfig names the default configuration,
 * else the first one is.
 */
public class BuildInfo implements IManagedBuildInfo, IManagedProject {
	final IProject project;
	final Preferences node;

	public BuildInfo(IProject project) {
		this.project = project;
		this.node = new ProjectScope(project).getNode(ManagedBuilderCorePlugin.getUniqueIdentifier());
	}

	public String[] getConfigurationNames() {
		try {
			return node.childrenNames();
		} catch (BackingStoreException e) {
			return new String[0];
		}
	}

	public IConfiguration[] getConfigurations() {
		return Arrays.stream(getConfigurationNames()).map(name -> new Configuration(project, node.node(name)))
				.toArray(IConfiguration[]::new);
	}

	public String getConfigurationName() {
		String[] names = getConfigurationNames();
		return node.get("defaultConfig", names.length > 0 ? names[0] : null); //$NON-NLS-1$
	}

	public IConfiguration getDefaultConfiguration() {
		return new Configuration(project, node.node(getConfigurationName()));
	}

	void save() throws BackingStoreException {
		node.flush();
	}
}
