/*
 * Stand-in for kXML 1, which no package registry serves: only the members that PatioTunes calls.
 * Parses a whole document through the JDK's XML parser into Elements.
 */
package org.kxml.kdom;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.kxml.Attribute;
import org.kxml.parser.XmlParser;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * Replaces its children with the converted root element, copying attributes and appending text and
 * CDATA to each element's text; other node kinds are dropped.
 */
public class Document extends Node {

	public void parse(XmlParser parser) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			org.w3c.dom.Document dom = factory.newDocumentBuilder().parse(new InputSource(parser.getReader()));
			children.clear();
			addChild(convert(dom.getDocumentElement()));
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public Element getRootElement() {
		return (Element) getChild(0);
	}

	private static Element convert(org.w3c.dom.Element dom) {
		Element element = new Element(dom.getTagName());
		NamedNodeMap attributes = dom.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			element.setAttribute(new Attribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
		}
		for (org.w3c.dom.Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				element.addChild(convert((org.w3c.dom.Element) n));
			} else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE || n.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
				element.text.append(n.getNodeValue());
			}
		}
		return element;
	}
}
