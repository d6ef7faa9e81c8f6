/*
 * Runs the unit test launch from start to end on the imported example projects and checks the
 * explorer tree, the session counts, the console links and the XML report. A one-time setup
 * imports and builds both projects, waits for indexing, and registers a log listener and a session
 * listener that fill the static lists shared by all tests. Each test starts a run through
 * session(), which notes how many sessions had finished, clears logged errors, starts the run and
 * spins the display until a new session has ended and the job that reported it is no longer
 * running.
 */
package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.ixvanix.common.connection.ConnectionPlugin;
import org.ixvanix.tizenunittest.gtest.ConsoleLinkHandler;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestConstant;
import org.ixvanix.tizenunittest.gtest.event.TestEventHandler;
import org.ixvanix.tizenunittest.gtest.gtest.GTestConsoleEventParser;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXEventHandler;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.launch.UnitTestLaunchDelegate;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.model.listener.ISessionListener;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.CheckFailedAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckActionXML;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class LaunchTest {
	/**
	 * Finished sessions in the order the model's listener reported them; this list is never
	 * cleared, so session() finds its own session by the size it saw before starting.
	 */
	static final List<TestSession> finished = new CopyOnWriteArrayList<>();
	/** the match jobs that told the sessions' ends */
	static final List<Job> jobs = new CopyOnWriteArrayList<>();
	/** the errors logged meanwhile */
	static final List<IStatus> errors = new CopyOnWriteArrayList<>();
	/**
	 * The CalcTest project, set once in build and used by every test for paths and configurations.
	 */
	static IProject project;
	/**
	 * The plugin's launch configuration type, looked up by its id in build; config() and the tests
	 * create their configurations from it.
	 */
	static ILaunchConfigurationType type;

	@BeforeAll
	static void build() throws Exception {
		// Both projects are fresh copies with auto-build off (see Example.open), so nothing is
		// built until the explicit full builds below, where Calc is built before CalcTest.
		IProject calc = Example.open("Calc");
		project = Example.open("CalcTest");
		// Indexing is awaited before the builds and again after them, so the tests start only once
		// any indexing set off by the builds has finished.
		Example.index(project);
		calc.build(IncrementalProjectBuilder.FULL_BUILD, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		Example.index(project);
		type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(UnitTestConstant.LAUNCH_CONFIG_TYPE_ID);
		// Only ERROR statuses are kept; session() clears the list before each run and expects it
		// to be empty afterwards, so an error logged while a session runs fails that test.
		Platform.addLogListener((status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		});
		// Registered once for the whole class and never removed, so it records the sessions of
		// every test in turn.
		UnitTestPlugin.getModel().addListener(new ISessionListener() {
			public void sessionStarted(TestSession session) { }
			public void sessionFinished(TestSession session) {
				// The job is stored before the session, so once finished has more than n entries,
				// jobs.get(n) exists when session() reads it.
				jobs.add(Job.getJobManager().currentJob());
				finished.add(session);
			}
		});
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * A new, unsaved configuration naming the project and the program path Debug/<project>. For
	 * example, config("crafted", "CalcTest") points at Debug/CalcTest. Callers call doSave when a
	 * launch needs it.
	 */
	static ILaunchConfigurationWorkingCopy config(String name, String projectName) throws Exception {
		ILaunchConfigurationWorkingCopy config = type.newInstance(null, name);
		config.setAttribute(UnitTestLaunchDelegate.ATTR_PROJECT_NAME, projectName);
		config.setAttribute(UnitTestLaunchDelegate.ATTR_PROGRAM_NAME, "Debug/" + projectName);
		return config;
	}

	/** Waits for the next session to finish after the runnable, its listeners all told and no error logged. */
	static TestSession session(Runnable start) {
		// n is the index in both finished and jobs of the session this call waits for.
		int n = finished.size();
		errors.clear();
		start.run();
		// Waits up to 60 seconds; Example.spin fails with "timed out" after that.
		Example.spin(() -> finished.size() > n && jobs.get(n).getState() != Job.RUNNING, 60);
		// Comparing against an empty list prints the logged statuses when the check fails.
		assertEquals(List.of(), errors);
		return finished.get(n);
	}

	/** Activates the link and tells where the editor stands: "path:line". */
	static String open(IHyperlink link) {
		link.linkActivated();
		ITextEditor editor = (ITextEditor) page().getActiveEditor();
		// The selection's start line is zero-based, hence the +1 to match the line numbers gtest
		// prints.
		int line = ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine() + 1;
		String at = ((IFileEditorInput) editor.getEditorInput()).getFile().getProjectRelativePath() + ":" + line;
		// Editors are closed without saving, so the next link opens a new active editor and
		// getActiveEditor returns that one.
		page().closeAllEditors(false);
		return at;
	}

	/** Each hyperlink of the console, as "path:line" of where it leads, checked against its line. */
	static List<String> links(TextConsole console) throws Exception {
		List<String> targets = new ArrayList<>();
		for (IHyperlink link : console.getHyperlinks()) {
			IRegion r = console.getRegion(link);
			String target = open(link);
			// Each link's region must cover the whole text "<project location>/<target>: Failure".
			// For example, target src/calc_test.cpp:14 must span ".../src/calc_test.cpp:14:
			// Failure".
			assertEquals(project.getLocation() + "/" + target + ": Failure", console.getDocument().get(r.getOffset(), r.getLength()));
			targets.add(target);
		}
		return targets;
	}

	/** Whether the process still holds the file open. */
	static boolean held(IPath file) throws Exception {
		// Reads the target of each descriptor under /proc/self/fd, so this works only on Linux;
		// any target that starts with the path counts as held.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(file.toString())) {
					return true;
				}
			} catch (NoSuchFileException e) {
				// the listing's own handle, closed since
			}
		}
		return false;
	}

	static TXTestCase testCase(TXView view, String suite, String test) {
		// The suite is looked up by name under the root, then the case by name under that suite.
		TXTestNode s = view.getTXTestRoot().getChildNode(view.getTXTestRoot().getChildNodeIndex(suite));
		return (TXTestCase) s.getChildNode(s.getChildNodeIndex(test));
	}

	@Test
	public void launchShowsViewsAndResultsAndLinksFailureLines() throws Exception {
		// The views are hidden first, so the launch itself has to show them again.
		for (String id : new String[] { UnitTestConstant.EXPLORER_VIEW_ID, UnitTestConstant.RESULT_VIEW_ID }) {
			if (page().findView(id) != null) {
				page().hideView(page().findView(id));
			}
		}
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, "CalcTest");
		ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(type, ILaunchManager.RUN_MODE);
		group.createTabs(null, ILaunchManager.RUN_MODE);
		ILaunchConfigurationTab main = group.getTabs()[0];
		Shell shell = new Shell();
		main.createControl(shell);
		main.initializeFrom(wc);
		// The main tab is filled in through its widgets: every combo selects CalcTest and every
		// text field gets Debug/CalcTest, before performApply copies them into the working copy.
		TestExplorerTest.all(main.getControl(), Combo.class).forEach(c -> c.select(c.indexOf("CalcTest")));
		TestExplorerTest.all(main.getControl(), Text.class).forEach(c -> c.setText("Debug/CalcTest"));
		main.performApply(wc);
		shell.dispose();
		ILaunchConfiguration config = wc.doSave();
		TestSession session = session(() -> DebugUITools.launch(config, ILaunchManager.RUN_MODE));
		assertNotNull(page().findView(UnitTestConstant.RESULT_VIEW_ID));
		TXView view = (TXView) page().findView(UnitTestConstant.EXPLORER_VIEW_ID);
		assertEquals("CalcFixture(AddToBase:success):success CalcTest(Add:success DISABLED_Divide:disabled WrongSum:failed):failed"
				+ " Ints/TypedPCalc/*(Commutes:success):success Small/ParamCalc(AddZero/*:success):success TypedCalc/*(Divide:success):success",
				TestExplorerTest.tree(view.getTXTestRoot()));
		// Counts come from the session that finished; only WrongSum fails, which matches the
		// failed CalcTest suite in the tree above.
		assertEquals("9 runs, 1 failures", session.runs + " runs, " + session.failures + " failures");
		assertEquals("CalcTest", view.getContentDescription());
		assertEquals(config, view.getRerunLastTestActionTX().getLaunchConfig());
		// The temporary result XML that the run writes inside the project is gone after the
		// session.
		assertFalse(project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH).toFile().exists());
		assertEquals(List.of("src/calc_test.cpp:14"), links((TextConsole) DebugUITools.getConsole(session.getLaunch().getProcesses()[0])));
	}

	@Test
	public void runCheckedRerunsOnlyCheckedTestsAndKeepsXmlReport() throws Exception {
		// A report path outside the project; the test checks below that this file is kept while
		// the temporary one is removed.
		Path report = Files.createTempDirectory("report").resolve("report.xml");
		ILaunchConfigurationWorkingCopy wc = config("CalcTest xml", "CalcTest");
		wc.setAttribute(GTestOptionCheckActionXML.XML_PATH_ATTR, report.toString());
		ILaunchConfiguration config = wc.doSave();
		session(() -> DebugUITools.launch(config, ILaunchManager.RUN_MODE));
		TXView view = TXView.getTXViewPart();
		// Runs the first CheckFailedAction among the toolbar's action items; after the first run
		// it checks WrongSum, the only failure.
		Arrays.stream(view.getViewSite().getActionBars().getToolBarManager().getItems())
				.map(i -> i instanceof ActionContributionItem ? ((ActionContributionItem) i).getAction() : null)
				.filter(a -> a instanceof CheckFailedAction).findFirst().get().run();
		// Picks the first tree in the view's shell that has check boxes.
		Tree tree = TestExplorerTest.all(view.getSite().getShell(), Tree.class).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).findFirst().get();
		TreeItem typed = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("TypedCalc/*")).findFirst().get();
		typed.setChecked(true);
		// setChecked raises no event by itself, so the Selection event with detail CHECK, as SWT
		// sends it for a click on the box, is sent by hand for the explorer to react to.
		Event click = new Event();
		click.item = typed;
		click.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, click);
		assertTrue(view.getRerunLastTestActionTX().isEnabled());
		session(() -> view.getRerunLastTestActionTX().run());
		assertEquals("CalcFixture(AddToBase:notrun):notrun CalcTest(Add:notrun DISABLED_Divide:disabled WrongSum:failed):failed"
				+ " Ints/TypedPCalc/*(Commutes:notrun):notrun Small/ParamCalc(AddZero/*:notrun):notrun TypedCalc/*(Divide:success):success",
				TestExplorerTest.tree(view.getTXTestRoot()));
		String xml = Files.readString(report);
		// The kept report must hold the rerun cases, WrongSum and an instance of TypedCalc, and
		// must not hold the unchecked Add.
		assertTrue(xml.contains("\"WrongSum\"") && xml.contains("\"TypedCalc/1\"") && !xml.contains("\"Add\""), xml);
		assertFalse(project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH).toFile().exists());
	}

	@Test
	public void runCheckedWithoutLaunchRunsConfigurationChosenInDialog() throws Exception {
		// Every configuration of this type is deleted, so the dialog can list only the two saved
		// below.
		for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type)) {
			c.delete();
		}
		// A configuration for Calc is saved as well; the check below expects the dialog to list
		// only the one for CalcTest, the project the explorer scanned.
		config("Calc", "Calc").doSave();
		ILaunchConfiguration config = config("CalcTest dialog", "CalcTest").doSave();
		// Hiding and reshowing the view gives an explorer that has seen no launch, so rerunning
		// has to ask for a configuration.
		if (page().findView(UnitTestConstant.EXPLORER_VIEW_ID) != null) {
			page().hideView(page().findView(UnitTestConstant.EXPLORER_VIEW_ID));
		}
		TXView view = (TXView) page().showView(UnitTestConstant.EXPLORER_VIEW_ID);
		view.initializeTX("CalcTest");
		List<String> listed = new ArrayList<>();
		// Queued before the rerun, so it runs in the dialog's modal event loop once the dialog is
		// open.
		Display.getCurrent().asyncExec(() -> {
			Shell dialog = Arrays.stream(Display.getCurrent().getShells()).filter(s -> s.getText().equals("Run Checked Tests")).findFirst().get();
			Table table = TestExplorerTest.all(dialog, Table.class).get(0);
			Arrays.stream(table.getItems()).forEach(i -> listed.add(i.getText()));
			table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getText().equals("CalcTest dialog")).findFirst().get());
			table.notifyListeners(SWT.Selection, new Event());
			// Every radio button is deselected except "Debug", which is the choice the launch mode
			// check below expects.
			TestExplorerTest.all(dialog, Button.class)
					.forEach(b -> b.setSelection((b.getStyle() & SWT.RADIO) != 0 && b.getText().equals("Debug")));
			TestExplorerTest.all(dialog, Button.class).stream().filter(c -> (c.getStyle() & SWT.PUSH) != 0 && c.getText().equals("Run"))
					.findFirst().get().notifyListeners(SWT.MouseDown, new Event());
		});
		TestSession session = session(() -> view.getRerunLastTestActionTX().run());
		assertEquals(List.of("CalcTest dialog"), listed);
		assertEquals(config, session.getLaunch().getLaunchConfiguration());
		// The mode chosen in the dialog decides the launch mode: Debug here, not the run mode the
		// other tests use.
		assertEquals(ILaunchManager.DEBUG_MODE, session.getLaunch().getLaunchMode());
		assertTrue(TestExplorerTest.tree(view.getTXTestRoot()).contains("WrongSum:failed"));
	}

	@Test
	public void parserTakesResultsFromCraftedReport() throws Exception {
		TXView view = (TXView) page().showView(UnitTestConstant.EXPLORER_VIEW_ID);
		// The absolute path of the test source, built the way gtest prints failure locations, so
		// console lines and report entries point into the project.
		String src = project.getLocation() + "/src/calc_test.cpp";
		// Add fails outside the project, WrongSum twice inside it, DISABLED_Divide times out, Late is not listed, AddToBase fails, then ends abnormally
		Path xml = Files.createTempFile("crafted", ".xml");
		Files.writeString(xml, "<testsuites><testsuite name=\"CalcTest\">"
				+ "<testcase name=\"Add\" status=\"run\"><failure><![CDATA[/usr/include/gtest/gtest.h:1500\nthrown]]></failure></testcase>"
				+ "<testcase name=\"WrongSum\" status=\"run\"><failure><![CDATA[" + src + ":14\nfirst]]></failure>"
				+ "<failure><![CDATA[" + src + ":9\nsecond]]></failure></testcase>"
				+ "<testcase name=\"DISABLED_Divide\" status=\"run\"><failure><![CDATA[Test time out]]></failure></testcase>"
				+ "<testcase name=\"Late\" status=\"run\"><failure><![CDATA[unknown file\nthrown]]></failure></testcase></testsuite>"
				+ "<testsuite name=\"CalcFixture\"><testcase name=\"AddToBase\" status=\"run\"><failure><![CDATA[" + src + ":29\nbefore]]></failure>"
				+ "<failure><![CDATA[Abnormal termination: signal 11]]></failure></testcase></testsuite>"
				// a parameterized test fails where no file is named, a typed one ends abnormally, the last suite runs nothing
				+ "<testsuite name=\"Small/ParamCalc\"><testcase name=\"AddZero/0\" status=\"run\"><failure><![CDATA[unknown file\nthrown]]></failure></testcase></testsuite>"
				+ "<testsuite name=\"TypedCalc/0\"><testcase name=\"Divide\" status=\"run\"><failure><![CDATA[Abnormal termination: signal 6]]></failure></testcase></testsuite>"
				+ "<testsuite name=\"TypedCalc/1\"><testcase name=\"Divide\" status=\"notrun\"/></testsuite></testsuites>");
		// Left unsaved; the parser and the throwaway session only need it as an object.
		ILaunchConfigurationWorkingCopy config = config("crafted", "CalcTest");
		MessageConsole console = new MessageConsole("crafted", null);
		List<String> failures = new ArrayList<>(), suites = new ArrayList<>();
		GTestConsoleEventParser parser = GTestConsoleEventParser.getInstance(project, config);
		parser.setDevice(ConnectionPlugin.getDefault().getCurrentDevice());
		// The crafted report is read from xml; the second argument is the project's temporary
		// result path, which must be closed afterwards (checked with held below).
		parser.setXMLPath(xml.toString(), project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH).toString());
		// Three handlers: console links, explorer updates through a throwaway session, and a
		// recorder that stores each failure as "suite.test at" and each suite's start and end as
		// +name and -name.
		parser.setHandlers(new ConsoleLinkHandler(project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH), console),
				new TXEventHandler(new TestSession(new Launch(config, ILaunchManager.RUN_MODE, null))), new TestEventHandler() {
					public void handleFailure(String suite, String test, String message, String at) { failures.add(suite + "." + test + " " + at); }
					public void handleError(String test, String reason) { }
					public void handleSuccess(String suite, String test) { }
					public void handleSessionStart() { }
					public void handleSessionEnd() { }
					public void handleSuiteBeginning(String suite, int count) { suites.add("+" + suite); }
					public void handleSuiteEnding(String suite) { suites.add("-" + suite); }
					public void handleTestStart(String test) { }
				});
		// As a pattern match listener, the parser receives the lines printed below as the console
		// matches them.
		console.addPatternMatchListener(parser);
		session(() -> {
			MessageConsoleStream out = console.newMessageStream();
			out.println("[==========] Running 4 tests from 2 test suites.");
			out.println(src + ":14: Failure");
			out.println(src + ":9: Failure");
			out.println(src + ":29: Failure");
			// The run ends on this marker line; session() waits for a session to finish after it.
			out.println("Processing_results_to_update_UI");
		});
		assertEquals("CalcFixture(AddToBase:abnormal):abnormal CalcTest(Add:failed DISABLED_Divide:abnormal WrongSum:failed):abnormal"
				+ " Ints/TypedPCalc/*(Commutes:notrun):notrun Small/ParamCalc(AddZero/*:failed):failed TypedCalc/*(Divide:abnormal):abnormal",
				TestExplorerTest.tree(view.getTXTestRoot()));
		assertEquals("Abnormal termination: signal 11", testCase(view, "CalcFixture", "AddToBase").getReason());
		assertEquals("Test time out", testCase(view, "CalcTest", "DISABLED_Divide").getReason());
		assertEquals(List.of("CalcTest.Add /src/calc_test.cpp:7", "CalcTest.WrongSum src/calc_test.cpp:14", "CalcTest.Late null:null",
				"Small/ParamCalc.AddZero/0 /src/calc_test.cpp:35"), failures);
		// Suite start and end come in pairs in report order, including TypedCalc/1, where nothing
		// ran.
		assertEquals(List.of("+CalcTest", "-CalcTest", "+CalcFixture", "-CalcFixture", "+Small/ParamCalc", "-Small/ParamCalc", "+TypedCalc/0",
				"-TypedCalc/0", "+TypedCalc/1", "-TypedCalc/1"), suites);
		assertFalse(held(project.getLocation().append(GlobalValues.TEMP_RESULT_XML_PATH)), "the report is still open");
		// The links come from the console lines, in the order printed, and not from the report.
		assertEquals(List.of("src/calc_test.cpp:14", "src/calc_test.cpp:9", "src/calc_test.cpp:29"), links(console));
	}
}
