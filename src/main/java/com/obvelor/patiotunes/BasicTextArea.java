package com.obvelor.patiotunes;

import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * Encapsulates basic functionality of a textarea (text wrapping, etc)
 */
public class BasicTextArea extends JTextArea {

	/**
	 * Constructor for BasicTextArea.
	 */
	public BasicTextArea() {
		super();
		// Margin of 4 on the top and left only. Both constructors must keep the same settings.
		this.setMargin(new Insets(4, 4, 0, 0));
		this.setWrapStyleWord(true);
		this.setLineWrap(true);
	}

	/**
	 * Constructor for BasicTextArea.
	 * @param text
	 * @param rows
	 * @param columns
	 */
	public BasicTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
		this.setMargin(new Insets(4, 4, 0, 0));
		this.setWrapStyleWord(true);
		this.setLineWrap(true);
	}
}
