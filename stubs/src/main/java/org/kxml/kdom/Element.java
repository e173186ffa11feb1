/*
 * Stand-in for kXML 1, which no package registry serves: only the members that PatioTunes calls.
 * An element with its attributes; toString() writes it, with its children, as XML.
 */
package org.kxml.kdom;

import java.util.ArrayList;

import org.kxml.Attribute;

public class Element extends Node {
	private final ArrayList attributes = new ArrayList();

	public Element(String name) {
		this.name = name;
	}

	public Attribute getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.get(i);
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** Sets an attribute, replacing the one of the same name. */
	public void setAttribute(Attribute attribute) {
		Attribute old = getAttribute(attribute.getName());
		if (old != null) {
			attributes.set(attributes.indexOf(old), attribute);
		} else {
			attributes.add(attribute);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<" + name);
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.get(i);
			sb.append(" " + a.getName() + "=\"" + escape(a.getValue()) + "\"");
		}
		sb.append(">" + escape(getText()));
		for (int i = 0; i < children.size(); i++) {
			sb.append(children.get(i));
		}
		return sb.append("</" + name + ">").toString();
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
