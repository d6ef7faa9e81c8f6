package org.ixvanix.tizenunittest.gtest.testexplorer.model;

import org.eclipse.core.resources.IFile;

/**
 * A test case of a suite, with the reason of an abnormal end.
 */
public class TXTestCase extends TXTestNode {
	private String reason;

	public TXTestCase(String name, IFile file, int lineNumber) {
		this(name, TXNodeStatus.notrun, file, lineNumber);
	}

	public TXTestCase(String name, TXNodeStatus status, IFile file, int lineNumber) {
		super(name, status, file, lineNumber);
	}

	public TXTestSuite getParent() {
		// The cast holds only while cases are added under suites; any other parent throws
		// ClassCastException.
		return (TXTestSuite) parent;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
