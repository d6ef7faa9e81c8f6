package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;

/**
 * Stand-in for CDT managed build (not served by any registry): a build environment variable.
 */
public interface IBuildEnvironmentVariable extends IEnvironmentVariable {
}
