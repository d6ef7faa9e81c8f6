package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.Tool;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for CDT managed build (not served by any registry): the option or tool a file-level
 * macro context belongs to.
 */
public class FileContextData {
	final IOption option;
	final Tool tool;

	/**
	 * File locations are ignored here, unlike CDT.
	 */
	public FileContextData(IPath inputFileLocation, IPath outputFileLocation, IOption option, Tool tool) {
		this.option = option;
		this.tool = tool;
	}
}
