/*
 * Serves the Test Explorer tree from TXTestNode objects: the roots and children of a node are its
 * child array, and only test cases report a parent.
 */
package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;

/**
 * The tree of a TXTestRoot: its suites, and their cases.
 */
public class TXContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((TXTestNode) inputElement).getElements();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((TXTestNode) parentElement).getElements();
	}

	@Override
	public Object getParent(Object element) {
		// Suites report null, even though addTestNode made the root their parent.
		return element instanceof TXTestCase ? ((TXTestCase) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((TXTestNode) element).getElements().length > 0;
	}
}
