/*
 * Drives the test explorer view on the example CalcTest project: building its tree from indexed
 * sources, showing status in labels and icons, spreading checks between suites and cases, running
 * toolbar and view-menu actions, and opening sources. Each test calls open() to get fresh project
 * copies and a new view, then works the widgets by sending the events SWT would send. LaunchTest
 * also uses the static helpers: tree() renders a subtree as sorted "name(children):status"
 * entries, and all() collects widgets of a class under a widget.
 */
package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestConstant;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXNodeStatus;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.CheckFailedAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.CheckTreeAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.RefreshAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.RerunLastTestActionTX;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.TreeControlAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckActionXML;
import org.junit.jupiter.api.Test;

public class TestExplorerTest {
	/**
	 * Prefix of the launch configuration attribute names that the view-menu options write, read
	 * back in viewMenuOptionsFollowLastLaunch.
	 */
	static final String ATTR = "org.ixvanix.tizenunittest.gtest.launch.";

	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	IProject project;
	TXView view;

	/**
	 * Children are rendered recursively, sorted as whole strings and joined with spaces, so the
	 * result does not depend on tree order. For example, suite CalcFixture with one notrun case
	 * gives "CalcFixture(AddToBase:notrun):notrun".
	 */
	static String tree(TXTestNode node) {
		return Arrays.stream(node.getElements()).map(e -> (TXTestNode) e)
				.map(e -> e.getName() + (e.getElements().length > 0 ? "(" + tree(e) + ")" : "") + ":" + e.getStatus())
				.sorted().collect(Collectors.joining(" "));
	}

	/**
	 * Each fragment only has to appear somewhere, so other suites may exist; on failure the
	 * message shows the whole tree.
	 */
	void assertTree(String... suites) {
		String names = tree(view.getTXTestRoot());
		Arrays.stream(suites).forEach(suite -> assertTrue(names.contains(suite), names));
	}

	/** The widgets of that type under w, tree items included. */
	static <T> List<T> all(Object w, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(w)) {
			found.add(type.cast(w));
		}
		// Tree items are not Composite children, so trees and items are walked through getItems;
		// any other widget ends the walk.
		Object[] children = w instanceof Tree ? ((Tree) w).getItems() : w instanceof TreeItem ? ((TreeItem) w).getItems()
				: w instanceof Composite ? ((Composite) w).getChildren() : new Object[0];
		Arrays.stream(children).forEach(c -> found.addAll(all(c, type)));
		return found;
	}

	/** A fresh explorer on fresh example projects; scans the project unless null. */
	void open(String scan) throws Exception {
		Example.open("Calc");
		project = Example.open("CalcTest");
		Example.index(project);
		IViewReference old = page.findViewReference(UnitTestConstant.EXPLORER_VIEW_ID);
		if (old != null) {
			page.hideView(old);
		}
		view = (TXView) page.showView(UnitTestConstant.EXPLORER_VIEW_ID);
		if (scan != null) {
			view.initializeTX(scan);
		}
	}

	/** The explorer's tree: the one holding its root. */
	Tree tree() {
		// The shell can hold several trees from other views; the explorer's tree is the one whose
		// data is the explorer's root.
		return all(view.getViewSite().getShell(), Tree.class).stream().filter(t -> t.getData() == view.getTXTestRoot()).findFirst().get();
	}

	TreeItem item(String name) {
		return all(tree(), TreeItem.class).stream().filter(i -> ((TXTestNode) i.getData()).getName().equals(name)).findFirst().get();
	}

	/**
	 * Sorted names of checked items, for example "Add AddToBase CalcFixture", so a check does not
	 * depend on item order.
	 */
	String checked() {
		return all(tree(), TreeItem.class).stream().filter(TreeItem::getChecked).map(i -> ((TXTestNode) i.getData()).getName())
				.sorted().collect(Collectors.joining(" "));
	}

	/** Sends what SWT sends on a click on the check box (detail CHECK) or a double-click (DefaultSelection). */
	void click(TreeItem item, int type, Boolean check) {
		Event event = new Event();
		event.item = item;
		// With check null only the event is sent, as for a double-click sent with
		// DefaultSelection.
		if (check != null) {
			item.setChecked(check);
			event.detail = SWT.CHECK;
		}
		tree().notifyListeners(type, event);
	}

	/** Posts a key press to the focused window: the key code held around the character. */
	static void key(Display display, int keyCode, char character) {
		// Four events: key code down, character down, character up, key code up. Passing keyCode 0
		// posts a plain character, and '\0' a plain key. display.post goes through the OS queue,
		// so the keys also reach native dialogs.
		for (int[] step : new int[][] { { SWT.KeyDown, keyCode, 0 }, { SWT.KeyDown, 0, character }, { SWT.KeyUp, 0, character },
				{ SWT.KeyUp, keyCode, 0 } }) {
			Event event = new Event();
			event.type = step[0];
			event.keyCode = step[1];
			event.character = (char) step[2];
			display.post(event);
		}
	}

	<T> T action(IContributionManager manager, Class<T> type, int index) {
		return Arrays.stream(manager.getItems()).filter(i -> i instanceof ActionContributionItem)
				.map(i -> ((ActionContributionItem) i).getAction()).filter(type::isInstance).map(type::cast).skip(index).findFirst().get();
	}

	@Test
	public void listsExampleTests() throws Exception {
		open("CalcTest");
		// The scan lists all suites; CalcTest shows disabled because of DISABLED_Divide, while its
		// other cases have not run.
		assertEquals("CalcFixture(AddToBase:notrun):notrun CalcTest(Add:notrun DISABLED_Divide:disabled WrongSum:notrun):disabled"
				+ " Ints/TypedPCalc/*(Commutes:notrun):notrun Small/ParamCalc(AddZero/*:notrun):notrun TypedCalc/*(Divide:notrun):notrun", tree(view.getTXTestRoot()));
	}

	@Test
	public void joinsInstantiationsOnEitherSideAndMarksDisabled() throws Exception {
		open(null);
		// Written after open(null), so the first scan below already sees this file; it puts
		// instantiations before and after the TEST_P lines and adds disabled suites.
		project.getFile("src/more.cpp").create(new ByteArrayInputStream(("#include <gtest/gtest.h>\n"
				+ "class Late : public ::testing::TestWithParam<int> {};\n"
				+ "INSTANTIATE_TEST_CASE_P(Before, Late, ::testing::Values(1));\n"
				+ "TEST_P(Late, Works) {}\n"
				+ "TEST_P(Late, DISABLED_Skip) {}\n"
				+ "INSTANTIATE_TEST_CASE_P(After, Late, ::testing::Values(2));\n"
				+ "class DISABLED_Off : public ::testing::TestWithParam<int> {};\n"
				+ "TEST_P(DISABLED_Off, One) {}\n"
				+ "INSTANTIATE_TEST_CASE_P(P, DISABLED_Off, ::testing::Values(3));\n"
				+ "TEST(DISABLED_Old, Two) {}\n").getBytes()), true, null);
		Example.index(project);
		view.initializeTX("CalcTest");
		assertTree("After/Late(DISABLED_Skip/*:disabled Works/*:notrun):disabled", "Before/Late(DISABLED_Skip/*:disabled Works/*:notrun):disabled",
				"DISABLED_Old(Two:disabled):disabled", "P/DISABLED_Off(One/*:disabled):disabled");
		// the suite is located at its instantiation, the case at its TEST_P
		assertEquals("3 4 6 4", Stream.of("Before/Late", "After/Late").map(n -> (TXTestNode) item(n).getData())
				.map(s -> s.getLineNumber() + " " + s.getChildNode(0).getLineNumber()).collect(Collectors.joining(" ")));
	}

	@Test
	public void labelsAndIconsShowStatus() throws Exception {
		open("CalcTest");
		view.statusUpdate("CalcTest", "WrongSum", TXNodeStatus.failed, null);
		view.statusUpdate("CalcTest", "Add", TXNodeStatus.success, null);
		view.statusUpdate("Small/ParamCalc", "AddZero/1", TXNodeStatus.abnormal, "crashed");
		view.refreshTX();
		// An abnormal case's label adds its reason after " : ".
		assertEquals("AddZero/* : crashed", item("AddZero/*").getText());
		assertSame(item("WrongSum").getImage(), item("CalcTest").getImage());
		assertSame(item("AddZero/*").getImage(), item("Small/ParamCalc").getImage());
		// Five different statuses (notrun, disabled, success, failed, abnormal) give five
		// different images.
		assertEquals(5, Stream.of("Commutes", "DISABLED_Divide", "Add", "WrongSum", "AddZero/*").map(n -> item(n).getImage())
				.filter(i -> i != null).distinct().count());
	}

	@Test
	public void statusOnlyRises() throws Exception {
		open("CalcTest");
		// Results for several instances of the typed suites all land on one node.
		view.statusUpdate("TypedCalc/0", "Divide", TXNodeStatus.failed, null);
		view.statusUpdate("TypedCalc/1", "Divide", TXNodeStatus.success, null);
		view.statusUpdate("Ints/TypedPCalc/0", "Commutes", TXNodeStatus.abnormal, "crashed");
		view.statusUpdate("Ints/TypedPCalc/1", "Commutes", TXNodeStatus.failed, null);
		view.statusUpdate("CalcTest", "DISABLED_Divide", TXNodeStatus.success, null);
		// Failed is not lowered by a later success, abnormal is not lowered by a later failure,
		// and a disabled case can still rise to success.
		assertTree("TypedCalc/*(Divide:failed):failed", "Ints/TypedPCalc/*(Commutes:abnormal):abnormal",
				"CalcTest(Add:notrun DISABLED_Divide:success WrongSum:notrun):success");
	}

	@Test
	public void checksPropagateBetweenSuiteAndCases() throws Exception {
		open("CalcTest");
		RerunLastTestActionTX run = action(view.getViewSite().getActionBars().getToolBarManager(), RerunLastTestActionTX.class, 0);
		click(item("AddToBase"), SWT.Selection, true);
		click(item("Add"), SWT.Selection, true);
		// Checking the only case of CalcFixture checks the suite too, while CalcTest stays
		// unchecked with one of three cases checked.
		assertEquals("Add AddToBase CalcFixture", checked());
		assertTrue(run.isEnabled());
		click(item("CalcTest"), SWT.Selection, true);
		click(item("AddToBase"), SWT.Selection, false);
		// Checking a suite checks all its cases, the disabled one included; unchecking AddToBase
		// unchecks its suite.
		assertEquals("Add CalcTest DISABLED_Divide WrongSum", checked());
		click(item("WrongSum"), SWT.Selection, false);
		// Unchecking one case unchecks its suite but leaves the other cases checked.
		assertEquals("Add DISABLED_Divide", checked());
		click(item("WrongSum"), SWT.Selection, true);
		assertEquals("Add CalcTest DISABLED_Divide WrongSum", checked());
		click(item("CalcTest"), SWT.Selection, false);
		assertEquals("", checked());
		// Rerun is enabled only while something is checked.
		assertFalse(run.isEnabled());
	}

	@Test
	public void toolbarChecksExpandsAndRefreshes() throws Exception {
		open(null);
		IContributionManager bar = view.getViewSite().getActionBars().getToolBarManager();
		RefreshAction refresh = action(bar, RefreshAction.class, 0);
		// Refresh stays disabled until a project is scanned; its tooltip then names the project
		// after a carriage return.
		assertFalse(refresh.isEnabled());
		view.initializeTX("CalcTest");
		assertTrue(refresh.isEnabled());
		assertEquals("Refresh:\rCalcTest", refresh.getToolTipText());
		RerunLastTestActionTX run = action(bar, RerunLastTestActionTX.class, 0);
		CheckTreeAction all = action(bar, CheckTreeAction.class, 0);
		all.run();
		// 12 items: 5 suites and 7 cases.
		assertEquals(12, checked().split(" ").length);
		assertTrue(run.isEnabled());
		assertEquals("Uncheck all", all.getToolTipText());
		assertEquals(UnitTestPlugin.getImageDescriptor(GlobalValues.ENABLE_UNCHECK_IMAGE_PATH), all.getImageDescriptor());
		all.run();
		assertEquals("", checked());
		assertFalse(run.isEnabled());
		assertEquals("Check all", all.getToolTipText());
		assertEquals(UnitTestPlugin.getImageDescriptor(GlobalValues.ENABLE_CHECK_IMAGE_PATH), all.getImageDescriptor());
		view.statusUpdate("CalcTest", "WrongSum", TXNodeStatus.failed, null);
		view.statusUpdate("CalcFixture", "AddToBase", TXNodeStatus.abnormal, "crashed");
		click(item("Add"), SWT.Selection, true);
		// Check failed replaces the checks: Add is unchecked, the failed and abnormal cases are
		// checked, and only CalcFixture, whose single case is checked, gets its suite checked.
		action(bar, CheckFailedAction.class, 0).run();
		assertEquals("AddToBase CalcFixture WrongSum", checked());
		assertTrue(run.isEnabled());
		TreeControlAction expand = action(bar, TreeControlAction.class, 0);
		// The tree starts expanded, so the first run collapses it and the tooltip then offers the
		// opposite action.
		expand.run();
		assertFalse(item("CalcTest").getExpanded());
		assertEquals("Expand all", expand.getToolTipText());
		expand.run();
		assertTrue(item("CalcTest").getExpanded());
		assertEquals("Collapse all", expand.getToolTipText());
		project.getFile("src/calc_test.cpp").delete(true, null);
		refresh.run();
		// With the only test source deleted, a refresh empties the tree.
		assertEquals("", tree(view.getTXTestRoot()));
	}

	@Test
	public void doubleClickOpensSourceAtTestOrReportsMissingFile() throws Exception {
		open("CalcTest");
		IFile file = project.getFile("src/calc_test.cpp");
		// Each entry pairs a node with the line, counted from 1, that the editor must select.
		for (String node : new String[] { "WrongSum 12", "Small/ParamCalc 40", "CalcTest 7" }) {
			click(item(node.split(" ")[0]), SWT.DefaultSelection, null);
			ITextEditor editor = (ITextEditor) page.getActiveEditor();
			assertEquals(file, editor.getEditorInput().getAdapter(IFile.class));
			assertEquals(node, node.split(" ")[0] + " " + (((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine() + 1));
		}
		page.closeAllEditors(false);
		file.delete(true, null);
		Display display = Display.getCurrent();
		String[] message = { null };
		// runs in the modal loop of the error dialog
		display.timerExec(100, () -> Arrays.stream(display.getShells()).filter(s -> "Error".equals(s.getText())).forEach(s -> {
			message[0] = all(s, Label.class).stream().map(Label::getText).collect(Collectors.joining(" "));
			s.close();
		}));
		click(item("Add"), SWT.DefaultSelection, null);
		assertTrue(message[0].contains("The file calc_test.cpp cannot be found."), message[0]);
		// No editor opens for the missing file.
		assertNull(page.getActiveEditor());
	}

	@Test
	public void viewMenuOptionsFollowLastLaunch() throws Exception {
		open(null); // an explorer that is closed below
		open("CalcTest");
		MenuManager menu = (MenuManager) view.getViewSite().getActionBars().getMenuManager();
		GTestOptionCheckAction disabled = action(menu, GTestOptionCheckAction.class, 0), shuffle = action(menu, GTestOptionCheckAction.class, 1),
				time = action(menu, GTestOptionCheckAction.class, 2), xml = action(menu, GTestOptionCheckAction.class, 3);
		// Shuffle stays disabled until a session starts.
		assertFalse(shuffle.isEnabled());
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(UnitTestConstant.LAUNCH_CONFIG_TYPE_ID).newInstance(null, "explorer");
		// The shuffle option is stored as its command-line flag; the started session below shows
		// it checked.
		copy.setAttribute(ATTR + "SHUFLE_TEST_ATTR", " --gtest_shuffle");
		ILaunchConfiguration config = copy.doSave();
		TestSession session = new TestSession(new Launch(config, "run", null));
		UnitTestPlugin.getModel().fireSessionStarted(session);
		assertTrue(shuffle.isEnabled() && shuffle.isChecked() && disabled.isEnabled() && !disabled.isChecked());
		UnitTestPlugin.getModel().fireSessionFinished(session); // a closed explorer is not told
		assertEquals("CalcTest", view.getContentDescription());
		disabled.setChecked(true);
		// Each option writes into the last launch's configuration: the flag when checked, an empty
		// string when not.
		disabled.run();
		shuffle.setChecked(false);
		shuffle.run();
		assertEquals(" --gtest_also_run_disabled_tests", config.getAttribute(ATTR + "RUN_DISABLE_ATTR", ""));
		assertEquals("", config.getAttribute(ATTR + "SHUFLE_TEST_ATTR", "unset"));
		// Sending Show makes the menu recompute enablement; once the project's platformVersion is
		// set to "3.0", the time option becomes disabled.
		Menu shown = menu.createContextMenu(tree().getShell());
		shown.notifyListeners(SWT.Show, new Event());
		assertTrue(time.isEnabled());
		new ProjectScope(project).getNode("org.ixvanix.common").put("platformVersion", "3.0");
		shown.notifyListeners(SWT.Show, new Event());
		assertFalse(time.isEnabled());
		shown.dispose();
		Display display = Display.getCurrent();
		String path = "/tmp/explorer-report.xml";
		// the native file dialog: select its name, type the path and save; Escape only if that failed
		display.timerExec(2000, () -> {
			key(display, SWT.CTRL, 'a');
			path.chars().forEach(c -> key(display, 0, (char) c));
			key(display, SWT.CR, '\0');
		});
		Runnable cancel = () -> key(display, SWT.ESC, '\0');
		// If the typed path did not close the dialog, Escape closes it after 10 seconds so
		// xml.run() returns.
		display.timerExec(10000, cancel);
		xml.setChecked(true);
		xml.run();
		// A negative delay cancels the pending Escape once the dialog has closed.
		display.timerExec(-1, cancel);
		assertEquals(path, config.getAttribute(GTestOptionCheckActionXML.XML_PATH_ATTR, ""));
		// Deleted so the saved configuration does not stay among this type's configurations.
		config.delete();
	}
}
