/*
 * Reads a list-valued option from a managed-build tool and expands build macros in its entries.
 * parseOptionValue scans the configuration's tools for one whose name equals toolId and looks the
 * option up by its superclass id. It then resolves the option's string list through a buildfile
 * macro substitutor bound to the option's context. The result is an empty array when no tool
 * matches or the option is missing. On a resolution error the loop moves on to any later tool with
 * the same name, and returns empty if none succeeds.
 */
package org.ixvanix.tizenunittest.gtest;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildfileMacroSubstitutor;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.internal.macros.IMacroContextInfo;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;

public class Utils {
	public static String[] parseOptionValue(IConfiguration refConfig,
			String toolId, String optionId) {
		for (ITool tool : refConfig.getTools()) {
			// Matches the tool's display name, not its id, so the first tool with that name is the
			// one checked.
			if (toolId.equals(tool.getName())) {
				IOption option = tool.getOptionBySuperClassId(optionId);
				// A missing option ends the search at once, even if later tools share the name.
				if (option == null) {
					return new String[0];
				}

				// Created with no context; the context is attached just below, before resolving.
				BuildfileMacroSubstitutor substitutor = new BuildfileMacroSubstitutor(
						null, "", " ");

				BuildMacroProvider macroProvider = (BuildMacroProvider) ManagedBuildManager
						.getBuildMacroProvider();
				IMacroContextInfo info = macroProvider.getMacroContextInfo(1,
						new FileContextData(null, null, option, null));
				try {
					substitutor.setMacroContextInfo(info);
					return CdtVariableResolver.resolveStringListValues(
							option.getBasicStringListValue(), substitutor, true);
				} catch (CdtVariableException e) {
				} catch (BuildException e) {
				}
			}
		}
		// Reached when no tool matched, or when every matching tool failed to resolve.
		return new String[0];
	}

}
