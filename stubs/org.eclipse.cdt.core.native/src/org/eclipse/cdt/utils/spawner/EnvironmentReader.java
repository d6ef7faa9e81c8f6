package org.eclipse.cdt.utils.spawner;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for CDT's native bundle (not served by any registry): the process environment as the
 * JVM sees it, with the signatures CDT core 7.4.0 links against.
 */
public final class EnvironmentReader {
	private EnvironmentReader() {
	}

	public static Properties getEnvVars() {
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			properties.setProperty(entry.getKey(), entry.getValue());
		}
		return properties;
	}

	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
