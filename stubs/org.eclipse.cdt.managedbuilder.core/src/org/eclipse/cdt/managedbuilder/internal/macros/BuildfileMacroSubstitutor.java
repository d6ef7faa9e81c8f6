package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for CDT managed build (not served by any registry): resolves ${ProjName},
 * ${workspace_loc:/path} and the build environment of the configuration (the variables contributed
 * to CDT's build environment, then the process environment).
 */
public class BuildfileMacroSubstitutor implements IVariableSubstitutor {
	private final String inexistentMacroValue;
	private IMacroContextInfo info;

	public BuildfileMacroSubstitutor(IConfiguration configuration, String inexistentMacroValue, String listDelimiter) {
		this.inexistentMacroValue = inexistentMacroValue;
	}

	public void setMacroContextInfo(IMacroContextInfo info) throws CdtVariableException {
		this.info = info;
	}

	public String resolveToString(String macroName) throws CdtVariableException {
		Configuration configuration = info.getConfiguration();
		if ("ProjName".equals(macroName)) { //$NON-NLS-1$
			return configuration.getProject().getName();
		}
		if (macroName.startsWith("workspace_loc:")) { //$NON-NLS-1$
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			Path path = new Path(macroName.substring("workspace_loc:".length())); //$NON-NLS-1$
			IResource resource = root.findMember(path);
			return (resource != null ? resource.getLocation() : root.getLocation().append(path)).toString();
		}
		IEnvironmentVariable variable = CCorePlugin.getDefault().getBuildEnvironmentManager().getVariable(macroName,
				ManagedBuildManager.getResolvingDescription(configuration), true);
		return variable != null ? variable.getValue() : inexistentMacroValue;
	}

	public String[] resolveToStringList(String macroName) throws CdtVariableException {
		return new String[] { resolveToString(macroName) };
	}
}
