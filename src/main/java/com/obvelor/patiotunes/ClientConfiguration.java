/*
 * Holds a client's display settings (width, font face and font size), with defaults of 400,
 * Verdana and 11. It reads them from and writes them to attributes of a kxml Element. init
 * overwrites only the attributes that are present and parse, while apply always writes all three,
 * so loading and then applying writes the values back out.
 */
package com.obvelor.patiotunes;

import org.kxml.Attribute;
import org.kxml.kdom.Element;

public class ClientConfiguration {

	/**
	 * ClientConfiguration is by default mutable.
	 * @return boolean
	 */
	public boolean isMutable() {
		return true;
	}

	/**
	 * 	Initialize the client configuration from a kxml Element.
	 */	
	public void init(Element element) {

		Attribute a = element.getAttribute(NODE_WIDTH);
		if (a != null) {
			try {
				// A non-numeric value is ignored, and the previous width stays in place.
				width = Integer.parseInt(a.getValue());
			}
			catch (NumberFormatException n) { }
		}
	
		a = element.getAttribute(NODE_FONT_FACE);
		if (a != null) {
			// Any present value is taken as is, including an empty one.
			fontFace = a.getValue();		
		}

		a = element.getAttribute(NODE_FONT_SIZE);
		if (a != null) {
			try {
				fontSize = Integer.parseInt(a.getValue());
			}
			catch (NumberFormatException n) { }
		}
	}
	
	/**
	 * Write the client configuration to the given element.
	 * @param element - The configuration node.
	 */
	public void apply(Element element) {
		// Written through the getters, so a subclass that overrides them writes its fixed values
		// instead of the stored fields.
		element.setAttribute(new Attribute(NODE_WIDTH, String.valueOf(getWidth())));
		element.setAttribute(new Attribute(NODE_FONT_FACE, getFontFace()));
		element.setAttribute(new Attribute(NODE_FONT_SIZE, String.valueOf(getFontSize())));
	}

	public void setFont(String fontFace, int fontSize){
		this.fontFace = fontFace;
		this.fontSize = fontSize;
	}

	public void setFontSize(int s) {
		this.fontSize = s;
	}
	
	public int getFontSize() {
		return fontSize;
	}

	public String getFontFace() {
		return fontFace;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		width = w;
	}

	/**
	 * Fixed padding that is neither stored nor written to XML.
	 */
	public int getPadding() {
		return 8;
	}

	public int getDropDownCharacterCount() {
		// Assumes about 13 pixels per character. The default width of 400 gives 400/13 = 30
		// characters after integer division.
		return getWidth()/13; 
	}

	//-----------------------------------------------------
	// Member variables.
	//-----------------------------------------------------

	private String fontFace = "Verdana";
	private int fontSize = 11;
	private int width = 400;

	// XML nodes.
	protected final static String NODE = "cc";
	private final static String NODE_WIDTH = "w";
	private final static String NODE_FONT_FACE = "font-face";
	private final static String NODE_FONT_SIZE = "font-size";
	
}
