package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Stand-in for CDT managed build (not served by any registry): a builder element of the build
 * definitions, with attributes id, name and buildfileGenerator.
 */
public class Builder implements IBuilder {
	final IConfigurationElement element;

	Builder(IConfigurationElement element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getBaseId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public IManagedBuilderMakefileGenerator createGenerator() throws CoreException {
		return (IManagedBuilderMakefileGenerator) element.createExecutableExtension("buildfileGenerator"); //$NON-NLS-1$
	}
}
