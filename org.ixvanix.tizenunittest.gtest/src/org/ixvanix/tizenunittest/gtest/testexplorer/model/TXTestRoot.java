package org.ixvanix.tizenunittest.gtest.testexplorer.model;

/**
 * The invisible root of the Test Explorer tree; its children are the suites.
 */
public class TXTestRoot extends TXTestNode {
	public TXTestRoot() {
		super("", TXNodeStatus.notrun, null, 0); //$NON-NLS-1$
	}
}
