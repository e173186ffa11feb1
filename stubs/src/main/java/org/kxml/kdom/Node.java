/*
 * Stand-in for kXML 1, which no package registry serves: only the members that PatioTunes calls.
 * A node of the tree: its child elements (text is kept apart, so every child is an element).
 */
package org.kxml.kdom;

import java.util.ArrayList;

public class Node {
	protected String name;
	protected final ArrayList children = new ArrayList();
	protected final StringBuffer text = new StringBuffer();

	public String getName() {
		return name;
	}

	public int getChildCount() {
		return children.size();
	}

	public Object getChild(int index) {
		return children.get(index);
	}

	public void addChild(Element child) {
		children.add(child);
	}

	/** Returns the first child element with this name, or null. */
	public Element getElement(String name) {
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/** Returns the text directly inside this node. */
	public String getText() {
		return text.toString();
	}
}
