/*
 * Supplies the launch dialog's tabs, the same set in every mode, since mode is not read.
 */
package org.ixvanix.tizenunittest.gtest.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The tabs of a unit-test launch configuration.
 */
public class UnitTestTabGroup extends AbstractLaunchConfigurationTabGroup {
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Main comes first, then the standard Common tab.
		setTabs(new ILaunchConfigurationTab[] { new UnitTestMainTab(), new CommonTab() });
	}
}
