/*
 * Turns console link events into clickable hyperlinks in a text console that open a source file at
 * a given line. handle picks out ConsoleLinkEvent instances and passes their region, file name and
 * line text to handleConsoleLink. That method resolves the file next to the path given at
 * construction and attaches a FileLink over the region. Every other test callback does nothing.
 */
package org.ixvanix.tizenunittest.gtest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.ui.console.FileLink;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.TextConsole;
import org.ixvanix.tizenunittest.gtest.event.ConsoleLinkEvent;
import org.ixvanix.tizenunittest.gtest.event.TestEvent;
import org.ixvanix.tizenunittest.gtest.event.TestEventHandler;

public class ConsoleLinkHandler extends TestEventHandler {

	private TextConsole	console;

	private IPath		rtPath;

	public ConsoleLinkHandler(IPath rtPath, TextConsole console) {
		this.rtPath = rtPath;
		this.console = console;
	}

	@Override
	public void handle(final TestEvent event) {
		if (event instanceof ConsoleLinkEvent) {
			ConsoleLinkEvent linkEvent = (ConsoleLinkEvent) event;
			handleConsoleLink(linkEvent.reg, linkEvent.fileName, linkEvent.lineNo);
		}
	}

	public void handleConsoleLink(IRegion reg, final String fileName, final String lineNo) {
		// The last segment of rtPath is dropped so fileName resolves against its parent folder.
		// For example, rtPath /ws/proj/Debug/app with fileName src/a.cpp gives
		// /ws/proj/Debug/src/a.cpp.
		IPath temp = rtPath.removeLastSegments(1);
		temp = temp.append(fileName);
		try {
			// The workspace root returns null here when the location lies outside every project in
			// the workspace.
			IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(temp);
			// lineNo must be decimal text. Otherwise parseInt throws NumberFormatException, which
			// this catch does not handle.
			int lineNumber = Integer.parseInt(lineNo);
			FileLink link = new FileLink(classFile, null, -1, -1, lineNumber);
			// The link spans the region's offset and length in the console document. If that range
			// lies outside the document, BadLocationException is printed and no link is added.
			console.addHyperlink(link, reg.getOffset(), reg.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void handleError(String methodName, String oracle) {
	}

	@Override
	public void handleFailure(String classname, String methodname, String message, String oracle) {
	}

	@Override
	public void handleSuccess(String classname, String methodname) {
	}

	@Override
	public void handleSessionStart() {
	}

	@Override
	public void handleSessionEnd() {
	}

	@Override
	public void handleSuiteBeginning(String classname, int testcount) {
	}

	@Override
	public void handleSuiteEnding(String classname) {
	}

	@Override
	public void handleTestStart(String methodname) {
	}
}
