package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Stand-in for CDT managed build (not served by any registry). Changes to a project's CDT
 * description (source entries, contributed environment) are made on one writable copy per project,
 * which saveBuildInfo applies together with the build settings; macros resolve against that copy
 * while it is open.
 */
public class ManagedBuildManager {
	private static final Map<IProject, ICProjectDescription> descriptions = new HashMap<IProject, ICProjectDescription>();

	/** Null for a project without build settings. */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		BuildInfo info = new BuildInfo(project);
		return info.getConfigurationNames().length == 0 ? null : info;
	}

	/** The builders declared by the build definitions. */
	public static IBuilder[] getRealBuilders() {
		return Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				ManagedBuilderCorePlugin.getUniqueIdentifier() + ".buildDefinitions")) //$NON-NLS-1$
				.filter(e -> "builder".equals(e.getName())).map(Builder::new).toArray(IBuilder[]::new); //$NON-NLS-1$
	}

	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix != null ? suffix : Integer.toString(new Random().nextInt(Integer.MAX_VALUE))); //$NON-NLS-1$
	}

	public static boolean saveBuildInfo(IProject project, boolean force) {
		ICProjectDescription description;
		synchronized (descriptions) {
			description = descriptions.remove(project);
		}
		try {
			new BuildInfo(project).save();
			if (description != null) {
				CoreModel.getDefault().setProjectDescription(project, description);
			}
			return true;
		} catch (BackingStoreException | CoreException e) {
			return false;
		}
	}

	public static BuildMacroProvider getBuildMacroProvider() {
		return new BuildMacroProvider();
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration configuration) {
		IProject project = ((Configuration) configuration).getProject();
		synchronized (descriptions) {
			ICProjectDescription description = descriptions.get(project);
			if (description == null) {
				description = CoreModel.getDefault().getProjectDescription(project, true);
				if (description == null) {
					return null;
				}
				descriptions.put(project, description);
			}
			return description.getConfigurationByName(configuration.getName());
		}
	}

	/** The writable copy while one is open, else the description as saved; opens no copy. */
	public static ICConfigurationDescription getResolvingDescription(IConfiguration configuration) {
		IProject project = ((Configuration) configuration).getProject();
		ICProjectDescription description;
		synchronized (descriptions) {
			description = descriptions.get(project);
		}
		if (description == null) {
			description = CoreModel.getDefault().getProjectDescription(project, false);
		}
		return description == null ? null : description.getConfigurationByName(configuration.getName());
	}
}
