package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.ixvanix.tizenunittest.example.ExampleImport;

/** The example projects in the test workspace, and waiting for the workbench. */
public class Example {

	/** A fresh copy of the example project, with auto-build off. */
	public static IProject open(String name) throws Exception {
		// Auto-build off, so projects build only where a test calls build.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		return ExampleImport.open(name);
	}

	/** Waits until the project's files are indexed (the C model reads the index), running the display meanwhile. */
	public static void index(IProject project) {
		ICProject cproject = CoreModel.getDefault().create(project);
		spin(() -> {
			try {
				// Both the project's content and the whole indexer must be settled.
				return CCorePlugin.getIndexManager().isProjectContentSynced(cproject) && CCorePlugin.getIndexManager().isIndexerIdle();
			} catch (CoreException e) {
				// BooleanSupplier cannot throw checked exceptions.
				throw new IllegalStateException(e);
			}
		}, 60);
	}

	/** Runs the display until the condition holds; fails after the seconds. */
	public static void spin(BooleanSupplier condition, int seconds) {
		Display display = Display.getCurrent();
		// Long arithmetic: 60 seconds give 60000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// With no events pending, this timer wakes sleep within 20 ms, so a condition
				// changed by other threads is still re-checked.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	public static String read(IProject project, String path) throws IOException {
		return Files.readString(project.getLocation().toFile().toPath().resolve(path));
	}
}
