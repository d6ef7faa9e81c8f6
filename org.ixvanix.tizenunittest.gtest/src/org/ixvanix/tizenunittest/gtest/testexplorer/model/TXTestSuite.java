package org.ixvanix.tizenunittest.gtest.testexplorer.model;

import org.eclipse.core.resources.IFile;

/**
 * A test suite; its children are its test cases. A suite declared without a file of its own (TEST
 * and TEST_F) is located at its first case.
 */
public class TXTestSuite extends TXTestNode {
	private final TXTestType testType;

	public TXTestSuite(String name, TXTestType testType, IFile file, int lineNumber) {
		super(name, TXNodeStatus.notrun, file, lineNumber);
		this.testType = testType;
	}

	@Override
	public IFile getFile() {
		// Falls back to the first case only while the suite has no file and has at least one case.
		// Otherwise it returns the suite's own file, which may be null.
		return super.getFile() == null && getElements().length > 0 ? getChildNode(0).getFile() : super.getFile();
	}

	@Override
	public int getLineNumber() {
		// Whether to fall back depends on the suite's file, not its line, so a suite with a file
		// keeps its own line even when that is 0.
		return super.getFile() == null && getElements().length > 0 ? getChildNode(0).getLineNumber() : super.getLineNumber();
	}

	public TXTestType getTestType() {
		return testType;
	}
}
