package org.ixvanix.tizenunittest.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Puts the example projects (a target project and its unit-test project, as the project wizards
 * of the full IDE leave them) into the workspace: application org.ixvanix.tizenunittest.example.import.
 */
public class ExampleImport implements IApplication {

	/** The example project of that name, copied afresh into the workspace and opened. */
	public static IProject open(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Deleting with its contents clears the old copy on disk, so the walk below copies
			// into an empty folder.
			project.delete(true, true, null);
		}
		Path from = new File(FileLocator.toFileURL(Platform.getBundle("org.ixvanix.tizenunittest.example") //$NON-NLS-1$
				.getEntry("projects/" + name)).getPath()).toPath(); //$NON-NLS-1$
		Path to = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(name);
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields each directory before its entries, so a directory is created
			// before the files copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The project is created only after its files are in place at the workspace location.
		project.create(null);
		project.open(null);
		return project;
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		for (String name : new String[] { "Calc", "CalcTest" }) { //$NON-NLS-1$ //$NON-NLS-2$
			// Unlike open, this leaves existing projects untouched, so edits made in the workspace
			// survive a rerun.
			if (!ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
				open(name);
			}
		}
		ResourcesPlugin.getWorkspace().save(true, null);
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
