package org.ixvanix.tizenunittest.gtest.testexplorer.model;

import org.ixvanix.tizenunittest.gtest.GlobalValues;

/**
 * The status of a test node with its icon. The order matters: a later status is worse, and a
 * node's status only rises.
 */
public enum TXNodeStatus {
	/**
	 * Declaration order is the severity order, so inserting a constant changes how every status
	 * compares with the others.
	 */
	notrun(GlobalValues.NOTRUNNED_IMAGEPATH),
	disabled(GlobalValues.DISABLED_IMAGEPATH),
	success(GlobalValues.SUCCESSED_IMAGEPATH),
	failed(GlobalValues.FAILED_IMAGEPATH),
	abnormal(GlobalValues.ABNORMAL_IMAGEPATH);

	private final String imagePath;

	TXNodeStatus(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
