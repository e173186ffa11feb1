/*
 * Help text viewer: a printable text dialog titled with the APP_NAME text plus " Help", with
 * Cancel and OK buttons, and optionally owned by a parent dialog.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.VerbiageHelper;

import java.awt.Dialog;

public class HelpDialog extends BasicPrintableTextDialog {

	/**
	 * Constructor for HelpDialog.
	 */
	public HelpDialog(String helpString) {
		super(
			"Cancel",
			"OK", 
			VerbiageHelper.getText("APP_NAME") + " Help", 
			helpString);
	}

	/**
	 * Constructor for HelpDialog.
	 */
	public HelpDialog(Dialog parentFrame, String helpString) {
		super(
			parentFrame,
			"Cancel",
			"OK", 
			VerbiageHelper.getText("APP_NAME") + " Help", 
			helpString);
	}

}
