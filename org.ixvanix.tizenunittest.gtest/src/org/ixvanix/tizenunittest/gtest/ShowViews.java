/*
 * A UI-thread job that makes sure the test result view and then the test explorer view are open in
 * the active workbench page. For each view it first looks for an open instance with findView and
 * reuses it if it is already created. Otherwise it opens the view with showView and then
 * reactivates the part that was active before, so focus stays put. If the result view cannot be
 * shown, the job returns a WARNING status with the matching message and never tries the explorer.
 * The same WARNING applies if the explorer fails.
 */
package org.ixvanix.tizenunittest.gtest;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.resultview.TestResultView;

public class ShowViews extends UIJob {

	/**
	 * Name shown for this job in the progress UI.
	 */
	private static final String	SHOWRESULTVIEW_JOBNAME	= "Show Test Result View and Test Explorer";

	public ShowViews() {
		super(SHOWRESULTVIEW_JOBNAME);
	}

	/**
	 * Returns the given view unchanged when it already exists. Returns null when there is no
	 * active page or the view fails to initialise; that failure is logged.
	 */
	private TestResultView showTestResultrViewPartInActivePage(TestResultView view) {
		IWorkbenchPage page = null;
		IWorkbenchPart activePart = null;
		try {
			if (view != null && view.isCreated()) {
				return view;
			}

			page = UnitTestPlugin.getActivePage();
			if (page == null) {
				return null;
			}

			// The active part is captured before showView, because showView brings the new view
			// forward. The finally block then hands activation back to it.
			activePart = page.getActivePart();

			return (TestResultView) page.showView("org.ixvanix.tizenunittest.ResultViewId");
		} catch (PartInitException pie) {
			UnitTestPlugin.log(pie);
			return null;
		} finally {
			// On the early returns, page or activePart is still null, so nothing is reactivated.
			if (page != null && activePart != null) {
				page.activate(activePart);
			}
		}
	}

	private TXView showTestExplorerViewPartInActivePage(TXView view) {
		IWorkbenchPage page = null;
		IWorkbenchPart activePart = null;

		try {
			if (view != null && view.isCreated()) {
				return view;
			}

			page = UnitTestPlugin.getActivePage();
			if (page == null) {
				return null;
			}

			activePart = page.getActivePart();

			return (TXView) page.showView("org.ixvanix.tizenunittest.ExplorerViewId");
		} catch (PartInitException pie) {
			UnitTestPlugin.log(pie);
			return null;
		} finally {
			if (page != null && activePart != null) {
				page.activate(activePart);
			}
		}
	}

	/**
	 * findView gives null when the view is not open in the page. That null then makes the show
	 * method open it.
	 */
	private TestResultView findTestRunnerViewPartInActivePage() {
		IWorkbenchPage page = UnitTestPlugin.getActivePage();
		if (page == null) {
			return null;
		}
		return (TestResultView) page.findView("org.ixvanix.tizenunittest.ResultViewId");
	}

	private TXView findTestExplorerViewPartInActivePage() {
		IWorkbenchPage page = UnitTestPlugin.getActivePage();
		if (page == null) {
			return null;
		}
		return (TXView) page.findView("org.ixvanix.tizenunittest.ExplorerViewId");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime
	 * .IProgressMonitor)
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		TestResultView resultView = showTestResultrViewPartInActivePage(findTestRunnerViewPartInActivePage());
		if (resultView == null) {
			return new Status(IStatus.WARNING, GlobalValues.PLUGINID,
					IStatus.OK,
					UnitTestMessages.RESULTVIEW_ERROR_SHOW,
					null);
		}
		TXView txView = showTestExplorerViewPartInActivePage(findTestExplorerViewPartInActivePage());
		if (txView == null) {
			return new Status(IStatus.WARNING, GlobalValues.PLUGINID,
					IStatus.OK,
					UnitTestMessages.TXVIEW_ERROR_SHOW,
					null);
		}
		// Reached only when both views are available.
		return new Status(IStatus.OK, GlobalValues.PLUGINID, IStatus.OK,
				"OK", null); //$NON-NLS-1$
	}
}
