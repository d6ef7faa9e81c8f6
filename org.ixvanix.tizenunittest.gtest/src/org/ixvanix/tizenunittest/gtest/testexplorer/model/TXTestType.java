package org.ixvanix.tizenunittest.gtest.testexplorer.model;

/**
 * The googletest macro a suite was declared with.
 */
public enum TXTestType {
	/**
	 * TEST also stands for TEST_F suites.
	 */
	TEST, TEST_P, TYPED_TEST, TYPED_TEST_P
}
