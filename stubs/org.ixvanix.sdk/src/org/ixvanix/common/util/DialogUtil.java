package org.ixvanix.common.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the SDK (not served by any registry): message dialogs.
 */
public class DialogUtil {
	public static void openErrorDialog(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}
}
