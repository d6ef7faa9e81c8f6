package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for CDT make (not served by any registry): the base of make project natures. This
 * stand-in has no make builder, so there is nothing to add to or remove from the build spec.
 */
public abstract class MakeProjectNature implements IProjectNature {
	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}
}
