package org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The XML report option: checking it asks for the report file, whose path the launch attribute
 * then holds.
 */
public class GTestOptionCheckActionXML extends GTestOptionCheckAction {
    /** the attribute that holds the report file */
    public static final String XML_PATH_ATTR = "org.ixvanix.tizenunittest.gtest.launch.XML_PATH_ATTR"; //$NON-NLS-1$

    /** parent of the file dialog */
    private Shell shell;

    /**
     * constructor
     * @param text menu text
     * @param option gtest option
     * @param shell parent of the file dialog
     */
    public GTestOptionCheckActionXML(String text, String option, Shell shell) {
        super(text, option, XML_PATH_ATTR);
        this.shell = shell;
    }

    /**
     * The option argument is ignored; the stored value is the chosen path.
     */
    @Override
    protected String getValue(String option) {
        // SWT.SAVE lets the user name a report file that does not exist yet.
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
        // Returns null when the dialog is cancelled, which makes run uncheck the action.
        return dialog.open();
    }
}
