/*
 * Shows the license text in a printable dialog. When requestConfirmation is true it offers Reject
 * and Accept; otherwise Print is its only button.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.VerbiageHelper;

import java.awt.Dialog;

public class LicenseDialog extends BasicPrintableTextDialog {

	/**
	 * Constructor for LicenseDialog.
	 */
	public LicenseDialog(String licenseString, boolean requestConfirmation) {
		super(
			(requestConfirmation ? "Reject" : null),
			(requestConfirmation ?  "Accept" : null), 
			VerbiageHelper.getText("APP_NAME") + " Software License Agreement", 
			licenseString);
	}

	/**
	 * Constructor for LicenseDialog.
	 */
	public LicenseDialog(Dialog parentFrame, String licenseString, boolean requestConfirmation) {
		super(
			parentFrame,
			(requestConfirmation ? "Reject" : null),
			(requestConfirmation ?  "Accept" : null), 
			VerbiageHelper.getText("APP_NAME") + " Software License Agreement", 
			licenseString);
	}
}
