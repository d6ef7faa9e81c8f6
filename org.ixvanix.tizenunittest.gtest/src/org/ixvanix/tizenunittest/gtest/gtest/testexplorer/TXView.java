/*
 * Shows the gtest tests found in one project's C/C++ sources as a checkable tree and records run
 * results on it. initializeTX visits every .h and .cpp file under the project's top-level src
 * folder. It tokenizes the source text of each top-level C model element to spot test macros, and
 * makeRoot adds the suite and case nodes to the shared TXTestRoot. Parameterized definitions and
 * their instantiations can appear in either order, so both are kept in four maps keyed by fixture
 * name, and whichever side is seen second creates the nodes. statusUpdate maps result names from a
 * run back onto those nodes, and refreshTX repaints them. createPartControl must run before
 * initializeTX or statusUpdate, because it creates the root, the maps, the viewer and the actions
 * they use.
 */
package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunction;
import org.eclipse.cdt.core.model.INamespace;
import org.eclipse.cdt.core.model.IStructure;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.IVariable;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.DialogUtil;
import org.ixvanix.common.util.ProjectUtil;
import org.ixvanix.common.util.SWTUtil;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.model.listener.ISessionListener;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXNodeStatus;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestRoot;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestSuite;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestType;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.CheckFailedAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.CheckTreeAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.RefreshAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.ReplaceLaunchAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.RerunLastTestActionTX;
import org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction.TreeControlAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckAction;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckActionXML;

/**
 * Acts both as an Eclipse view part and as a session listener of the plugin's test model. Session
 * events switch the rerun toolbar action on and off.
 */
public class TXView extends ViewPart implements ISessionListener {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * When a project's latest platform version equals this string, the view menu disables the
	 * option that turns off elapsed-time printing.
	 */
	private static String NOT_SUPPORT_PROJECT_VERSION = "3.0";

	private final String RUN_DISABLED_TEST_ACTION_TEXT = UnitTestMessages.TXVIEW_LABEL_DISABLED_TEST;
	private final String SHUFFLE_TEST_ACTION_TEXT = UnitTestMessages.TXVIEW_LABEL_SHUFFLE_TEST;
	private final String DONT_PRINT_ELAPSED_TIME_ACTION_TEXT = UnitTestMessages.TXVIEW_LABEL_DONT_PRINT_ELAPSED;
	private final String GENERATE_XML_REPORT_ACTION_TEXT = UnitTestMessages.TXVIEW_LABEL_XML_REPORT;

	/**
	 * Marks a test as disabled if it starts a suite name, a case name, or the part of a suite name
	 * after a slash.
	 */
	private final String DISABLED_PREFIX = "DISABLED_";

	private Composite parent;
	private String projectName;
	/**
	 * Static handle read by getTXViewPart and by the session-finished callback to set the caption;
	 * it stays null until a view has been constructed.
	 */
	private static TXView txViewPart;

	private TXTestRoot testRoot;
	private CheckboxTreeViewer treeViewer;
	private ScrolledComposite scrolledComposite;
	private Composite treeComposite;
	/**
	 * Holds names of the form Suite or Suite.Case that initializeTX checks again after rebuilding
	 * the tree. The same vector is handed to the rerun action, and it is cleared once it has been
	 * applied.
	 */
	private Vector<String> checkedTestNames;

	/**
	 * TEST_P definitions and INSTANTIATE_TEST_CASE_P records, each keyed by the fixture name, so
	 * each side can find the other no matter which one is parsed first.
	 */
	private Map<String, ArrayList<TestPData>> testPDataMap;
	private Map<String, ArrayList<ValueInstantiationData>> valueInstantiationDataMap;

	/**
	 * The same pairing for TYPED_TEST_P definitions and INSTANTIATE_TYPED_TEST_CASE_P records,
	 * also keyed by fixture name.
	 */
	private Map<String, ArrayList<TypedTestPData>> typedTestPDataMap;
	private Map<String, ArrayList<TypeInstantiationData>> typeInstantiationDataMap;

	private IActionBars actionBars;
	private IToolBarManager toolBar;

	private RefreshAction refreshAction;
	private TreeControlAction expandAllAction;
	private CheckTreeAction checkAllAction;
	private CheckFailedAction checkFailedAction;
	private RerunLastTestActionTX rerunLastTestActionTX;
	private ReplaceLaunchAction replaceLaunchAction;

	private GTestOptionCheckAction runDisabledTestAction;
	private GTestOptionCheckAction shuffleTestAction;
	private GTestOptionCheckAction dontPrintElapsedTimeAction;
	private GTestOptionCheckActionXML generateXMLReportAction;

	public TXView() {
		super();
		// The static handle always refers to the most recently constructed view. Every instance
		// registers itself with the test model for session events until it is disposed.
		txViewPart = this;
		UnitTestPlugin.getModel().addListener(this);
	}

	/**
	 * Builds the scrolled tree, its listeners and the view menu and toolbar actions. It also
	 * creates testRoot and the four maps, so initializeTX depends on this running first.
	 */
	@Override
	public void createPartControl(final Composite parentComposite) {
		this.parent = parentComposite;

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "org.ixvanix.ide.native.unittest_context"); //$NON-NLS-1$

		scrolledComposite = new ScrolledComposite(parent, SWT.NONE);

		treeComposite = new Composite(scrolledComposite, SWT.NONE);
		treeComposite.setLayout(new FillLayout());
		scrolledComposite.setContent(treeComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackground(new Color(null, 255, 255, 255));

		testRoot = new TXTestRoot();
		valueInstantiationDataMap = new HashMap<String, ArrayList<ValueInstantiationData>>();
		testPDataMap = new HashMap<String, ArrayList<TestPData>>();
		typeInstantiationDataMap = new HashMap<String, ArrayList<TypeInstantiationData>>();
		typedTestPDataMap = new HashMap<String, ArrayList<TypedTestPData>>();

		treeViewer = new CheckboxTreeViewer(treeComposite, SWT.NONE);
		treeViewer.setContentProvider(new TXContentProvider());
		treeViewer.setLabelProvider(new TXLabelProvider());
		// Every level is expanded whenever the input is set.
		treeViewer.setAutoExpandLevel(CheckboxTreeViewer.ALL_LEVELS);
		treeViewer.setSorter(new ViewerSorter());
		// A double-click on any tree node opens the node's file in its default editor and selects
		// the node's source line.
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof TreeSelection) {
					IWorkbenchWindow workbenchWindow = UnitTestPlugin
							.getActiveWorkbenchWindow();
					if (workbenchWindow != null) {
						TreeSelection treeSelection = (TreeSelection) event
								.getSelection();
						if (treeSelection.getFirstElement() instanceof TXTestNode) {
							TXTestNode testNode = (TXTestNode) treeSelection
									.getFirstElement();
							IFile file = testNode.getFile();
							// If the file has been deleted or moved since the scan, the user gets
							// an error dialog and no editor is opened.
							if(!file.exists()){
								DialogUtil
								.openErrorDialog(
										parentComposite.getShell(),
										"Error",
										NLS.bind(
												UnitTestMessages.RESULTVIEW_CANNOT_FIND_FILE,
												file.getName()));
								return;
							}
							IWorkbenchPage activePage = workbenchWindow
									.getActivePage();
							if (activePage != null) {
								try {
									IEditorPart editorPart = activePage
											.openEditor(
													new FileEditorInput(file),
													getEditorId(file));
									IEditorInput input = editorPart
											.getEditorInput();
									ITextEditor textEditor = (ITextEditor) editorPart;
									IDocumentProvider docProvider = textEditor
											.getDocumentProvider();
									// The provider is connected only long enough to fetch the
									// document; the document is then read for line offsets.
									docProvider.connect(input);
									IDocument doc = docProvider.getDocument(input);
									docProvider.disconnect(input);
									IRegion lineInformation = doc
											.getLineInformation(testNode
													.getLineNumber() - 1);
									textEditor.selectAndReveal(
											lineInformation.getOffset(),
											lineInformation.getLength());
								} catch (PartInitException e) {
									e.printStackTrace();
								} catch (BadLocationException e) {
									e.printStackTrace();
								} catch (CoreException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});
		// Keeps suite and case checks consistent. Checking a suite checks its whole subtree.
		// Checking a case checks its suite only when every sibling is checked too. Unchecking a
		// case unchecks its suite. Any element that is not a suite is cast to TXTestCase.
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getElement() instanceof TXTestSuite) {
					TXTestSuite testSuite = (TXTestSuite) event.getElement();
					treeViewer.setSubtreeChecked(testSuite, event.getChecked());
				} else {
					TXTestCase testCase = (TXTestCase) event.getElement();
					TXTestSuite testSuite = testCase.getParent();
					if (event.getChecked()) {
						boolean allChecked = true;
						for (Object testcase : testSuite.getElements()) {
							if (!treeViewer.getChecked(testcase)) {
								allChecked = false;
								break;
							}
						}
						if (allChecked) {
							treeViewer.setChecked(testSuite, true);
						}
					} else {
						treeViewer.setChecked(testSuite, false);
					}
				}

				// Rerun is enabled exactly when at least one node in the tree is checked.
				if (treeViewer.getCheckedElements().length == 0) {
					rerunLastTestActionTX.setEnabled(false);
				} else {
					rerunLastTestActionTX.setEnabled(true);
				}
			}
		});
		actionBars = getViewSite().getActionBars();
		toolBar = actionBars.getToolBarManager();

		// Each option action pairs a menu label with a gtest command-line flag and, for all but
		// the XML option, a launch attribute key.
		runDisabledTestAction = new GTestOptionCheckAction(
				RUN_DISABLED_TEST_ACTION_TEXT, " --gtest_also_run_disabled_tests",
				"org.ixvanix.tizenunittest.gtest.launch.RUN_DISABLE_ATTR");
		shuffleTestAction = new GTestOptionCheckAction(
				SHUFFLE_TEST_ACTION_TEXT, " --gtest_shuffle",
				"org.ixvanix.tizenunittest.gtest.launch.SHUFLE_TEST_ATTR");
		dontPrintElapsedTimeAction = new GTestOptionCheckAction(
				DONT_PRINT_ELAPSED_TIME_ACTION_TEXT, " --gtest_print_time=0",
				"org.ixvanix.tizenunittest.gtest.launch.ELAPSED_TIME_ATTR");
		generateXMLReportAction = new GTestOptionCheckActionXML(
				GENERATE_XML_REPORT_ACTION_TEXT, " --gtest_output=xml", parent.getShell());

		// The XML action is a subclass of GTestOptionCheckAction, so all four options go to the
		// rerun action in one list.
		Vector<GTestOptionCheckAction> optionCheckActions = new Vector<GTestOptionCheckAction>();
		optionCheckActions.add(runDisabledTestAction);
		optionCheckActions.add(shuffleTestAction);
		optionCheckActions.add(dontPrintElapsedTimeAction);
		optionCheckActions.add(generateXMLReportAction);

		IMenuManager menuManager = actionBars.getMenuManager();
		menuManager.add(runDisabledTestAction);
		menuManager.add(shuffleTestAction);
		menuManager.add(new Separator());
		menuManager.add(dontPrintElapsedTimeAction);
		menuManager.add(generateXMLReportAction);
		// Runs each time the view menu opens. It does nothing until initializeTX has set a project
		// name, and it only ever disables the elapsed-time option, never enables it.
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (projectName == null) {
					return;
				}
				IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(projectName);

				if (project != null) {
					String platformVersion = ProjectUtil
							.getTizenProjectDescription(project)
							.getProfileInfo().getLatestPlatformVersion();
					if(NOT_SUPPORT_PROJECT_VERSION.equals(platformVersion)) {
						dontPrintElapsedTimeAction.setEnabled(false);
					}
				}

			}
		});

		// Created before the rerun action, because that action receives this same vector.
		checkedTestNames = new Vector<String>();
		refreshAction = new RefreshAction(this);
		expandAllAction = new TreeControlAction(treeViewer);
		replaceLaunchAction = new ReplaceLaunchAction(parent.getShell(), this);
		// The rerun action shares the viewer, the option list, the checked-name vector and the
		// replace-launch action, so it can read the current checks and options when it runs.
		rerunLastTestActionTX = new RerunLastTestActionTX(
				treeViewer,
				optionCheckActions,
				checkedTestNames,
				parent.getShell(),
				replaceLaunchAction);
		// The check-all and check-failed actions both receive the rerun action along with the
		// viewer.
		checkAllAction = new CheckTreeAction(treeViewer, rerunLastTestActionTX);
		checkFailedAction = new CheckFailedAction(treeViewer, rerunLastTestActionTX);

		toolBar.add(refreshAction);
		toolBar.add(new Separator());
		toolBar.add(expandAllAction);
		toolBar.add(new Separator());
		toolBar.add(checkAllAction);
		toolBar.add(checkFailedAction);
		toolBar.add(new Separator());
		toolBar.add(rerunLastTestActionTX);
	}

	/**
	 * Looks up the default editor by file name and content type. If none is registered, it falls
	 * back to the system external editor.
	 */
	private String getEditorId(IFile file) {
		IWorkbench workbench = UnitTestPlugin.getDefault().getWorkbench();
		IEditorDescriptor descriptor = workbench.getEditorRegistry()
				.getDefaultEditor(file.getName(), getFileContentType(file));
		if (descriptor == null) {
			descriptor = workbench.getEditorRegistry().findEditor(
					IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
		}
		return descriptor.getId();
	}

	/**
	 * Returns null both when the file has no content description and when reading it throws; the
	 * exception is logged.
	 */
	private IContentType getFileContentType(IFile file) {
		try {
			IContentDescription contentDescription = file.getContentDescription();
			if (contentDescription == null) {
				return null;
			}

			return contentDescription.getContentType();
		} catch (CoreException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Unregisters from the test model before the part is torn down, so session events stop
	 * reaching this view.
	 */
	@Override
	public void dispose() {
		UnitTestPlugin.getModel().removeListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (parent != null) {
			parent.setFocus();
		}
	}

	public static TXView getTXViewPart() {
		return txViewPart;
	}

	/**
	 * True once createPartControl has created the tree viewer.
	 */
	public boolean isCreated() {
		if (treeViewer != null) {
			return true;
		}
		return false;
	}

	private void makeRoot(String testSuite, String testCase, IFile testFile,
						  IFile suiteFile, int testCaseLine, int suiteLine, TXTestType testType) {
		TXTestCase testcase;

		// A case counts as disabled if either its suite name (after an instantiation prefix too) or
		// its case name carries the prefix.
		if (testSuite.startsWith(DISABLED_PREFIX) || testSuite.contains("/" + DISABLED_PREFIX)
				|| testCase.startsWith(DISABLED_PREFIX)) {
			testcase = new TXTestCase(testCase, TXNodeStatus.disabled,
					testFile, testCaseLine);
		} else {
			testcase = new TXTestCase(testCase, testFile, testCaseLine);
		}

		// For an existing suite, suiteFile, suiteLine and testType are ignored, so the first call
		// for a suite fixes its location and type.
		if (testRoot.contains(testSuite)) {
			int suiteIndex = testRoot.getChildNodeIndex(testSuite);
			TXTestSuite suite = (TXTestSuite) testRoot.getChildNode(suiteIndex);
			// One INSTANTIATE_TEST_CASE_P can give two C model elements; a case is listed once.
			if (suite.contains(testCase)) {
				return;
			}
			suite.addTestNode(testcase);
			// A suite's status is raised to a case's status whenever that case has the higher
			// ordinal, so the suite shows the highest-ranked status among its cases.
			if (suite.getStatus().ordinal() < testcase.getStatus().ordinal()) {
				suite.setStatus(testcase.getStatus());
			}
		} else {
			TXTestSuite newSuite = new TXTestSuite(testSuite, testType, suiteFile,
					suiteLine);
			newSuite.addTestNode(testcase);
			if (newSuite.getStatus().ordinal() < testcase.getStatus().ordinal()) {
				newSuite.setStatus(testcase.getStatus());
			}
			testRoot.addTestNode(newSuite);
		}
	}

	/**
	 * Rebuilds the whole tree for the named project. It clears the old nodes and pairing maps,
	 * scans the sources, sets the viewer input, and then restores any saved checks.
	 */
	public void initializeTX(String projectName) {
		this.projectName = projectName;
		refreshAction.setEnabled(true);
		refreshAction.setToolTipText(refreshAction.getActionName() + ":\r"
				+ projectName);

		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		// Clearing the maps here stops definitions or instantiations from a previous scan being
		// paired with this project's files.
		testRoot.clear();
		valueInstantiationDataMap.clear();
		testPDataMap.clear();
		typeInstantiationDataMap.clear();
		typedTestPDataMap.clear();

		try {
			// The visitor returns true for every resource, so the walk descends into all folders,
			// whatever their name, and filters by path only at the file level.
			project.accept(new IResourceProxyVisitor() {

				@Override
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (proxy.getType() == IResource.FILE) {
						// Segment 0 of a full path is the project and segment 1 is the folder
						// below it. For /Proj/src/a/t.cpp, segment 1 is "src", but for /Proj/t.cpp
						// it is "t.cpp", which is skipped.
						if (proxy.requestFullPath().segment(1).equals("src")) {
							if (proxy.getName().endsWith(".h")
									|| proxy.getName().endsWith(".cpp")) {
								IFile file = (IFile) proxy.requestResource();
								ITranslationUnit translationUnit = (ITranslationUnit) CoreModel
										.getDefault().create(file);
								// Only the top-level children of the translation unit are
								// inspected, so macros nested inside a user namespace or class are
								// not seen.
								for (ICElement element : translationUnit
										.getChildren()) {
									String tokenString;
									int lineNumber;
									switch (element.getElementType()) {
									// structures created by TEST, TEST_F, TEST_P and TYPED_TEST
									case ICElement.C_CLASS:
									case ICElement.C_TEMPLATE_CLASS:
										tokenString = ((IStructure) element)
												.getSource().trim();
										// Spaces, parentheses, commas, newlines and tabs all act
										// as delimiters, so "TEST(FooTest, Bar) {" yields TEST,
										// FooTest, Bar as its first three tokens.
										StringTokenizer structTokenizer = new StringTokenizer(
												tokenString, " (,)\n\t");
										String preProcess = structTokenizer
												.nextToken();
										if (preProcess.equals("TEST")
												|| preProcess.equals("TEST_F")) {
											String testSuiteName = structTokenizer
													.nextToken();
											String testCaseName = structTokenizer
													.nextToken();
											lineNumber = ((IStructure) element)
													.getSourceRange()
													.getStartLine();
											// Plain tests are listed under their own suite name
											// and get no separate suite location; null and 0 are
											// passed for it.
											makeRoot(testSuiteName, testCaseName,
													file, null, lineNumber, 0,
													TXTestType.TEST);
										} else if (preProcess.equals("TEST_P")) {
											String testSuiteName = structTokenizer
													.nextToken();
											String testCaseName = structTokenizer
													.nextToken();
											lineNumber = ((IStructure) element)
													.getSourceRange()
													.getStartLine();
											// The definition is always recorded, even if it is
											// then paired at once, because instantiations parsed
											// later also need to find it.
											TestPData tpData = new TestPData(testCaseName,
													file, lineNumber);
											ArrayList<TestPData> tpDataList = testPDataMap
													.get(testSuiteName);
											if (tpDataList == null) {
												tpDataList = new ArrayList<TestPData>();
												tpDataList.add(tpData);
												testPDataMap.put(testSuiteName,
														tpDataList);
											} else {
												tpDataList.add(tpData);
											}

											ArrayList<ValueInstantiationData> vpDataList = valueInstantiationDataMap.get(testSuiteName);

											if (vpDataList != null) {
												for (ValueInstantiationData vpData : vpDataList) {
													makeRoot(vpData.getStringData() + "/" + testSuiteName,
														testCaseName + "/*", file, vpData.getFile(),
														lineNumber, vpData.getLineNumber(), TXTestType.TEST_P);
												}
											}
										} else if (preProcess.equals("TYPED_TEST")) {
											String testSuiteName = structTokenizer
													.nextToken();
											String testCaseName = structTokenizer
													.nextToken();
											lineNumber = ((IStructure) element)
													.getSourceRange()
													.getStartLine();
											makeRoot(testSuiteName + "/*",
													testCaseName, file, null,
													lineNumber, 0, TXTestType.TYPED_TEST);

										}
										break;
									// TYPED_TEST_P
									case ICElement.C_NAMESPACE:
										INamespace namespace = (INamespace) element;
										tokenString = namespace.getSource().trim();
										StringTokenizer namespaceTokenizer = new StringTokenizer(
												tokenString, " (,)\n\t");
										// A TYPED_TEST_P use shows up in the C model as a
										// namespace element.
										String token = namespaceTokenizer.nextToken();
										if (token.equals("TYPED_TEST_P")) {
											String testSuiteName = namespaceTokenizer
													.nextToken();
											String testCaseName = namespaceTokenizer
													.nextToken();
											lineNumber = namespace
													.getSourceRange()
													.getStartLine();
											TypedTestPData ttpData = new TypedTestPData(
													testCaseName, file, lineNumber);

											ArrayList<TypedTestPData> ttpDataList = typedTestPDataMap
													.get(testSuiteName);
											if (ttpDataList == null) {
												ttpDataList = new ArrayList<TypedTestPData>();
												ttpDataList.add(ttpData);
												typedTestPDataMap.put(
														testSuiteName, ttpDataList);
											} else {
												ttpDataList.add(ttpData);
											}

											ArrayList<TypeInstantiationData> tiDataList = typeInstantiationDataMap
													.get(testSuiteName);

											if (tiDataList != null) {
												for (TypeInstantiationData tiData : tiDataList) {
													makeRoot(tiData.getStringData() + "/" + testSuiteName + "/*",
														testCaseName, file, tiData.getFile(),
														lineNumber, tiData.getLineNumber(), TXTestType.TYPED_TEST_P);
												}
											}
										}
										break;
									// INSTANTIATE_TEST_CASE_P
									case ICElement.C_FUNCTION:
										tokenString = ((IFunction) element)
												.getSource().trim();

										StringTokenizer tokenizer = new StringTokenizer(
												tokenString, " (,)\n\t");

										token = tokenizer.nextToken();
										// Here testCaseName holds the first macro argument, the
										// instantiation prefix, and testSuiteName holds the
										// fixture name used as the map key.
										if (token.equals("INSTANTIATE_TEST_CASE_P")) {
											String testCaseName = tokenizer
													.nextToken();
											String testSuiteName = tokenizer
													.nextToken();
											lineNumber = ((IFunction) element)
													.getSourceRange()
													.getStartLine();

											ValueInstantiationData vpData = new ValueInstantiationData(
													testCaseName, file, lineNumber);

											ArrayList<ValueInstantiationData> vpDataList = valueInstantiationDataMap
													.get(testSuiteName);
											if (vpDataList == null) {
												vpDataList = new ArrayList<ValueInstantiationData>();
												vpDataList.add(vpData);
												valueInstantiationDataMap.put(
														testSuiteName, vpDataList);
											} else {
												vpDataList.add(vpData);
											}

											ArrayList<TestPData> tpDataList = testPDataMap
													.get(testSuiteName);

											if (tpDataList != null) {
												for (TestPData tpData : tpDataList) {
													// This is the mirror of the TEST_P branch. It pairs
													// the new instantiation with every TEST_P already
													// recorded for the fixture, using the same suite and
													// case naming.
													makeRoot(testCaseName + "/" + testSuiteName,
														tpData.getStringData() + "/*", tpData.getFile(), file,
														tpData.getLineNumber(), lineNumber, TXTestType.TEST_P);
												}
											}
										}
										break;
									// INSTANTIATE_TYPED_TEST_CASE_P
									case ICElement.C_VARIABLE:
										tokenString = ((IVariable) element)
												.getSource().trim();

										StringTokenizer variableTokenizer = new StringTokenizer(
												tokenString, " (,)\n\t");

										token = variableTokenizer.nextToken();
										// As with value instantiations, the first argument lands
										// in testCaseName and the fixture in testSuiteName.
										if (token.equals("INSTANTIATE_TYPED_TEST_CASE_P")) {
											String testCaseName = variableTokenizer
													.nextToken();
											String testSuiteName = variableTokenizer
													.nextToken();
											lineNumber = ((IVariable) element)
													.getSourceRange()
													.getStartLine();

											TypeInstantiationData tiData = new TypeInstantiationData(
													testCaseName, file, lineNumber);

											ArrayList<TypeInstantiationData> tiDataList = typeInstantiationDataMap
													.get(testSuiteName);
											if (tiDataList == null) {
												tiDataList = new ArrayList<TypeInstantiationData>();
												tiDataList.add(tiData);
												typeInstantiationDataMap.put(
														testSuiteName, tiDataList);
											} else {
												tiDataList.add(tiData);
											}

											ArrayList<TypedTestPData> ttpDataList = typedTestPDataMap
													.get(testSuiteName);

											if (ttpDataList != null) {
												for (TypedTestPData ttpData : ttpDataList) {
													makeRoot(testCaseName + "/" + testSuiteName + "/*",
														ttpData.getStringData(), ttpData.getFile(), file,
														ttpData.getLineNumber(), lineNumber, TXTestType.TYPED_TEST_P);
												}
											}
										}
										break;
									default:
										break;
									}
								}
								return true;
							}
						}
					}
					return true;
				}
			}, IResource.NONE);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Because of the auto-expand level set in createPartControl, setting the input shows every
		// suite and case expanded.
		treeViewer.setInput(testRoot);

		for (String savedTestName : checkedTestNames) {
			String[] testNames = savedTestName.split("\\.");
			TXTestSuite txSuite;
			TXTestCase txCase;
			int suiteIndex;
			int caseIndex;
			if (testNames.length == 1) {
				suiteIndex = testRoot.getChildNodeIndex(testNames[0]);
				if (suiteIndex == -1) {
					// search failed
				} else {
					txSuite = (TXTestSuite) testRoot.getChildNode(suiteIndex);
					treeViewer.setChecked(txSuite, true);
				}
			} else {
				suiteIndex = testRoot.getChildNodeIndex(testNames[0]);
				if (suiteIndex == -1) {
					// search failed
				} else {
					txSuite = (TXTestSuite) testRoot.getChildNode(suiteIndex);
					caseIndex = txSuite.getChildNodeIndex(testNames[1]);
					if (caseIndex == -1) {
						// search failed
					} else {
						txCase = (TXTestCase) txSuite.getChildNode(caseIndex);
						treeViewer.setChecked(txCase, true);
					}
				}
			}
		}
		// Cleared so a saved selection is restored only on the first rebuild after it was stored.
		checkedTestNames.clear();
	}

	public void statusUpdate(String testSuiteName, String testCaseName,
			TXNodeStatus status, String reason) {
		if (!testRoot.contains(testSuiteName)) {
			String[] names = testSuiteName.split("/");
			switch (names.length) {
			case 2:
				testSuiteName = names[0] + "/*";
				break;
			case 3:
				testSuiteName = names[0] + "/" + names[1] + "/*";
				break;
			}
		}
		int suiteIndex = testRoot.getChildNodeIndex(testSuiteName);
		int caseIndex;
		// Results for suites or cases that are not in the tree are ignored.
		if (suiteIndex < 0) {
			return;
		}
		TXTestSuite suite = (TXTestSuite) testRoot.getChildNode(suiteIndex);

		if (suite.getTestType() == TXTestType.TEST) {
			caseIndex = suite.getChildNodeIndex(testCaseName);
		} else if (suite.getTestType() == TXTestType.TEST_P) {
			caseIndex = suite.getChildNodeIndex(testCaseName.split("/")[0]
					+ "/*");
		} else {
			caseIndex = suite.getChildNodeIndex(testCaseName);
		}
		if (caseIndex < 0) {
			return;
		}
		TXTestCase testcase = (TXTestCase) suite.getChildNode(caseIndex);

		// Statuses only rise by ordinal and are never lowered. The reason is stored only for an
		// abnormal status, and the suite rises with its case. The viewer is not repainted here;
		// refreshTX does that.
		if (testcase.getStatus().ordinal() < status.ordinal()) {
			testcase.setStatus(status);
			if (testcase.getStatus() == TXNodeStatus.abnormal) {
				testcase.setReason(reason);
			}
			if (suite.getStatus().ordinal() < status.ordinal()) {
				suite.setStatus(status);
			}
		}
	}

	/**
	 * Repaints all nodes so statuses set by statusUpdate become visible.
	 */
	public void refreshTX() {
		treeViewer.refresh();
	}

	/**
	 * Stores the launch configuration and mode so rerun can repeat this run, and keeps rerun
	 * disabled while the session runs.
	 */
	@Override
	public void sessionStarted(TestSession session) {
		ILaunch launch = session.getLaunch();
		rerunLastTestActionTX.setLaunchConfig(
				launch.getLaunchConfiguration(),
				launch.getLaunchMode());
		rerunLastTestActionTX.setEnabled(false);
	}

	/**
	 * The work is run on the display thread through syncExec because it touches SWT widgets. Rerun
	 * is re-enabled only if some node is still checked, and the caption shows the project name.
	 */
	@Override
	public void sessionFinished(TestSession session) {
		SWTUtil.syncExec(UnitTestPlugin.getDisplay(), new Runnable() {
			@Override
			public void run() {
				if (treeViewer.getCheckedElements().length > 0) {
					rerunLastTestActionTX.setEnabled(true);
				}
				setCaption(txViewPart.getProjectName());
			}
		});
	}

	/**
	 * Sets the content description of the static view handle, which is the most recently
	 * constructed view and not necessarily this instance.
	 */
	private void setCaption(String projectName) {
		txViewPart.setContentDescription(projectName);
	}

	public CheckTreeAction getCheckTreeAction() {
		return checkAllAction;
	}

	public RerunLastTestActionTX getRerunLastTestActionTX() {
		return rerunLastTestActionTX;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Returns the live root that statusUpdate and initializeTX modify, so callers see later
	 * changes to it.
	 */
	public TXTestRoot getTXTestRoot() {
		return testRoot;
	}
}
