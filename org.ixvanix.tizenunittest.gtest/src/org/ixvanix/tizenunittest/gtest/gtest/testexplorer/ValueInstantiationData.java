package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.eclipse.core.resources.IFile;

/**
 * An INSTANTIATE_TEST_CASE_P waiting to be joined with its TEST_P tests: the instantiation prefix and where it was declared.
 */
public class ValueInstantiationData extends TestPData {
	/**
	 * Only the type tells it apart from a typed instantiation entry.
	 */
	public ValueInstantiationData(String stringData, IFile file, int lineNumber) {
		super(stringData, file, lineNumber);
	}
}
