/*
 * Walks the tree input two levels deep, suites and then their cases. Each case's check comes from
 * its status and each suite's from its cases, and the rerun action is enabled when anything is
 * left checked.
 */
package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXNodeStatus;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;

/** Checks exactly the failed and abnormal cases; a suite is checked when all its cases are. */
public class CheckFailedAction extends Action {
    /** Tree viewer instance. */
    private CheckboxTreeViewer treeViewer;

    /** enabled while something is checked */
    private RerunLastTestActionTX rerunAction;

    /**
     * constructor
     * @param treeViewer CheckboxTreeViewer instance
     * @param rerunAction the run checked action
     */
    public CheckFailedAction(CheckboxTreeViewer treeViewer, RerunLastTestActionTX rerunAction) {
        this.treeViewer = treeViewer;
        this.rerunAction = rerunAction;
        // The same message is used as both the action's text and its tooltip.
        setText(UnitTestMessages.TXVIEW_TOOLTIP_CHECK_FAILED);
        setToolTipText(UnitTestMessages.TXVIEW_TOOLTIP_CHECK_FAILED);
        setImageDescriptor(UnitTestPlugin.getImageDescriptor(GlobalValues.ENABLE_CHECKFAILED_IMAGE_PATH));
        setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor(GlobalValues.DISABLE_CHECKFAILED_IMAGE_PATH));
    }

    @Override
    public void run() {
        for (Object suite : ((TXTestNode) treeViewer.getInput()).getElements()) {
            // Starts out true, so a suite with no cases ends up checked.
            boolean allFailed = true;
            for (Object testCase : ((TXTestNode) suite).getElements()) {
                TXNodeStatus status = ((TXTestNode) testCase).getStatus();
                boolean failed = status == TXNodeStatus.failed || status == TXNodeStatus.abnormal;
                // Every case is set, so a passing case that was checked before gets unchecked.
                treeViewer.setChecked(testCase, failed);
                // One passing case clears the flag: cases failed, success and abnormal leave the
                // suite unchecked, with two of its cases checked.
                allFailed &= failed;
            }
            treeViewer.setChecked(suite, allFailed);
        }
        // Read after the loop, so the rerun action follows what this run left checked.
        rerunAction.setEnabled(treeViewer.getCheckedElements().length > 0);
    }
}
