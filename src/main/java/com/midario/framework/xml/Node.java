/*
 * Represents one XML element, text run or end marker in a linked tree. Each node points to its
 * parent, its first child and its next and previous siblings, so children are reached by walking
 * siblings from firstChild. For TEXT nodes, name holds the trimmed text.
 */
package com.midario.framework.xml;

import java.util.Hashtable;

public class Node {
	public static final int START_TAG = 1;
	public static final int TEXT = 2;
	public static final int END_TAG = 3;

	int type;
	String name;
	Node parent;
	Node firstChild;
	Node nextSibling;
	Node previousSibling;
	Hashtable<String, String> attributes;

	public Node(String name, int type) {
		this.name = name;
		this.type = type;
		this.parent = null;
		this.firstChild = null;
		this.nextSibling = null;
		this.previousSibling = null;
		this.attributes = null;
	}

	/**
	 * Walks the sibling chain, so the cost grows with index; an index past the last child, or a
	 * negative index, returns null.
	 */
	public Node getChild(int index) {
		int i = 0;
		Node child = firstChild;
		while (child != null) {
			if (index == i) {
				return child;
			} else {
				child = child.getNextSibling();
			}
			i++;
		}

		return null;
	}

	public Node getNextSibling() {
		return nextSibling;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void setAttributes(Hashtable<String, String> attributes) {
		this.attributes = attributes;
	}

	public Hashtable<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Sets the parent link on this child only, not on its following siblings.
	 */
	public void setFirstChild(Node child) {
		firstChild = child;
		if (firstChild != null) {
			firstChild.setParent(this);
		}
	}

	public String getName() {
		return name;
	}

	public void setNextSibling(Node sibling) {
		nextSibling = sibling;
		if (nextSibling != null) {
			nextSibling.setPreviousSibling(this);
		}
	}

	public int getType() {
		return type;
	}

	public void setPreviousSibling(Node sibling) {
		previousSibling = sibling;
	}
}
