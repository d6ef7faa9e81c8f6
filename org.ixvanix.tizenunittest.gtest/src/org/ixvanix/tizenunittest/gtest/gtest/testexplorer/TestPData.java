package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.eclipse.core.resources.IFile;

/**
 * A TEST_P test waiting to be joined with its instantiations: the test name and where it was
 * declared.
 */
public class TestPData {
	/**
	 * The test name here and in TypedTestPData; the instantiation subclasses keep their prefix in
	 * it instead.
	 */
	private final String stringData;
	private final IFile file;
	private final int lineNumber;

	public TestPData(String stringData, IFile file, int lineNumber) {
		this.stringData = stringData;
		this.file = file;
		this.lineNumber = lineNumber;
	}

	public String getStringData() {
		return stringData;
	}

	public IFile getFile() {
		return file;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
