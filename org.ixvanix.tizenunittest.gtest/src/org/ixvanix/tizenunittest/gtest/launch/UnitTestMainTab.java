/*
 * Edits the two attributes the launch delegate reads, the project name and the program path.
 * initializeFrom copies them into a combo and a text field, each edit asks the dialog to refresh,
 * and performApply writes the text back unchanged.
 */
package org.ixvanix.tizenunittest.gtest.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;

/**
 * Picks the project and the test binary (its path in the project) of a unit-test launch.
 */
public class UnitTestMainTab extends AbstractLaunchConfigurationTab {
	private Combo project;
	private Text program;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns, so each label sits to the left of its field and the fields stretch to fill
		// the width.
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Project:"); //$NON-NLS-1$
		// DROP_DOWN leaves the combo editable, so a name that is not in the list can be typed. The
		// list holds the workspace projects as they were when the tab was built.
		project = new Combo(composite, SWT.DROP_DOWN);
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.add(p.getName());
		}
		new Label(composite, SWT.NONE).setText("Test binary:"); //$NON-NLS-1$
		program = new Text(composite, SWT.BORDER);
		project.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		program.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each edit calls the dialog update, which re-reads the tab and refreshes the dialog's
		// buttons and message.
		project.addModifyListener(e -> updateLaunchConfigurationDialog());
		program.addModifyListener(e -> updateLaunchConfigurationDialog());
		setControl(composite);
	}

	/**
	 * A new configuration gets neither attribute, so initializeFrom falls back to "" and shows
	 * both fields empty.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			project.setText(configuration.getAttribute(UnitTestLaunchDelegate.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			program.setText(configuration.getAttribute(UnitTestLaunchDelegate.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			UnitTestPlugin.log(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Stored exactly as typed, empty text included; the delegate looks up the program inside
		// this project.
		configuration.setAttribute(UnitTestLaunchDelegate.ATTR_PROJECT_NAME, project.getText());
		configuration.setAttribute(UnitTestLaunchDelegate.ATTR_PROGRAM_NAME, program.getText());
	}

	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}
}
