package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.Tool;

/**
 * Stand-in for CDT managed build (not served by any registry): gives the macro context of a
 * FileContextData, whatever the context type.
 */
public class BuildMacroProvider {
	public IMacroContextInfo getMacroContextInfo(int contextType, Object contextData) {
		FileContextData data = (FileContextData) contextData;
		Tool tool = data.tool != null ? data.tool : ((Tool.Option) data.option).getTool();
		return tool::getConfiguration;
	}
}
