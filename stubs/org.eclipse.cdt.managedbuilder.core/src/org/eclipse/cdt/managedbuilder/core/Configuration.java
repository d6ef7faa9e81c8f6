package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Stand-in for CDT managed build (not served by any registry): a configuration kept in the
 * project's preferences node of this bundle, one child node per configuration and one grandchild
 * node per tool, whose keys are option ids with '|'-separated values. Configuration keys:
 * builder, parent, arch, coverage, sources.
 */
public class Configuration implements IConfiguration, IFolderInfo {
	static final String SEPARATOR = "|"; //$NON-NLS-1$

	final IProject project;
	final Preferences node;

	Configuration(IProject project, Preferences node) {
		this.project = project;
		this.node = node;
	}

	public IProject getProject() {
		return project;
	}

	public String get(String key, String def) {
		return node.get(key, def);
	}

	public void set(String key, String value) {
		node.put(key, value);
	}

	public String getId() {
		return node.name();
	}

	public String getName() {
		return node.name();
	}

	public IBuildObject getParent() {
		return () -> get("parent", getId()); //$NON-NLS-1$
	}

	public ITool[] getTools() {
		try {
			return Arrays.stream(node.childrenNames()).map(this::getTool).toArray(ITool[]::new);
		} catch (BackingStoreException e) {
			return new ITool[0];
		}
	}

	/** The tool of that name; it is created when first written. */
	public Tool getTool(String name) {
		return new Tool(this, node.node(name));
	}

	public ICSourceEntry[] getSourceEntries() {
		String sources = get("sources", ""); //$NON-NLS-1$
		return Arrays.stream(sources.split("\\|")) //$NON-NLS-1$
				.map(s -> new CSourceEntry(s, null, 0)).toArray(ICSourceEntry[]::new);
	}

	public void setSourceEntries(ICSourceEntry[] entries) {
		set("sources", String.join(SEPARATOR, Arrays.stream(entries).map(ICSourceEntry::getName).toArray(String[]::new))); //$NON-NLS-1$
		try {
			ICConfigurationDescription description = ManagedBuildManager.getDescriptionForConfiguration(this);
			if (description != null) {
				description.setSourceEntries(ConfigurationDataProvider.toWorkspace(this));
			}
		} catch (CoreException e) {
			// the CDT description keeps its entries until it is loaded again
		}
	}

	public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
		// Every path gets the configuration itself, while CDT gives folder or file info for the
		// path.
		return this;
	}

	public boolean buildsFileType(String extension) {
		// Only the extensions c and cpp are built here; CDT asks the tools' input types.
		return "c".equals(extension) || "cpp".equals(extension); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IManagedProject getManagedProject() {
		return new BuildInfo(project);
	}

	/**
	 * Only the id is stored; the builder and name arguments are ignored.
	 */
	public void changeBuilder(IBuilder builder, String id, String name) {
		set("builder", id); //$NON-NLS-1$
	}

	/** The builder whose id the configuration names, or a child id of it. */
	public Builder getBuilder() {
		String id = get("builder", ""); //$NON-NLS-1$
		for (IBuilder builder : ManagedBuildManager.getRealBuilders()) {
			if (id.equals(builder.getBaseId()) || id.startsWith(builder.getBaseId() + ".")) { //$NON-NLS-1$
				return (Builder) builder;
			}
		}
		return null;
	}

	/** The folder this configuration builds into. */
	public IPath getBuildDir() {
		return project.getLocation().append(getName());
	}

	/** The C and C++ files under the source entries, outside the build folders. */
	public List<IFile> getBuildSources() throws CoreException {
		List<IFile> sources = new ArrayList<IFile>();
		String[] configNames = new BuildInfo(project).getConfigurationNames();
		project.accept(proxy -> {
			IResource res = proxy.requestResource();
			IPath path = res.getProjectRelativePath();
			if (res.getType() == IResource.FILE && !CDataUtil.isExcluded(path, getSourceEntries())
					&& buildsFileType(res.getFileExtension())) {
				sources.add((IFile) res);
			}
			return res.getType() != IResource.FOLDER || !Arrays.asList(configNames).contains(path.segment(0));
		}, IResource.NONE);
		return sources;
	}

	/** The object file the build makes of a source. */
	public IPath getObjectFile(IFile source) {
		return getBuildDir().append(source.getProjectRelativePath().removeFileExtension().addFileExtension("o")); //$NON-NLS-1$
	}
}
