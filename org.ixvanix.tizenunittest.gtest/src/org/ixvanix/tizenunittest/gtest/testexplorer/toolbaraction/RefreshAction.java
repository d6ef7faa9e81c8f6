/*
 * A toolbar action that re-initializes the explorer with the project name the view already holds,
 * so the test tree is built again from that project; its constructor sets the shared message as
 * both text and tooltip and starts it disabled.
 */
package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import org.eclipse.jface.action.Action;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;

/** Scans the explorer's project again; disabled until a project was loaded. */
public class RefreshAction extends Action {
    /** action name */
    private final String ACTIONNAME = UnitTestMessages.TXVIEW_TOOLTIP_REFLESH;

    /** the explorer to refresh */
    private TXView view;

    /**
     * constructor
     * @param view TXView instance
     */
    public RefreshAction(TXView view) {
        this.view = view;
        setText(ACTIONNAME);
        setToolTipText(ACTIONNAME);
        setImageDescriptor(UnitTestPlugin.getImageDescriptor(GlobalValues.ENABLE_REFRESH_IMAGE_PATH));
        setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor(GlobalValues.DISABLE_REFRESH_IMAGE_PATH));
        setEnabled(false);
    }

    /**
     * Gives callers the same message the constructor used for text and tooltip, so they can refer
     * to this action by its label.
     */
    public String getActionName() {
        return ACTIONNAME;
    }

    @Override
    public void run() {
        // Passes back the name the view already holds, so the same project is scanned again rather
        // than another one; this method itself does not check that the name is present.
        view.initializeTX(view.getProjectName());
    }
}
