package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.jupiter.api.Test;

public class BuildTest {

	static String markers(IProject project) throws Exception {
		return Arrays.toString(Arrays.stream(project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE))
				.map(m -> m.getAttribute(IMarker.MESSAGE, "")).toArray());
	}

	@Test
	public void buildsExampleUnitTestProject() throws Exception {
		IProject target = Example.open("Calc");
		IProject test = Example.open("CalcTest");
		Example.index();
		target.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals("[]", markers(target));
		test.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals("[]", markers(test));
		Process p = new ProcessBuilder(test.getLocation().append("Debug/CalcTest").toString()).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(1, p.waitFor());
		assertTrue(test.getFile("src/.main.c").exists());
	}
}
