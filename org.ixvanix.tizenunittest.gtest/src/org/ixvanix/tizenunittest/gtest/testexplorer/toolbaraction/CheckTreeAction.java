package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;

/** Checks or unchecks the whole tree, switching between the two on each click. */
public class CheckTreeAction extends Action {
    /** true = the next click checks all, false = it unchecks all. */
    private boolean checkAll = true;

    /** Tree viewer instance. */
    private CheckboxTreeViewer treeViewer;

    /** enabled while something is checked */
    private RerunLastTestActionTX rerunAction;

    /**
     * constructor
     * @param treeViewer CheckboxTreeViewer instance
     * @param rerunAction the run checked action
     */
    public CheckTreeAction(CheckboxTreeViewer treeViewer, RerunLastTestActionTX rerunAction) {
        this.treeViewer = treeViewer;
        this.rerunAction = rerunAction;
        // Starts in check-all mode.
        show(true);
    }

    private void show(boolean nextCheckAll) {
        checkAll = nextCheckAll;
        String name = checkAll ? UnitTestMessages.TXVIEW_TOOLTIP_CHECK_ALL : UnitTestMessages.TXVIEW_TOOLTIP_UNCHECK_ALL;
        setText(name);
        setToolTipText(name);
        setImageDescriptor(UnitTestPlugin.getImageDescriptor(
                checkAll ? GlobalValues.ENABLE_CHECK_IMAGE_PATH : GlobalValues.ENABLE_UNCHECK_IMAGE_PATH));
        setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor(
                checkAll ? GlobalValues.DISABLE_CHECK_IMAGE_PATH : GlobalValues.DISABLE_UNCHECK_IMAGE_PATH));
    }

    @Override
    public void run() {
        for (Object suite : ((TXTestNode) treeViewer.getInput()).getElements()) {
            // Also sets every case below the suite.
            treeViewer.setSubtreeChecked(suite, checkAll);
        }
        // Rerun is always disabled after unchecking. After checking, it is enabled only if the
        // tree has any suites.
        rerunAction.setEnabled(checkAll && treeViewer.getCheckedElements().length > 0);
        // The mode flips on every click, even for an empty tree; manual checks in the tree do not
        // change it.
        show(!checkAll);
    }
}
