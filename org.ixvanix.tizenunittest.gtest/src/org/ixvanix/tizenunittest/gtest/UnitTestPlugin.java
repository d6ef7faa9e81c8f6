/*
 * Holds the activator instance while the bundle is active and gives the other classes static
 * access to the shared session model, the active workbench window and page, the workbench display,
 * error logging and icons under the icons folder. The model does not depend on start or stop, but
 * log needs the instance that start sets.
 */
package org.ixvanix.tizenunittest.gtest;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.ixvanix.tizenunittest.gtest.model.UnitTestModel;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator: the shared test session model, logging and the plug-in's images.
 */
public class UnitTestPlugin extends AbstractUIPlugin {
	private static UnitTestPlugin plugin;

	/**
	 * Created when the class loads, so the same model is returned before start, between runs and
	 * after stop, and its listeners stay until they remove themselves.
	 */
	private static final UnitTestModel model = new UnitTestModel();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static UnitTestPlugin getDefault() {
		return plugin;
	}

	public static UnitTestModel getModel() {
		return model;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Null when no workbench window is active.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static void log(Throwable e) {
		// Logged at ERROR with the throwable's own message; it goes through getDefault, which is
		// set only between start and stop.
		getDefault().getLog().log(new Status(IStatus.ERROR, GlobalValues.PLUGINID, e.getMessage(), e));
	}

	/**
	 * The path is relative to the icons folder, e.g. "elcl18/refresh.png".
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(GlobalValues.PLUGINID, "icons/" + path); //$NON-NLS-1$
	}
}
