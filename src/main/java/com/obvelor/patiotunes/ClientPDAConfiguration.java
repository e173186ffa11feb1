package com.obvelor.patiotunes;

/**
 * Fixed values for the PDA browser; they ignore any stored configuration.
 */
public class ClientPDAConfiguration extends ClientConfiguration {

	/**
	 * 	ClientPDAConfiguration is immutable.
	 */
	public boolean isMutable() {
		// Returns false so callers treat these values as unchangeable.
		return false;
	}

	/**
	 * 	Return the default font face for PDA browser.
	 */
	public String getFontFace() {
		return "Verdana";
	}

	/**
	 * 	Return the font size for the PDA browser.
	 */
	public int getFontSize() {
		return 11;
	}

	/**
	 * 	Return the width for the PDA browser.
	 */
	public int getWidth() {
		return 304;
	}

	/**
	 *  Returns the dropdown width in characters.
	 */
	public int getDropDownCharacterCount() {
		return 14; 
	}
}
