package org.ixvanix.tizenunittest.gtest.testexplorer.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * A node of the Test Explorer tree: a name, the file and line it was declared at, a status and
 * the child nodes in the order they were added.
 */
public class TXTestNode {
	private final String name;
	private final IFile file;
	private final int lineNumber;
	private TXNodeStatus status;
	private final List<TXTestNode> children = new ArrayList<TXTestNode>();
	protected TXTestNode parent;

	public TXTestNode(String name, TXNodeStatus status, IFile file, int lineNumber) {
		this.name = name;
		this.status = status;
		this.file = file;
		this.lineNumber = lineNumber;
	}

	public String getName() {
		return name;
	}

	public IFile getFile() {
		return file;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public TXNodeStatus getStatus() {
		return status;
	}

	public void setStatus(TXNodeStatus status) {
		// The rising order of TXNodeStatus is not enforced here; callers must keep it.
		this.status = status;
	}

	/**
	 * The node is not taken out of an earlier parent, and a duplicate name is added all the same.
	 */
	public void addTestNode(TXTestNode node) {
		node.parent = this;
		children.add(node);
	}

	public TXTestNode getChildNode(int index) {
		return children.get(index);
	}

	/**
	 * The index of the first child with that name, or -1.
	 */
	public int getChildNodeIndex(String childName) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getName().equals(childName)) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(String childName) {
		return getChildNodeIndex(childName) != -1;
	}

	/**
	 * Removed children keep their parent reference.
	 */
	public void clear() {
		children.clear();
	}

	/**
	 * Returns a fresh array, so callers can iterate while the children change.
	 */
	public Object[] getElements() {
		return children.toArray();
	}
}
