/*
 * Collects the files of a project that its default build configuration would compile. The
 * constructor caches that configuration's source entries. getTargetBuildResources resets the
 * result list, walks the project with TargetResourceProxyVisitor, and returns whatever the visitor
 * appended through targetAppendBuildResource. The visitor prunes folders that are excluded from
 * the source entries or lie under a folder named after a configuration. It keeps a file that is
 * inside the source entries when either its info is not folder-level, or the folder's tools build
 * its extension and the file is not under a configuration folder.
 */
package org.ixvanix.tizenunittest.gtest.builder;

import java.util.ArrayList;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectResource {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public ProjectResource(IProject project) {
		this.project = project;
		IManagedBuildInfo buildInfo = ManagedBuildManager
				.getBuildInfo(project);
		IConfiguration config = buildInfo.getDefaultConfiguration();
		// The entries are read once, so later changes to the source entries are not seen by
		// isTargetSource.
		targetSrcEntries = config.getSourceEntries();
		
	}
	
	/**
	 * True unless the project-relative path is excluded by the cached source entries.
	 */
	protected boolean isTargetSource(IPath p) {
		return !CDataUtil.isExcluded(p, targetSrcEntries);
	}

	/**
	 * The list is created lazily and dropped at each getTargetBuildResources, which returns null
	 * when nothing was added.
	 */
	protected void targetAppendBuildResource(IResource res) {
		if (targetBuildResources == null) {
			targetBuildResources = new ArrayList<IResource>();
		}
		targetBuildResources.add(res);
	}
	
	/**
	 * Tests each configuration name as a leading path prefix. For example, "Debug" matches
	 * Debug/src/main.o but not src/Debug/x.o.
	 */
	public boolean isGeneratedResource(IResource res) {
		IPath path = res.getProjectRelativePath();
		String[] configNames = ManagedBuildManager.getBuildInfo(project)
				.getConfigurationNames();

		for (String name : configNames) {
			IPath configPath = new Path(name);
			if (configPath.isPrefixOf(path)) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * Applies the same prefix test as isGeneratedResource; the visitor uses this one for files and
	 * the other for folders.
	 */
	public boolean isTargetGeneratedResource(IResource res) {
		IPath path = res.getProjectRelativePath();
		String[] configNames = ManagedBuildManager.getBuildInfo(project)
				.getConfigurationNames();
		
		for (String name : configNames) {
			IPath configPath = new Path(name);
			if (configPath.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}

	
	
	protected class TargetResourceProxyVisitor implements IResourceProxyVisitor {
		private final IConfiguration config;

		public TargetResourceProxyVisitor(IManagedBuildInfo buildinfo) {
			this.config = buildinfo.getDefaultConfiguration();
		}
		
		public TargetResourceProxyVisitor(IConfiguration configuration) {
			this.config = configuration;
		}

		/**
		 * The return value controls descent. Files return false since they have no children.
		 * Excluded or generated folders return false to prune their whole subtree. The project and
		 * other containers return true.
		 */
		public boolean visit(IResourceProxy proxy) throws CoreException {
			IResource res = proxy.requestResource();
			boolean isTargetSource = isTargetSource(res
					.getProjectRelativePath());

			if (proxy.getType() == IResource.FILE) {
				IResourceInfo ri = this.config.getResourceInfo(
						res.getProjectRelativePath(), false);
				if (isTargetSource) {
					boolean isBuild = false;
					// With folder-level info the file counts only if that folder's tools build its
					// extension and the file is not under a configuration folder. Any other info,
					// including null, counts the file directly.
					if (ri instanceof IFolderInfo) {
						String ext = res.getFileExtension();
						if (((IFolderInfo) ri).buildsFileType(ext)) {
							isBuild = true;
						} 
						if (isBuild) {
							if(isTargetGeneratedResource(res)) {
								isBuild = false;
							}
						}
					} else {
						isBuild = true;
					}
					if (isBuild) {
						targetAppendBuildResource(res);
					}
				}

				return false;
			} else if (proxy.getType() == IResource.FOLDER) {
				if (!isTargetSource
						|| isGeneratedResource(res)) {
					return false;
				}
				return true;
			}

			return true;
		}
	}

	public ArrayList<IResource> getTargetBuildResources() {
		IConfiguration defaultBuildinfo = ManagedBuildManager.getBuildInfo(
				project).getDefaultConfiguration();
		// Reset so a previous walk's files are not returned again. The result stays null when
		// nothing is appended.
		targetBuildResources = null;
		TargetResourceProxyVisitor bv = new TargetResourceProxyVisitor(
				defaultBuildinfo);
		try {
			project.accept(bv, IContainer.NONE);
		} catch (CoreException e) {
			// Whatever was gathered before the failure is still returned.
			logger.error("Failed to get a target configuration", e);
		}
		return targetBuildResources;
	}
	
	

	/**
	 * Source entries of the default configuration, taken at construction.
	 */
	private ICSourceEntry[] targetSrcEntries;
	private ArrayList<IResource> targetBuildResources;
	IProject project;
}
