/*
 * Turns Google Test console output into test events for the unit test view, in two phases. While
 * the run streams, extractTestEventsFor sorts each line: the run banner emits a SessionStartEvent
 * and clears saved state, each "file.cpp:N: Failure" line has its console region stored under
 * "file.cpp:N", and suite header lines record suite names. When the end marker arrives and
 * setXMLPath has armed a download, sessionEnded pulls the result XML from the device. It then
 * walks the XML's suites and cases to queue suite, test, failure, abnormal-defect and console-link
 * events, and closes with a SessionEndEvent. One shared instance comes from getInstance, so this
 * state lives on between launches.
 */
package org.ixvanix.tizenunittest.gtest.gtest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.sdblib.IDevice;
import org.ixvanix.sdblib.service.NullSyncProgressMonitor;
import org.ixvanix.sdblib.service.SyncService;
import org.ixvanix.sdblib.util.IOUtil;
import org.ixvanix.sdblib.util.Preferences;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.event.AbnormalDefectEvent;
import org.ixvanix.tizenunittest.gtest.event.ConsoleLinkEvent;
import org.ixvanix.tizenunittest.gtest.event.NonEvent;
import org.ixvanix.tizenunittest.gtest.event.SessionEndEvent;
import org.ixvanix.tizenunittest.gtest.event.SessionStartEvent;
import org.ixvanix.tizenunittest.gtest.event.SuiteBeginEvent;
import org.ixvanix.tizenunittest.gtest.event.SuiteEndEvent;
import org.ixvanix.tizenunittest.gtest.event.TestErrorEvent;
import org.ixvanix.tizenunittest.gtest.event.TestFailureEvent;
import org.ixvanix.tizenunittest.gtest.event.TestStartEvent;
import org.ixvanix.tizenunittest.gtest.event.TestSuccessEvent;
import org.ixvanix.tizenunittest.gtest.event.parser.ConsoleEventParser;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestRoot;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestSuite;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GTestConsoleEventParser extends ConsoleEventParser {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private static final String LINE_QUALIFIER = "";
	private static final int LINEPREFIXLENGTH = LINE_QUALIFIER.length();
	private static final String ERROR_backwardCompatible = "exception of unknown type";
	private static final String SESSIONSTART = "[==========] Running";
	/**
	 * Any line that ends with this marker, wherever the text begins, starts result collection in
	 * sessionEnded.
	 */
	private static final String SESSIONEND = "Processing_results_to_update_UI";

	/**
	 * Result codes read by testMayHaveEnded; any other value gets a NonEvent instead.
	 */
	private static final int TEST_SUCCESSED = 1;
	private static final int TEST_FAILED = 2;
	private static final int TEST_ERROR = 3;
	private static final int CONSOLE_LINK = 4;
	private static final int ABNORMAL_DEFECT = 5;

	/**
	 * The trimmed text of a test's last failure is checked against these: a prefix match for
	 * termination or an exact match for time-out marks the test as an abnormal defect.
	 */
	private static final String ABNORMAL_TERMITATION = "Abnormal termination";
	private static final String TEST_TIME_OUT = "Test time out";

	/**
	 * Set by setXMLPath and cleared in sessionEnded after the explorer is reset; while false, a
	 * session end queues no result events at all.
	 */
	private boolean needDownloadXML;
	private String targetXMLPath;
	private String destXMLPath;
	
	private String currentSuiteName;
	private String currentTestName;
	private RunningTestOutput runningTestOutput = new RunningTestOutput();
	/**
	 * Held back until the suite's first test starts or the suite ends, so the begin event is
	 * always queued before its tests or its end event.
	 */
	private SuiteBeginEvent pendingSuiteBeginEvent;
	private IDevice runDevice;
	
	/**
	 * Static, so every path is resolved against the last non-null project passed to getInstance.
	 */
	private static IProject project;

	/**
	 * Console regions of streamed failure lines keyed by "file.cpp:line", read later when
	 * console-link events are built; cleared at each session start.
	 */
	HashMap<String, IRegion> regMap = new HashMap<String, IRegion>();
	Vector<String> suiteOrder = new Vector<String>();

	private static GTestConsoleEventParser uniqueInstance = null;
	
	public void setDevice(IDevice device) {
		runDevice = device;
	}

	/**
	 * Only the first call runs the constructor; later calls swap in the new config, and keep the
	 * old project when given null.
	 */
	public static GTestConsoleEventParser getInstance(IProject _project, ILaunchConfiguration config) {
		if (uniqueInstance == null) {
			uniqueInstance = new GTestConsoleEventParser(_project, config);
		} else {
			uniqueInstance.config = config;
			if ( _project != null ) {
				project = _project;
			}
		}

		return uniqueInstance;
	}

	private GTestConsoleEventParser(IProject _project, ILaunchConfiguration config) {
		super(config);
		project = _project;
		needDownloadXML = false;
	}
	
	@Override
	public String getLineQualifier() {
		return escapeForRegex(LINE_QUALIFIER);
	}

	@Override
	public final String getComprehensiveLinePattern() {
		// Every newline-terminated line matches: the first group greedily takes all text before
		// the newline and the second is left empty.
		return "(.*)" + "(.*)" + "(\\n)";
	}

	@Override
	protected void extractTestEventsFor(IRegion lineregion, String line) throws CoreException {

		// The checks run in this order, so a line that matches more than one is handled by the
		// first check it passes.
		if (sessionStarting(line)) {
			sessionStarted();
		} else if (isTestFailed(line)) {
			saveRegOfFailedConsoleOutput(lineregion, line);
		} else if (sessionEnding(line)) {
			sessionEnded(lineregion);
		} else if (suiteStarting(line)) {
			saveSuiteOrder(line);
		}
	}

	private boolean collectingSuiteName() {
		if (pendingSuiteBeginEvent != null)
			return true;

		return false;
	}

	private void testStarted(String testName) throws CoreException {
		postSuiteBeginEventIfNecesary();
		currentTestName = testName;

		TestStartEvent event = new TestStartEvent(currentTestName);
		testEvents.add(event);
	}

	private void postSuiteBeginEventIfNecesary() {
		if (!collectingSuiteName())
			return;

		testEvents.add(pendingSuiteBeginEvent);
		pendingSuiteBeginEvent = null;
	}

	/**
	 * After any handled result the running test's output buffer is replaced; an unknown code
	 * returns early and keeps it.
	 */
	private void testMayHaveEnded(int testResult, String file, String lineNumber, String message) throws CoreException {
		if (testResult == TEST_SUCCESSED) {

			testEvents.add(new TestSuccessEvent(currentSuiteName, currentTestName, "OK"));
		} else if (testResult == TEST_FAILED) {
			testFailure(file, lineNumber, message);
		} else if (testResult == TEST_ERROR) {
			testError();
		} else if (testResult == CONSOLE_LINK) {
			// Only the file's last path segment forms the key, matching how
			// saveRegOfFailedConsoleOutput stores it: "src/a/foo.cpp" with line "42" looks up
			// "foo.cpp:42", and the region is null when no such console line was seen.
			String[] result = file.split("/");
			String fileName = result[result.length - 1];

			String key = fileName + ":" + lineNumber;
			IRegion region = regMap.get(key);

			ConsoleLinkEvent event = new ConsoleLinkEvent(region, file, lineNumber);
			addNewEvent(event);
		} else if(testResult == ABNORMAL_DEFECT) {
			testAbnormalDefect(message);
		} else {
			testEvents.add(new NonEvent());
			return;
		}
		
		runningTestOutput = new RunningTestOutput();
	}

	private void testError() {
		String exceptionType = ERROR_backwardCompatible;
		String firstLine = runningTestOutput.lineAt(1);
		Pattern exceptionPattern = Pattern.compile("Exception thrown (.*).");
		Matcher matcher = exceptionPattern.matcher(firstLine);
		if (matcher.matches())
			exceptionType = matcher.group(1);

		TestErrorEvent event = new TestErrorEvent(currentSuiteName, currentTestName, exceptionType);
		testEvents.add(event);
	}

	private void testFailure(String file, String lineNumber, String message) {
		// A missing location is taken from the matching test in the explorer tree, with the file
		// made relative by cutting off the project path length. It stays unknown for a test the
		// explorer does not list.
		if (file == null || lineNumber == null) {
			TXTestCase test = currentExplorerTest();
			
			
			if (file == null && test != null)
				file = test.getFile().getLocation().toString().substring(project.getLocation().toString().length());
			if (lineNumber == null && test != null)
				lineNumber = new Integer(test.getLineNumber()).toString();
		}

		addNewEvent( new TestFailureEvent(currentSuiteName, currentTestName, file, lineNumber , message));
	}

	private void testAbnormalDefect(String message) {

		TXTestCase test = currentExplorerTest();

		// The test's absolute location is split around the project path and the part after it is
		// kept, for example "/work/proj/src/foo.cpp" under "/work/proj" gives "/src/foo.cpp".
		String file = test == null ? null : test.getFile().getLocation().toString().split(Pattern.quote(project.getLocation().toString()))[1];
		String lineNumber = test == null ? null : new Integer(test.getLineNumber()).toString();

		addNewEvent( new AbnormalDefectEvent(currentSuiteName, currentTestName, file, lineNumber, message) );
	}

	/**
	 * The explorer's node of the current test, or null when the explorer does not list it. As in
	 * TXView.statusUpdate, a typed suite "Suite/0" is listed as "Suite/*" and a parameterized case
	 * "Case/0" as "Case/*".
	 */
	private TXTestCase currentExplorerTest() {
		TXTestRoot root = TXView.getTXViewPart().getTXTestRoot();
		int suiteIndex = root.getChildNodeIndex(root.contains(currentSuiteName) ? currentSuiteName
				: currentSuiteName.replaceFirst("/[^/]*$", "/*"));
		if (suiteIndex < 0)
			return null;
		TXTestSuite suite = (TXTestSuite) root.getChildNode(suiteIndex);
		int testIndex = suite.getChildNodeIndex(suite.contains(currentTestName) ? currentTestName
				: currentTestName.split("/")[0] + "/*");
		return testIndex < 0 ? null : (TXTestCase) suite.getChildNode(testIndex);
	}

	private void suiteEnded() {
		// A suite with no started tests still gets its begin event here, before the end event.
		postSuiteBeginEventIfNecesary();
		testEvents.add(new SuiteEndEvent(currentSuiteName));
		currentSuiteName = null;
	}


	private boolean suiteStarting(String line) {

		if (!line.startsWith("[----------] "))
			return false;

		return true;
	}
	
	private void saveSuiteOrder ( String line ) {
		// For "[----------] 3 tests from FooTest (12 ms total)" the split leaves "FooTest (12 ms
		// total)", and the later splits cut it to "FooTest"; a header with no test count gives one
		// piece and is ignored.
		String[] result = line.split("[0-9]+ test[s]? from ");
		if(result.length < 2) return;
		
		String suiteName = result[1].split(",")[0].split(" \\(.*\\)")[0];
		
		if(!suiteOrder.contains(suiteName))
			suiteOrder.add(suiteName);
	}

	private void suiteStarted(String suiteName, int runCount) throws CoreException {
		// The open suite is closed first, so each begin event is followed by its end event before
		// the next suite begins.
		if (currentSuiteName != null)
			suiteEnded();

		currentSuiteName = suiteName;
		SuiteBeginEvent event = new SuiteBeginEvent(currentSuiteName, runCount);

		pendingSuiteBeginEvent = event;
	}

	private boolean isTestFailed(String line) {
		// String.matches must cover the whole line, so text after "Failure" stops the match.
		if (line.matches(".*\\.cpp:[0-9]+: Failure"))
			return true;

		return false;
	}
	
	private void saveRegOfFailedConsoleOutput ( IRegion lineregion, String line ) {
		String[] result = line.split("/");
		String realPath = null;
		// For "/work/proj/src/foo.cpp:42: Failure" the segment "foo.cpp:42: Failure" is picked,
		// which gives the key "foo.cpp:42"; a repeated key replaces the older region.
		for ( int i = 0; i < result.length; i++ ) {
			if(!result[i].matches(".*\\.cpp:[0-9]+: Failure")) continue;
			realPath = result[i];
			break;
		}
		
		if ( realPath == null ) return;
		String key = realPath.split(": Failure")[0];
		regMap.put(key, lineregion);
	}

	private boolean sessionStarting(String line) {
		return line.startsWith(SESSIONSTART, LINEPREFIXLENGTH);
	}

	private void sessionStarted() {
		testEvents.add(new SessionStartEvent(config));

		// Regions and suite names from an earlier run are dropped, so links never point into old
		// console text.
		regMap.clear();
		suiteOrder.clear();
	}

	private boolean sessionEnding(String line) {
		return line.endsWith(SESSIONEND);
	}

	private void sessionEnded(final IRegion lineregion) {
		Display display = UnitTestPlugin.getDisplay();
		SyncService syncService = null;

		try {
			final String projectName = CDebugUtils.getProjectName(config);
			final TXView txViewPart = TXView.getTXViewPart();

			// Returning here still runs the finally block, but it also skips the XML parsing and
			// the SessionEndEvent below.
			if (needDownloadXML == false)
				return;

			// syncExec blocks until the UI thread has reset the explorer, so the tree is fresh
			// before any event for this run is queued.
			display.syncExec(new Runnable() {
				public void run() {
					txViewPart.initializeTX(projectName);
				}
			});
			needDownloadXML = false;

			syncService = runDevice.getSyncService();
			syncService.doPull(runDevice.getFileEntry(targetXMLPath), destXMLPath, NullSyncProgressMonitor.getInstance(), Preferences.getTimeOut());
			// The remote file is deleted only after a successful pull, because a failed pull
			// throws before this line.
			runDevice.executeShellCommand("rm " + targetXMLPath);
			GlobalValues.RESULT_XML_PATH = destXMLPath;

		} catch (Exception e) {
			// A failed pull is only logged; parsing below still reads whatever RESULT_XML_PATH
			// names.
			logger.error("Failed to retrieve a result file", e);
		} finally {
			IOUtil.tryClose(syncService);
		}

		// read a result xml
		FileInputStream in = null;

		try {
			File file = null;
			// This special name is resolved inside the project folder, and the finally block below
			// deletes that file.
			if(GlobalValues.RESULT_XML_PATH.equals("teMp_gtEst_resUlt_fOr_tiZen.xml")) {
				file = new File(project.getLocation().toString() + "/" + "teMp_gtEst_resUlt_fOr_tiZen.xml");
			} else {
				file = new File(GlobalValues.RESULT_XML_PATH);
			}

			in = new FileInputStream(file);

			// The whole file is read into a buffer of its length with a single read call.
			byte[] buffer = new byte[(int) file.length()];
			in.read(buffer);

			SAXBuilder builder = new SAXBuilder();
			// External entities are turned off, and the resolver returns empty content for any
			// entity or DTD reference, so nothing outside the file is loaded.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			String xmlResult = new String(buffer, "UTF-8");

			Document doc = builder.build(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));
			Element root = doc.getRootElement();
			List<Element> suites = root.getChildren("testsuite");
			Element[] testedSuites = getTestedSuites(suites);

			for (int suiteIndex = 0; suiteIndex < testedSuites.length; suiteIndex++) {
				Element suite = testedSuites[suiteIndex];
				suiteStarted(suite.getAttributeValue("name"), runCount(suite));

				List<Element> cases = suite.getChildren();

				for (int caseIndex = 0; caseIndex < cases.size(); caseIndex++) {
					Element testCase = cases.get(caseIndex);
					String status = testCase.getAttributeValue("status");

					// Cases not run are skipped, the same filter runCount uses, so the tests
					// started match the count in the suite's begin event.
					if (!("run".equals(status)))
						continue;

					testStarted(testCase.getAttributeValue("name"));

					if (testCase.getChildren("failure").size() != 0) {
						List<Element> failures = testCase.getChildren("failure");
						Element lastFailure = failures.get(failures.size() - 1);
						// Only the last failure decides whether the whole test counts as an
						// abnormal defect.
						String failMessage = lastFailure.getContent(0).getValue().trim();

						boolean isAbnormalDefect = false;
						if (failMessage.startsWith(ABNORMAL_TERMITATION) || failMessage.equals(TEST_TIME_OUT)) {
							isAbnormalDefect = true;
						}

						for (int failureIndex = 0; failureIndex < failures.size(); failureIndex++) {
							Element error = failures.get(failureIndex);
							String errorString = error.getContent(0).getValue();
							String[] lines = errorString.split("\n");
							String failureFile = "";
							String line = "";
							String message = "";

							// parse a file name and line
							
							String[] files = lines[0].split("[:]");
							if(files.length == 2) {
								failureFile = files[0];
								line = files[1];
							}
							// Each later line is added after a newline and is cut at a literal
							// backslash-zero pair.
							for (int i = 1; i < lines.length; i++)
								if (lines[i].contains("\\0")) {
									message += "\n"
											+ lines[i].substring(0,
													lines[i].indexOf("\\0"));
								} else {
									message += "\n" + lines[i];
								}
						
							String projectPrefix = Pattern.quote(project.getLocation().toString() + "/");
							// Only a file under the project path splits into two parts, which
							// turns "/work/proj/src/foo.cpp" into "src/foo.cpp"; an empty file
							// takes the else branch.
							if ((failureFile.split(projectPrefix)).length == 2) {
								String relativeFile = failureFile.split(projectPrefix)[1];

								if (failureIndex == 0 && isAbnormalDefect == false)
									testMayHaveEnded(TEST_FAILED, relativeFile, line, message);
								testMayHaveEnded(CONSOLE_LINK, relativeFile, line,
										message);
							} else {
								// Without a usable location, the failure event gets null file and
								// line, which testFailure then takes from the explorer.
								if (failureIndex == 0 && isAbnormalDefect == false)
									testMayHaveEnded(TEST_FAILED, null, null, message);
								else if (isAbnormalDefect == true && failureIndex == failures.size() - 1)
									testMayHaveEnded(ABNORMAL_DEFECT, null, null, failMessage);
							}

						}
					} else {
						// A case with no failure elements is reported as a success.
						testMayHaveEnded(TEST_SUCCESSED, "", "", "");
					}
				}

			}

		} catch (FileNotFoundException e) {
			logger.error("Failed to parse a result", e);
		} catch (IOException e) {
			logger.error("Failed to parse a result", e);
		} catch (CoreException e) {
			logger.error("Failed to parse a result", e);
		} catch (JDOMException e) {
			logger.error("Failed to parse a result", e);
		} finally {
			IOUtil.tryClose(in);
			// The local temp file is deleted whether or not parsing worked.
			File tempFile = new File(project.getLocation().toString() + "/" + "teMp_gtEst_resUlt_fOr_tiZen.xml");
			if(tempFile.exists()) 
				tempFile.delete();
		}

		// This closes the last suite opened in the loop; with no suites it queues an end event
		// with a null name.
		suiteEnded();
		testEvents.add(new SessionEndEvent());
	}

	/**
	 * Counts the child cases whose status is "run", the number passed to each SuiteBeginEvent.
	 */
	private int runCount(Element e) {
		int count = 0;
		List<Element> list = e.getChildren();
		int size = list.size();

		for (int i = 0; i < size; i++) {
			Element testcase = list.get(i);
			if (testcase.getAttributeValue("status").equals("run")) {
				count++;
			}
		}
		return count;
	}

	private Element[] getTestedSuites(List<Element> suites) {
		return suites.toArray(new Element[suites.size()]);
	}

	/**
	 * Arms the download for the next session end: the device file is pulled to the local path and
	 * then removed.
	 */
	public void setXMLPath(String targetXMLPath, String destXMLPath) {
		this.targetXMLPath = targetXMLPath;
		this.destXMLPath = destXMLPath;
		needDownloadXML = true;
	}


	/**
	 * Output of the running test, swapped for a fresh instance after each handled result;
	 * testError reads its second line for the exception text.
	 */
	private class RunningTestOutput {
		private ArrayList<String> lines = new ArrayList<String>();

		public String lineAt(int index) {
			return lines.get(index);
		}
	}

}
