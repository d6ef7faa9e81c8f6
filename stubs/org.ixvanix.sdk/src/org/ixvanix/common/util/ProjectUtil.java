package org.ixvanix.common.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

/**
 * Stand-in for the SDK (not served by any registry): the project's SDK description, read from the
 * project's own preferences (node org.ixvanix.common, key platformVersion).
 */
public class ProjectUtil {
	public static ProjectDescription getTizenProjectDescription(IProject project) {
		return new ProjectDescription(project);
	}

	public static class ProjectDescription {
		private final IProject project;

		ProjectDescription(IProject project) {
			this.project = project;
		}

		public ProfileInfo getProfileInfo() {
			return new ProfileInfo(new ProjectScope(project).getNode("org.ixvanix.common").get("platformVersion", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static class ProfileInfo {
		private final String platformVersion;

		ProfileInfo(String platformVersion) {
			this.platformVersion = platformVersion;
		}

		public String getLatestPlatformVersion() {
			return platformVersion;
		}
	}
}
