/*
 * Integration tests that open the Calc and CalcTest example projects, build them in the running
 * workbench and check the results. They check problem markers, the saved Debug build settings,
 * unittest.xml and the files a build writes. The build helper needs a display thread: it arms a
 * timer that presses Escape while building is set and records in dialogShown that the timer fired.
 * Refusals are read in one of two ways: as a dialog plus a single marker through assertBuildError,
 * or as the innermost status of the thrown CoreException through buildError. The remaining tests
 * call UnitTestXml, UnitTestCommon, UnitTestNature, ProjectResource and Utils directly.
 */
package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.ixvanix.tizenunittest.gtest.Utils;
import org.ixvanix.tizenunittest.gtest.builder.ProjectResource;
import org.ixvanix.tizenunittest.gtest.builder.UnitTestNature;
import org.ixvanix.tizenunittest.gtest.common.UnitTestCommon;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.common.UnitTestXml;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

public class BuildTest {
	/**
	 * True only while build is inside project.build; the closer stops rescheduling itself once
	 * this is false.
	 */
	static boolean building;
	/**
	 * Reset by each build and set when the closer fires during it. That needs the event loop to
	 * run while the build blocks the display thread, as a modal dialog's loop does.
	 */
	static boolean dialogShown;

	/**
	 * Gives the messages of all C model problem markers on the project and its members as "[m1,
	 * m2]", so "[]" means no problems; a marker without a message shows as an empty entry.
	 */
	static String markers(IProject project) throws CoreException {
		return Arrays.toString(Arrays.stream(project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE))
				.map(m -> m.getAttribute(IMarker.MESSAGE, "")).toArray());
	}

	/** The build settings of a configuration of the project. */
	static Preferences settings(IProject project) {
		// The tests change the project's Debug configuration through keys here (arch, type,
		// coverage, sources and per-tool nodes); the parent node holds defaultConfig.
		return new ProjectScope(project).getNode("org.eclipse.cdt.managedbuilder.core").node("Debug");
	}

	/** Builds the project; an error dialog it opens is answered with Escape. */
	static void build(IProject project) throws CoreException {
		// This is null unless the caller runs on a display's thread, and a null makes the
		// timerExec below throw.
		Display display = Display.getCurrent();
		dialogShown = false;
		// Posts an Escape press and release as events to whatever control has focus, which closes
		// a focused dialog.
		Runnable closer = new Runnable() {
			public void run() {
				if (building) {
					dialogShown = true;
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = SWT.ESC;
					display.post(key);
					key.type = SWT.KeyUp;
					display.post(key);
					// Repeats every 300 ms so a second dialog is closed too; the chain ends once
					// building is false.
					display.timerExec(300, this);
				}
			}
		};
		building = true;
		// The first Escape comes one second after the build starts, giving a dialog time to open.
		display.timerExec(1000, closer);
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		} finally {
			// Cleared in finally so that a build that throws, as buildError expects, still stops
			// the closer.
			building = false;
		}
	}

	/** Calc built, and CalcTest ready to build. */
	static IProject[] example() throws Exception {
		IProject target = Example.open("Calc");
		IProject test = Example.open("CalcTest");
		Example.index(test);
		// The target is built first because the test build refuses a target whose build failed.
		build(target);
		return new IProject[] { target, test };
	}

	static void assertBuildError(IProject test, String message) throws CoreException {
		build(test);
		// The refusal must both open a dialog and leave exactly one problem marker carrying the
		// message.
		assertTrue(dialogShown);
		assertEquals("[" + message + "]", markers(test));
	}

	/** The message of the error status the build ends with. */
	static String buildError(IProject project) {
		IStatus status = assertThrows(CoreException.class, () -> build(project)).getStatus();
		// Follows the first child, or else the status of a nested CoreException, until neither
		// remains. For example, a MultiStatus whose first child wraps a CoreException with a plain
		// ERROR status yields that plain status's message.
		while (status.getChildren().length > 0 || status.getException() instanceof CoreException) {
			status = status.getChildren().length > 0 ? status.getChildren()[0] : ((CoreException) status.getException()).getStatus();
		}
		return status.getMessage();
	}

	@Test
	public void buildsExampleUnitTestProject() throws Exception {
		// p[0] is Calc and p[1] is CalcTest.
		IProject[] p = example();
		assertEquals("[]", markers(p[0]));
		// This object is not in the target's build, and after the build unittest.xml lists only
		// calc.o.
		new UnitTestXml(p[1]).setTargetObjectFile("\"${CALC}/Debug/src/gone.o\"");
		build(p[1]);
		assertFalse(dialogShown);
		assertEquals("[]", markers(p[1]));
		// The target's inc folder is added once to each compiler; the C++ list keeps its
		// /usr/include entry, and values are joined by |.
		assertEquals("\"${CALC}/inc\"", settings(p[1]).node("C Compiler").get("gnu.c.compiler.option.include.paths", ""));
		assertEquals("/usr/include|\"${CALC}/inc\"", settings(p[1]).node("C++ Compiler").get("gnu.cpp.compiler.option.include.paths", ""));
		// The object taken from unittest.xml is already quoted and is quoted once more in the
		// linker's other-objects option.
		assertEquals("\"\"${CALC}/Debug/src/calc.o\"\"", settings(p[1]).node("C++ Linker").get("gnu.cpp.link.option.userobjs", ""));
		assertEquals("[\"${CALC}/Debug/src/calc.o\"]", new UnitTestXml(p[1]).getTargetObjectFile().toString());
		assertEquals("main.c", new UnitTestXml(p[1]).getTargetMainFile());
		// The target's main.c is copied into the test project as the hidden src/.main.c, with main
		// renamed main1 by a leading define.
		assertTrue(Example.read(p[1], "src/.main.c").startsWith("#define main main1\n#include <stdio.h>"));
		Process run = new ProcessBuilder(p[1].getLocation().append("Debug/CalcTest").toString()).redirectErrorStream(true).start();
		String output = new String(run.getInputStream().readAllBytes());
		// gtest exits with 1 when any test fails; here 8 tests pass and CalcTest.WrongSum fails.
		assertEquals(1, run.waitFor());
		assertTrue(output.contains("[  PASSED  ] 8 tests.") && output.contains("[  FAILED  ] CalcTest.WrongSum"), output);
	}

	@Test
	public void refusesTargetMissingFromUnitTestXml() throws Exception {
		IProject test = example()[1];
		test.getFile("unittest.xml").delete(true, null);
		// Without unittest.xml, the build throws with the wizard's XML error instead of opening a
		// dialog.
		assertEquals(UnitTestMessages.WIZARD_ERROR_UNITTEST_XML, buildError(test));
		// a unittest.xml without a target: the project comment names it after a 12-character prefix
		test.getFile("unittest.xml").create(new java.io.ByteArrayInputStream("<tizen_unittest/>".getBytes()), true, null);
		org.eclipse.core.resources.IProjectDescription description = test.getDescription();
		description.setComment("Unit test : Calc");
		test.setDescription(description, null);
		build(test);
		// With the target found through the project comment, the build leaves no problems.
		assertEquals("[]", markers(test));
	}

	@Test
	public void refusesMissingOrClosedTarget() throws Exception {
		IProject[] p = example();
		p[0].close(null);
		// A closed target and a deleted target give the same error, bound to the target's name.
		assertEquals(NLS.bind(UnitTestMessages.BUILD_ERROR_TARGET_EXISTS, "Calc"), buildError(p[1]));
		p[0].delete(true, true, null);
		assertEquals(NLS.bind(UnitTestMessages.BUILD_ERROR_TARGET_EXISTS, "Calc"), buildError(p[1]));
	}

	@Test
	public void refusesTargetThatDidNotBuild() throws Exception {
		IProject[] p = example();
		// The appended text breaks calc.c, so the target's build leaves an error marker.
		p[0].getFile("src/calc.c").appendContents(new java.io.ByteArrayInputStream("syntax error".getBytes()), true, false, null);
		build(p[0]);
		assertTrue(markers(p[0]).contains("error"));
		assertBuildError(p[1], NLS.bind(UnitTestMessages.ERROR_TARGET_BUILD_FAILURE, "Calc"));
	}

	@Test
	public void refusesOtherConfigurationOrArchitecture() throws Exception {
		IProject[] p = example();
		settings(p[0]).put("arch", "armv7l");
		// armv7l stands against the test project's architecture, which keeps its default.
		assertBuildError(p[1], NLS.bind(UnitTestMessages.WIZARD_ERROR_ARCH_MISS, "Calc"));
		settings(p[0]).parent().put("defaultConfig", "Release");
		// Calc's default configuration becomes Release, with sources set to src, so it no longer
		// matches the test project's Debug.
		settings(p[0]).parent().node("Release").put("sources", "src");
		assertBuildError(p[1], NLS.bind(UnitTestMessages.WIZARD_ERROR_CONF_MISS, "Calc"));
	}

	@Test
	public void checksCoverageOptionOfApplicationTargets() throws Exception {
		IProject[] p = example();
		String coverage = "-fprofile-arcs -ftest-coverage";
		settings(p[0]).put("coverage", coverage);
		// An application target built with the coverage flags requires them of the test project,
		// which lacks them here.
		assertBuildError(p[1], NLS.bind(UnitTestMessages.WIZARD_ERROR_GCOV_OPTION_MISS, "Calc"));
		// a shared library target is not asked for the option
		settings(p[0]).put("type", "share");
		build(p[1]);
		assertFalse(dialogShown);
		// the test project's option is dropped when the target has none
		settings(p[0]).put("type", "app");
		settings(p[0]).put("coverage", "");
		settings(p[1]).put("coverage", coverage);
		build(p[1]);
		assertEquals("[]", markers(p[1]));
		// The build clears the test project's coverage value to an empty string; it keeps the key
		// rather than removing it, since get returns "" and not null.
		assertEquals("", settings(p[1]).get("coverage", null));
	}

	@Test
	public void unitTestXmlKeepsTargetMainAndObjects() throws Exception {
		UnitTestXml xml = new UnitTestXml(Example.open("CalcTest"));
		xml.createXml(Example.open("Calc"));
		assertEquals("Calc", xml.getTargetProject().getName());
		// A freshly created xml names the target but no object files, and this is null rather than
		// an empty list.
		assertNull(xml.getTargetObjectFile());
		xml.setTargetMainName("main.c");
		for (String object : new String[] { "a.o", "b.o", "a.o", "c.o" }) {
			xml.setTargetObjectFile(object);
		}
		xml.removeTargetObjectFile("a.o");
		// a.o was added twice and removed once, yet neither copy remains, and the list keeps
		// insertion order.
		assertEquals("[b.o, c.o]", xml.getTargetObjectFile().toString());
		assertEquals("main.c", xml.getTargetMainFile());
	}

	@Test
	public void unitTestCommonEditsProjectsAndFiles() throws Exception {
		IProject target = Example.open("Calc");
		IProject test = Example.open("CalcTest");
		UnitTestCommon.changeBuilder(target);
		// changeBuilder stores, in the target's Debug settings, a builder id from this plugin's
		// builder package.
		assertTrue(settings(target).get("builder", "").startsWith("org.ixvanix.tizenunittest.gtest.builder."));
		target.getFolder("include").create(true, true, null);
		new UnitTestCommon().setSourceEntry(test, target);
		// The target's new include folder is linked into the test project as "Calc's include" and
		// becomes a source entry beside src.
		assertTrue(test.getFolder("Calc's include").isLinked());
		assertEquals(Set.of("src", "Calc's include"), Set.of(settings(test).get("sources", "").split("\\|")));
		IFile copy = test.getFile("src/copy.c");
		UnitTestCommon.fileCopy(target.getFile("src/main.c").getLocation().toString(), copy);
		new UnitTestCommon().setStringtoFile(copy.getLocation().toString(), target.getLocation().toString(),
				new ArrayList<IFile>(List.of(target.getFile("inc/calc.h"), test.getFile("src/calc_test.cpp"))));
		String text = Example.read(test, "src/copy.c");
		// Only inc/calc.h, a path relative to the target location, is written ahead of the copied
		// text, inside an extern "C" block.
		assertTrue(text.startsWith("extern \"C\"{\n#include \"inc/calc.h\"\n}\n#include <stdio.h>"), text);
		// Backslashes become slashes and the value is wrapped in double quotes.
		assertEquals("\"C:/a/b\"", UnitTestCommon.makePropertyOption("C:\\a\\b"));
	}

	@Test
	public void dividesTargetMainFromOtherSources() throws Exception {
		IProject target = Example.open("Calc");
		IProject test = Example.open("CalcTest");
		Example.index(target);
		List<IFile> sources = List.of(target.getFile("src/calc.c"), target.getFile("src/main.c"));
		// main_num is static and sets the suffix of the renamed main: 3 gives "#define main
		// main3".
		UnitTestCommon.main_num = 3;
		// Returns the sources other than main.c, here only calc.c, and writes main.c's copy as
		// src/.main.c.
		assertEquals(List.of(sources.get(0)), new UnitTestCommon().divideCFile(sources, test, target, null));
		assertTrue(Example.read(test, "src/.main.c").startsWith("#define main main3\n"));
		test.getFile("src/.main.c").delete(true, null);
		// The parallel variant gives the same split and writes the deleted .main.c again;
		// unittest.xml then names main.c as the target's main.
		assertEquals(List.of(sources.get(0)), new UnitTestCommon().divideCFileParallel(sources, test, target, null));
		assertTrue(test.getFile("src/.main.c").exists());
		assertEquals("main.c", new UnitTestXml(test).getTargetMainFile());
	}

	@Test
	public void addsAndRemovesUnitTestNature() throws Exception {
		IProject project = Example.open("Calc");
		UnitTestNature.addNatureToProject(project, null);
		UnitTestNature.addNatureToProject(project, null);
		// Adding the nature twice leaves one entry, after the existing C nature.
		assertEquals(List.of("org.eclipse.cdt.core.cnature", UnitTestNature.NATURE_ID), List.of(project.getDescription().getNatureIds()));
		assertEquals(project, ((UnitTestNature) project.getNature(UnitTestNature.NATURE_ID)).getProject());
		UnitTestNature.removeNatureFromProject(project, null);
		assertFalse(project.hasNature(UnitTestNature.NATURE_ID));
	}

	@Test
	public void findsBuildSourcesAndOptions() throws Exception {
		IProject target = example()[0];
		settings(target).put("sources", "");
		assertEquals(List.of(target.getFile("src/calc.c"), target.getFile("src/main.c")),
				new ProjectResource(target).getTargetBuildResources().stream().sorted(Comparator.comparing(IResource::getName)).toList());
		IConfiguration configuration = ManagedBuildManager.getBuildInfo(target).getDefaultConfiguration();
		// The include path comes back quoted and made absolute with the target's location; an
		// option without values gives an empty array.
		assertEquals(List.of("\"" + target.getLocation() + "/inc\""),
				List.of(Utils.parseOptionValue(configuration, "C Compiler", "gnu.c.compiler.option.include.paths")));
		assertEquals(0, Utils.parseOptionValue(configuration, "C Compiler", "gnu.c.compiler.option.other").length);
	}
}
