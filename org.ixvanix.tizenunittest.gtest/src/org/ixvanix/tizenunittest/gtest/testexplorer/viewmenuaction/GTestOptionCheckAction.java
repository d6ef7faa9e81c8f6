package org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.Action;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;

/**
 * A gtest option of the launch configuration the explorer last ran, as a check box. The launch
 * attribute holds the option while it is checked and "" otherwise; without a configuration the
 * action is disabled.
 */
public class GTestOptionCheckAction extends Action {
    /** the option, e.g. " --gtest_shuffle" */
    private String option;

    /** the launch attribute that holds it */
    private String launchAttributeName;

    /** the configuration the option belongs to */
    private ILaunchConfiguration launchConfiguration;

    /**
     * constructor
     * @param text menu text
     * @param option gtest option
     * @param launchAttributeName attribute of the launch configuration
     */
    public GTestOptionCheckAction(String text, String option, String launchAttributeName) {
        super(text, AS_CHECK_BOX);
        this.option = option;
        this.launchAttributeName = launchAttributeName;
        // Starts disabled and unchecked until init is called with a configuration.
        init(null);
    }

    /**
     * Shows the option as the configuration holds it.
     * @param launchConfiguration the configuration, or null
     */
    public void init(ILaunchConfiguration launchConfiguration) {
        this.launchConfiguration = launchConfiguration;
        setEnabled(launchConfiguration != null);
        try {
            // The && keeps getAttribute from being called on a null configuration. Any non-empty
            // stored value reads as checked.
            setChecked(launchConfiguration != null && !launchConfiguration.getAttribute(launchAttributeName, "").isEmpty()); //$NON-NLS-1$
        } catch (CoreException e) {
            UnitTestPlugin.log(e);
        }
    }

    /**
     * The value stored while the option is checked; null leaves it unchecked.
     */
    protected String getValue(String option) {
        return option;
    }

    @Override
    public void run() {
        // Unchecking stores "", which init reads back as off.
        String value = isChecked() ? getValue(option) : ""; //$NON-NLS-1$
        // A null value from getValue, such as a cancelled file dialog, reverts the check and
        // leaves the configuration untouched.
        if (value == null) {
            setChecked(false);
            return;
        }
        try {
            ILaunchConfigurationWorkingCopy workingCopy = launchConfiguration.getWorkingCopy();
            workingCopy.setAttribute(launchAttributeName, value);
            // doSave returns the saved configuration, which later runs edit instead of the earlier
            // one.
            launchConfiguration = workingCopy.doSave();
        } catch (CoreException e) {
            // On failure the check box keeps its new state while the stored attribute keeps the
            // old one.
            UnitTestPlugin.log(e);
        }
    }
}
