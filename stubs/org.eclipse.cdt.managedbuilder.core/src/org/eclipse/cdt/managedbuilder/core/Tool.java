package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildfileMacroSubstitutor;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Stand-in for CDT managed build (not served by any registry): a tool whose options are the keys
 * of its preferences node.
 */
public class Tool implements ITool {
	final Configuration configuration;
	final Preferences node;

	Tool(Configuration configuration, Preferences node) {
		this.configuration = configuration;
		this.node = node;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public String getName() {
		return node.name();
	}

	public IOption getOptionBySuperClassId(String id) {
		return node.get(id, null) == null ? null : new Option(id);
	}

	/** An option of this tool. */
	public class Option implements IOption {
		final String id;

		Option(String id) {
			this.id = id;
		}

		public Tool getTool() {
			return Tool.this;
		}

		/**
		 * Never throws here, unlike CDT, which throws BuildException when the option does not hold
		 * a string list.
		 */
		public String[] getBasicStringListValue() {
			return getValues(id);
		}
	}

	/** The option ids of this tool that end with the suffix. */
	public List<String> getOptionIds(String suffix) {
		try {
			return Arrays.stream(node.keys()).filter(k -> k.endsWith(suffix)).toList();
		} catch (BackingStoreException e) {
			return List.of();
		}
	}

	public String[] getValues(String id) {
		String value = node.get(id, ""); //$NON-NLS-1$
		return value.isEmpty() ? new String[0] : value.split("\\|"); //$NON-NLS-1$
	}

	/** The values with their macros resolved, as the build sees them. */
	public String[] getResolvedValues(String id) {
		BuildfileMacroSubstitutor substitutor = new BuildfileMacroSubstitutor(configuration, "", " "); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			substitutor.setMacroContextInfo(ManagedBuildManager.getBuildMacroProvider().getMacroContextInfo(1,
					new FileContextData(null, null, null, this)));
			return CdtVariableResolver.resolveStringListValues(getValues(id), substitutor, true);
		} catch (CdtVariableException e) {
			return getValues(id);
		}
	}

	/** Adds the value unless the option holds it already. */
	public void append(String id, String value) {
		List<String> values = new ArrayList<String>(Arrays.asList(getValues(id)));
		if (!values.contains(value)) {
			values.add(value);
			node.put(id, String.join(Configuration.SEPARATOR, values));
		}
	}

	public void remove(String id, String value) {
		List<String> values = new ArrayList<String>(Arrays.asList(getValues(id)));
		values.remove(value);
		node.put(id, String.join(Configuration.SEPARATOR, values));
	}
}
