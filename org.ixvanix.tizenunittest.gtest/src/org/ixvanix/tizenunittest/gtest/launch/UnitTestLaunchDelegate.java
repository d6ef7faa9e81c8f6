package org.ixvanix.tizenunittest.gtest.launch;

import java.io.IOException;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.ixvanix.common.connection.ConnectionPlugin;
import org.ixvanix.sdblib.IDevice;
import org.ixvanix.tizenunittest.gtest.ConsoleLinkHandler;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.ShowViews;
import org.ixvanix.tizenunittest.gtest.gtest.GTestConsoleEventParser;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXEventHandler;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckActionXML;

/**
 * Runs a unit-test binary on the current device, in run and debug mode alike, with the gtest
 * options the explorer keeps on the configuration and an XML report next to the binary. Its output
 * goes to a console that the gtest parser reads; the report is pulled to the chosen XML report
 * file, or to a temporary file in the project.
 */
public class UnitTestLaunchDelegate implements ILaunchConfigurationDelegate {
	/** the attribute CDT keeps a launch's project name under */
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	/** the attribute CDT keeps a launch's program (project-relative) under */
	public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	/** the attributes whose values are appended to the command line */
	static final String[] OPTION_ATTRS = { "org.ixvanix.tizenunittest.gtest.launch.RUN_DISABLE_ATTR", //$NON-NLS-1$
			"org.ixvanix.tizenunittest.gtest.launch.SHUFLE_TEST_ATTR", //$NON-NLS-1$
			"org.ixvanix.tizenunittest.gtest.launch.ELAPSED_TIME_ATTR", //$NON-NLS-1$
			"org.ixvanix.tizenunittest.gtest.launch.TX_OPTIONS_ATTR" }; //$NON-NLS-1$

	/**
	 * The mode argument is never read, so debug launches run the same command as run launches.
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// getProject returns a handle even for a project that does not exist; nothing here checks
		// that it exists.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(CDebugUtils.getProjectName(configuration));
		// The local path of the binary is also the path put on the device command line below.
		IPath program = project.getFile(configuration.getAttribute(ATTR_PROGRAM_NAME, "")).getLocation(); //$NON-NLS-1$
		// The device writes its report next to the binary. For /w/p/Debug/t the report goes under
		// /w/p/Debug, followed by TEMP_RESULT_XML_PATH.
		String targetXMLPath = program.removeLastSegments(1).append(GlobalValues.TEMP_RESULT_XML_PATH).toString();
		String destXMLPath = configuration.getAttribute(GTestOptionCheckActionXML.XML_PATH_ATTR, ""); //$NON-NLS-1$
		// With no report file chosen, the report is pulled into the project under the same
		// relative name.
		if (destXMLPath.isEmpty()) {
			destXMLPath = project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH).toString();
		}
		// The path is single-quoted so spaces survive the shell. Any space before the XML option
		// must come from GTEST_XMLOPTION itself.
		StringBuilder command = new StringBuilder("'").append(program).append("'") //$NON-NLS-1$ //$NON-NLS-2$
				.append(GlobalValues.GTEST_XMLOPTION).append(':').append(targetXMLPath);
		// Each value is appended as is, so each must carry its own leading space; an unset
		// attribute adds nothing.
		for (String attribute : OPTION_ATTRS) {
			command.append(configuration.getAttribute(attribute, "")); //$NON-NLS-1$
		}
		// The shell runs this after the binary exits, whatever its exit status.
		command.append("; echo Processing_results_to_update_UI"); //$NON-NLS-1$

		new ShowViews().schedule();
		IDevice device = ConnectionPlugin.getDefault().getCurrentDevice();
		IProcess process;
		try {
			// An IOException from the device is rethrown as a CoreException for the launch
			// framework.
			process = DebugPlugin.newProcess(launch, device.executeShellCommand(command.toString()), configuration.getName());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, GlobalValues.PLUGINID, e.getMessage(), e));
		}
		GTestConsoleEventParser parser = GTestConsoleEventParser.getInstance(project, configuration);
		parser.setDevice(device);
		parser.setXMLPath(targetXMLPath, destXMLPath);
		// The cast relies on the debug UI's console for a process being a TextConsole.
		TextConsole console = (TextConsole) waitForConsole(process);
		// Failure locations are project-relative; the link handler resolves them against the folder
		// of this path, the temporary report in the project.
		parser.setHandlers(new ConsoleLinkHandler(project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH), console),
				new TXEventHandler(new TestSession(launch)));
		// The parser is attached last, after device, paths and handlers are set, so no match
		// reaches a half-configured parser.
		console.addPatternMatchListener(parser);
	}

	/** The console the debug UI opens for the process; it reads the whole output once attached. */
	private static IConsole waitForConsole(IProcess process) throws CoreException {
		// Tries up to 200 times, 50 ms apart, which is about 10 seconds, before giving up.
		for (int i = 0; i < 200; i++) {
			IConsole console = DebugUITools.getConsole(process);
			if (console != null) {
				return console;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and falls through to the error below.
				break;
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, GlobalValues.PLUGINID, "No console for " + process.getLabel())); //$NON-NLS-1$
	}
}
