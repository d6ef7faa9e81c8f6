package org.ixvanix.tizenunittest.gtest.event.parser;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.event.TestEvent;
import org.ixvanix.tizenunittest.gtest.event.TestEventHandler;

/**
 * Reads a test run's console line by line: each line that matches the comprehensive pattern is
 * given to extractTestEventsFor, and the events it queues are then passed to the handlers in
 * order.
 */
public abstract class ConsoleEventParser implements IPatternMatchListener {

	protected ILaunchConfiguration config;

	/**
	 * Filled while one console line is handled and drained by matchFound right after it.
	 */
	protected Vector<TestEvent> testEvents = new Vector<TestEvent>();

	/**
	 * Empty until setHandlers is called, so events from earlier lines reach no one.
	 */
	private TestEventHandler[] handlers = new TestEventHandler[0];

	private TextConsole console;

	public ConsoleEventParser(ILaunchConfiguration config) {
		this.config = config;
	}

	/**
	 * Replaces the handlers that receive the events.
	 */
	public void setHandlers(TestEventHandler... handlers) {
		this.handlers = handlers;
	}

	public abstract String getComprehensiveLinePattern();

	protected abstract void extractTestEventsFor(IRegion lineregion, String line) throws CoreException;

	/**
	 * Escapes every character that is not a letter, digit or underscore.
	 */
	protected String escapeForRegex(String text) {
		// For example "a.b" gives "a\.b" and "[x]" gives "\[x\]".
		return text.replaceAll("\\W", "\\\\$0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void addNewEvent(TestEvent event) {
		testEvents.add(event);
	}

	@Override
	public String getPattern() {
		return getComprehensiveLinePattern();
	}

	@Override
	public int getCompilerFlags() {
		// No flags, so "." in the pattern never matches a line break and each match stays within
		// one line.
		return 0;
	}

	@Override
	public void connect(TextConsole console) {
		this.console = console;
	}

	@Override
	public void disconnect() {
	}

	/**
	 * The line is the matched text without its line break; the region covers that line.
	 */
	@Override
	public void matchFound(PatternMatchEvent event) {
		try {
			// The pattern includes the trailing newline, so it is stripped here and the region
			// length follows the stripped line.
			String line = console.getDocument().get(event.getOffset(), event.getLength()).replaceAll("\\n$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			extractTestEventsFor(new Region(event.getOffset(), line.length()), line);
		} catch (BadLocationException | CoreException | RuntimeException e) {
			// the events queued before the failure still go to the handlers, and to no later line
			UnitTestPlugin.log(e);
		}
		// The queue is copied and cleared before dispatch, so each event is handed out once and
		// the next line starts from an empty queue.
		TestEvent[] events = testEvents.toArray(new TestEvent[0]);
		testEvents.clear();
		for (TestEvent testEvent : events) {
			for (TestEventHandler handler : handlers) {
				// a handler that fails on one event is logged and does not keep the others from it
				SafeRunner.run(() -> handler.handle(testEvent));
			}
		}
	}
}
