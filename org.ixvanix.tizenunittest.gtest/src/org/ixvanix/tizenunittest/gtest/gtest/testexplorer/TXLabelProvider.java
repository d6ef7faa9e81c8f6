/*
 * Labels Test Explorer nodes: the text adds a test case's reason when it has one, and the icon for
 * each status is loaded on first use, cached and disposed with the provider.
 */
package org.ixvanix.tizenunittest.gtest.gtest.testexplorer;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXNodeStatus;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;

/**
 * A node's name, with the reason of an abnormal end after it, and the icon of its status.
 */
public class TXLabelProvider extends LabelProvider {
	/**
	 * One image per status, so at most five, shared by every node with that status.
	 */
	private final Map<TXNodeStatus, Image> images = new EnumMap<TXNodeStatus, Image>(TXNodeStatus.class);

	@Override
	public String getText(Object element) {
		TXTestNode node = (TXTestNode) element;
		if (node instanceof TXTestCase && ((TXTestCase) node).getReason() != null) {
			// E.g. a case "Add" with reason "Timed out" shows as "Add : Timed out".
			return node.getName() + " : " + ((TXTestCase) node).getReason(); //$NON-NLS-1$
		}
		return node.getName();
	}

	@Override
	public Image getImage(Object element) {
		return images.computeIfAbsent(((TXTestNode) element).getStatus(),
				status -> UnitTestPlugin.getImageDescriptor(status.getImagePath()).createImage());
	}

	@Override
	public void dispose() {
		// Holds only the images getImage created, so this releases everything the provider made.
		images.values().forEach(Image::dispose);
		super.dispose();
	}
}
