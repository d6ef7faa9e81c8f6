package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import org.eclipse.core.resources.IFile;

/**
 * An INSTANTIATE_TYPED_TEST_CASE_P waiting to be joined with its TYPED_TEST_P tests: the instantiation prefix and where it was declared.
 */
public class TypeInstantiationData extends TestPData {
	/**
	 * Adds no state; only the type marks the entry as a typed instantiation.
	 */
	public TypeInstantiationData(String stringData, IFile file, int lineNumber) {
		super(stringData, file, lineNumber);
	}
}
