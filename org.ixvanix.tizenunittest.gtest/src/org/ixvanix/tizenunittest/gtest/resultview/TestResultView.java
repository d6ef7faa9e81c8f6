/*
 * Registers with the shared model when constructed and unregisters on dispose. When a session
 * finishes, it writes that session's run and failure counts into a single label.
 */
package org.ixvanix.tizenunittest.gtest.resultview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.model.TestSession;
import org.ixvanix.tizenunittest.gtest.model.listener.ISessionListener;

/**
 * Shows the runs and failures of the last finished test session.
 */
public class TestResultView extends ViewPart implements ISessionListener {
	private Label summary;

	public TestResultView() {
		// Registered before createPartControl runs, so a session can finish while summary is still
		// null.
		UnitTestPlugin.getModel().addListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		summary = new Label(parent, SWT.NONE);
	}

	@Override
	public void dispose() {
		UnitTestPlugin.getModel().removeListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		summary.setFocus();
	}

	/**
	 * True once createPartControl has built the summary.
	 */
	public boolean isCreated() {
		return summary != null;
	}

	@Override
	public void sessionStarted(TestSession session) {
	}

	@Override
	public void sessionFinished(TestSession session) {
		// asyncExec moves the update to the UI thread without blocking the firing thread; the
		// check skips a view not yet built or already disposed.
		UnitTestPlugin.getDisplay().asyncExec(() -> {
			if (summary != null && !summary.isDisposed()) {
				summary.setText(UnitTestMessages.RESULTVIEW_LABEL_RUNS + " " + session.runs + "    " //$NON-NLS-1$ //$NON-NLS-2$
						+ UnitTestMessages.RESULTVIEW_LABEL_FAIL + " " + session.failures); //$NON-NLS-1$
				// Lays out the parent again so the label takes the size of its new text.
				summary.getParent().layout();
			}
		});
	}
}
