package org.ixvanix.nativecore.build.makefile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.Configuration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.core.Tool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.ixvanix.nativecommon.build.CommonConfigurationManager;

/**
 * Stand-in for the SDK (not served by any registry): writes build.ninja in the build folder of the
 * default configuration. Each C or C++ source is compiled with the include paths of the "C
 * Compiler" or "C++ Compiler"; the objects are linked by the "C++ Linker" with its libraries,
 * library paths and other objects into an executable named after the project. The coverage
 * option goes to both.
 */
public class NativeCoreNinjaFileGenerator implements IManagedBuilderMakefileGenerator {
	private IProject project;
	private Configuration configuration;

	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		this.project = project;
		this.configuration = (Configuration) info.getDefaultConfiguration();
	}

	public IPath getTopBuildDir() {
		return configuration.getBuildDir();
	}

	public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException {
		return regenerateMakefiles();
	}

	public MultiStatus regenerateMakefiles() throws CoreException {
		String coverage = configuration.get("coverage", ""); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder ninja = new StringBuilder("rule cc\n  command = gcc $flags -c $in -o $out\n" //$NON-NLS-1$
				+ "rule cxx\n  command = g++ $flags -c $in -o $out\n" //$NON-NLS-1$
				+ "rule link\n  command = g++ $in -o $out $flags\n"); //$NON-NLS-1$
		List<String> objects = new ArrayList<String>();
		for (IFile source : configuration.getBuildSources()) {
			boolean c = "c".equals(source.getFileExtension()); //$NON-NLS-1$
			String object = escape(configuration.getObjectFile(source).toString());
			objects.add(object);
			Tool compiler = configuration.getTool(c ? "C Compiler" : "C++ Compiler"); //$NON-NLS-1$ //$NON-NLS-2$
			ninja.append("build ").append(object).append(c ? ": cc " : ": cxx ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(escape(source.getLocation().toString())).append("\n  flags = ") //$NON-NLS-1$
					.append(flags(compiler, "include.paths", "-I")).append(coverage).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Tool linker = configuration.getTool(CommonConfigurationManager.LINKER);
		ninja.append("build ").append(escape(getTopBuildDir().append(project.getName()).toString())).append(": link ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(String.join(" ", objects)).append("\n  flags = ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(flags(linker, CommonConfigurationManager.OTHER_OBJECTS, "")) //$NON-NLS-1$
				.append(flags(linker, CommonConfigurationManager.LIBRARY_PATHS, "-L")) //$NON-NLS-1$
				.append(flags(linker, CommonConfigurationManager.LIBRARIES, "-l")).append(coverage).append('\n'); //$NON-NLS-1$
		try {
			File dir = getTopBuildDir().toFile();
			dir.mkdirs();
			Files.writeString(new File(dir, "build.ninja").toPath(), ninja); //$NON-NLS-1$
		} catch (IOException e) {
			return new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), IStatus.ERROR,
					new Status[0], e.getMessage(), e);
		}
		return new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), IStatus.OK, "", null); //$NON-NLS-1$
	}

	/** The resolved values of the tool's options whose id ends with the suffix, each after the prefix. */
	private static String flags(Tool tool, String suffix, String prefix) {
		StringBuilder flags = new StringBuilder();
		for (String id : tool.getOptionIds(suffix)) {
			for (String value : tool.getResolvedValues(id)) {
				flags.append(prefix).append(value.replace("$", "$$")).append(' '); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return flags.toString();
	}

	private static String escape(String path) {
		return path.replace("$", "$$").replace(" ", "$ ").replace(":", "$:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
