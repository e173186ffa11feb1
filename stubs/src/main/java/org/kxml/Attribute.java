/*
 * Stand-in for kXML 1, which no package registry serves: only the members that PatioTunes calls.
 * An attribute of an element: a name and a value.
 */
package org.kxml;

public class Attribute {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
