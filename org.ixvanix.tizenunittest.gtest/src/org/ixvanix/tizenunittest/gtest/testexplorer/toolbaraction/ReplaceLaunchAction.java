package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;

/** Lets the user choose another launch configuration for running the checked tests. */
public class ReplaceLaunchAction extends Action {
    /** parent of the dialog */
    private Shell shell;

    /** the explorer whose run checked action is replaced */
    private TXView view;

    /**
     * constructor
     * @param shell Shell instance
     * @param view TXView instance
     */
    public ReplaceLaunchAction(Shell shell, TXView view) {
        super(UnitTestMessages.TXVIEW_LABEL_RESET_LAUNCH);
        this.shell = shell;
        this.view = view;
    }

    @Override
    public void run() {
        // The dialog is an inner class of the rerun action, so it stores the chosen configuration
        // on that action and reruns it as soon as the dialog closes.
        view.getRerunLastTestActionTX().new TXDialog(shell, SWT.NONE).open();
    }
}
