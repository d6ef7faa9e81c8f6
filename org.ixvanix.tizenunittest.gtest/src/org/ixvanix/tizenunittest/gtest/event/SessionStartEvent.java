/*
 * TestEvent holding a launch configuration. getProjectName asks the CDT debug utilities for the
 * configured project name; on CoreException it prints the stack trace and returns null.
 */
package org.ixvanix.tizenunittest.gtest.event;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SessionStartEvent implements TestEvent{

	public ILaunchConfiguration config;

	public SessionStartEvent(ILaunchConfiguration config) {
		super( );
		this.config = config;
	}

	public String getProjectName(){
	 String strName = null;
		try {
			strName = CDebugUtils.getProjectName(config);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return strName;
	}
}
