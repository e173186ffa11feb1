/*
 * Stand-in for kXML 1, which no package registry serves: only the members that PatioTunes calls.
 * Holds the XML text that Document.parse reads; the parsing itself is the JDK's.
 */
package org.kxml.parser;

import java.io.Reader;

public class XmlParser {
	private final Reader reader;

	public XmlParser(Reader reader) {
		this.reader = reader;
	}

	public Reader getReader() {
		return reader;
	}
}
