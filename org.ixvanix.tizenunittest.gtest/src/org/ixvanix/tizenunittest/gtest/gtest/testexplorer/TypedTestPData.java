package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.eclipse.core.resources.IFile;

/**
 * A TYPED_TEST_P test waiting to be joined with its instantiations: the test name and where it was declared.
 */
public class TypedTestPData extends TestPData {
	/**
	 * Only the type tells it apart from a TEST_P entry.
	 */
	public TypedTestPData(String stringData, IFile file, int lineNumber) {
		super(stringData, file, lineNumber);
	}
}
