/*
 * Modal dialog that shows a read-only, wrapping text area in a scroll pane, with a Print button on
 * the left of the toolbar. Both constructors pass the button labels to ModalDialog with no third
 * button and then build the content. The apply action closes the dialog at once, and each
 * activation moves the caret back to the start.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.PrintHelper;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;

public class BasicPrintableTextDialog extends ModalDialog {

	/**
	 * Constructor for BasicPrintableTextDialog.
	 */
	public BasicPrintableTextDialog(
		Dialog parentFrame,
		String withCancelButtonText, 
		String withApplyButtonText, 
		String withTitle, 
		String withText) {
			super(parentFrame, withCancelButtonText, withApplyButtonText, null);
			init(withTitle, withText);		
	}

	/**
	 * Constructor for BasicPrintableTextDialog.
	 */
	public BasicPrintableTextDialog(
		String withCancelButtonText, 
		String withApplyButtonText, 
		String withTitle, 
		String withText) {
			super(withCancelButtonText, withApplyButtonText, null);
			init(withTitle, withText);		
	}

	private void init(String title, final String textString) {
		setTitle(title);
		setSize(500, 400);
		ta = new BasicTextArea();
		ta.setText(textString);
		ta.setEditable(false);
		addCenterComponent(new JScrollPane(ta));

		JButton btnPrint = new JButton("Print");	
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Prints the original string, not the text area's current contents, in a 10-point
				// copy of the dialog's font.
				PrintHelper.printString(textString, getFont().deriveFont((float) 10.0));
			}
		});
			
		addToolBarComponent(btnPrint);
	}

	/**
	 * @see com.obvelor.patiotunes.ModalDialog#onApply()
	 */
	public boolean onApply() {
		return true;
	}

	/**
	 * @see com.obvelor.patiotunes.ModalDialog#applyFocus()
	 */
	public void applyFocus() {
		// Putting the caret at 0 brings the view back to the top of the text each time the dialog
		// is activated.
		ta.setCaretPosition(0);
	}

	private BasicTextArea ta;
}
