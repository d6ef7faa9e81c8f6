package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;

/** This class make tree viewer expand or collapse. */
public class TreeControlAction extends Action {
    /** Action will be expand. */
    private final String EXPAND_ACTIONNAME = UnitTestMessages.TXVIEW_TOOPTIP_EXPAND_ALL;

    /** Action will be collapse. */
    private final String COLLAPSE_ACTIONNAME = UnitTestMessages.TXVIEW_TOOPTIP_COLLAPSE_ALL;

    /** This button will expand tree. */
    private final boolean EXPAND_BUTTON = true;

    /** This button will collapse tree. */
    private final boolean COLLAPSE_BUTTON = false;

    /** true = expand button, false = collapse button. */
    private boolean status;

    /** Tree viewer instance. */
    private CheckboxTreeViewer treeViewer;

    /**
     * constructor
     * @param treeviewer CheckboxTreeViewer instance
     */
    public TreeControlAction(CheckboxTreeViewer treeviewer) {
        // Starts as a collapse button; the status field holds what the next click will do, not the
        // tree's current state.
        this.treeViewer = treeviewer;
        setText(COLLAPSE_ACTIONNAME);
        setToolTipText(COLLAPSE_ACTIONNAME);
        setImageDescriptor(UnitTestPlugin.getImageDescriptor("elcl18/collapse.png")); //$NON-NLS-1$
        setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor("dlcl18/collapse.png")); //$NON-NLS-1$
        status = COLLAPSE_BUTTON;
    }

    /**
     * Each click performs the current action and then switches the text, tooltip, icons and status
     * to the opposite one. The status field is only changed here, so it follows clicks of this
     * button alone, not expand or collapse done elsewhere in the tree.
     */
    @Override
    public void run() {
        // This button will collapse tree.
        if (status == COLLAPSE_BUTTON) {
            treeViewer.collapseAll();
            setText(EXPAND_ACTIONNAME);
            setToolTipText(EXPAND_ACTIONNAME);
            setImageDescriptor(UnitTestPlugin.getImageDescriptor("elcl18/expand.png")); //$NON-NLS-1$
            setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor("dlcl18/expand.png")); //$NON-NLS-1$
            status = EXPAND_BUTTON;
            // This button will expand tree.
        } else {
            treeViewer.expandAll();
            setText(COLLAPSE_ACTIONNAME);
            setToolTipText(COLLAPSE_ACTIONNAME);
            setImageDescriptor(UnitTestPlugin.getImageDescriptor("elcl18/collapse.png")); //$NON-NLS-1$
            setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor("dlcl18/collapse.png")); //$NON-NLS-1$
            status = COLLAPSE_BUTTON;
        }
    }
}
