/*
 * TestEvent carrying a console text region, a file name and a line number kept as a string.
 */
package org.ixvanix.tizenunittest.gtest.event;

import org.eclipse.jface.text.IRegion;

public class ConsoleLinkEvent implements TestEvent{

	public IRegion reg;
	public String fileName;
	public String lineNo;

	public ConsoleLinkEvent(IRegion reg, String fileName, String lineNo) {
		this.fileName = fileName;
		this.lineNo = lineNo;
		this.reg = reg;
	}

}
