/*
 * Abstract base for modal dialogs with up to three buttons (cancel, apply and a second apply) at
 * the bottom right, a main centre panel, and an optional toolbar component at the bottom left. The
 * constructors pass the labels to init, which builds the panels and adds only the buttons whose
 * label is non-null; they then size the window to 300 by 300. Each button stores CANCELLED,
 * APPLIED or OTHER in dialogResult before hiding the dialog, but apply hides it only when the
 * subclass's onApply returns true. Closing the window counts as cancel, and each activation queues
 * a call to applyFocus.
 */
package com.obvelor.patiotunes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class ModalDialog extends JDialog {
	
	/**
	 * Constructor for ModalDialog.
	 */
	public ModalDialog() {
		// Defaults: the application frame as owner, Cancel and Ok labels, and no third button.
		this("Cancel", "Ok", null);
	}

	public ModalDialog(Frame parentFrame) {
		this(parentFrame, "Cancel", "Ok", null);
	}

	public ModalDialog(Dialog parentFrame) {
		this(parentFrame, "Cancel", "Ok", null);
	}

	public ModalDialog(
		String withCancelButtonText, 
		String withApplyButtonText,
		String withApplyOtherButtonText) 
	{
		// The owner is the application frame that PatioTunesServer supplies.
		this(PatioTunesServer.getAppFrame(), withCancelButtonText, withApplyButtonText, withApplyOtherButtonText);
	}

	public ModalDialog(
		Frame parentComponent, 
		String withCancelButtonText, 
		String withApplyButtonText,
		String withApplyOtherButtonText) 
	{
		super(parentComponent);
		init(withCancelButtonText, withApplyButtonText, withApplyOtherButtonText);
		// The size is set after init, so a subclass that sets its own size after calling super,
		// such as the 500 by 400 text dialog, replaces this 300 by 300 default.
		setSize(new Dimension(300, 300));
	}

	public ModalDialog(
		Dialog parentComponent, 
		String withCancelButtonText, 
		String withApplyButtonText,
		String withApplyOtherButtonText) 
	{
		super(parentComponent);
		init(withCancelButtonText, withApplyButtonText, withApplyOtherButtonText);
		setSize(new Dimension(300, 300));
	}

	public void center() {
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension d = t.getScreenSize();
		// Top-left point that centres the current size on the screen. For example, a 300-wide
		// dialog on a 1280-wide screen lands at x = (1280 - 300) / 2 = 490.
		Point p = new Point((d.width-getWidth())/2, (d.height-getHeight())/2);
		setLocation(p);
	}

	public void setVisibleInCenter(boolean showWindow) {
		center();
		super.setVisible(showWindow);
	}

	/**
	 * Called whenever the dialog is activated.
	 */
	public void applyFocus() {
		// applyButton always exists, even when it has no label and was never added to the panel,
		// so this call has a target.
		applyButton.requestFocus();
	}

	public void addCenterComponent(JComponent component) {
		// The main panel uses BorderLayout, so a second centre component takes the place of the
		// first in the layout.
		pnlMain.add(component, BorderLayout.CENTER);		
	}

	/**
	 * Called when the apply button is pressed.
	 * @return boolean - true to close the dialog; false to keep it open (e.g. when an error occurs).
	 */
	public abstract boolean onApply();

 	//-----------------------------
	// Properties
	//-----------------------------

	public static int CANCELLED = 0;
	public static int APPLIED = 1;
	public static int OTHER = 2;

	private JPanel pnlMain;
 	/**
 	 * Reads CANCELLED until a button is pressed, because the field starts at 0, which is the
 	 * CANCELLED value.
 	 */
 	public int getDialogResult() { return this.dialogResult; }
 	private void setDialogResult(int value) { this.dialogResult = value; }
 	private int dialogResult;

	public String getCancelButtonText() { return this.cancelButtonText; }
 	public String getApplyButtonText() { return this.applyButtonText; }
 	public String getApplyOtherButtonText() { return this.applyOtherButtonText; }

	/**
	 * Makes apply the root pane's default button, so Enter presses it, but only when showing with
	 * focus requested and an apply label set. The dialog is re-centred in every case.
	 */
	public void setVisible(boolean b, boolean setApplyButtonWithFocus) {
		if (b && setApplyButtonWithFocus && getApplyButtonText() != null) {
			this.getRootPane().setDefaultButton(applyButton);
		}
		setVisibleInCenter(b);
	}

	//-----------------------------
	// Handlers
	//-----------------------------

	private void handleApply() {
		// The result is set before onApply runs, so it stays APPLIED even when onApply returns
		// false and the dialog stays open.
		setDialogResult(APPLIED);
		if (onApply())
			this.setVisible(false);
	}

	void handleCancel() {
		setDialogResult(CANCELLED);
		this.setVisible(false);
	}

	void handleApplyOther() {
		setDialogResult(OTHER);
		this.setVisible(false);
	}

 	//-----------------------------
	// Event listeners/subclasses
	//-----------------------------
	class ApplyListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			handleApply();
		}
	}

	class CancelListener implements ActionListener  {
		public void actionPerformed(ActionEvent e) {
			handleCancel();
		}
	}

	class ApplyOtherListener implements ActionListener  {
		public void actionPerformed(ActionEvent e) {
			handleApplyOther();
		}
	}


	//-----------------------------
	// Init and teardown
	//-----------------------------
 
 	protected void init(
 		String withCancelButtonText, 
 		String withApplyButtonText,
		String withApplyOtherButtonText) {

		// Closing the window goes through handleCancel, so dialogResult becomes CANCELLED rather
		// than the window simply closing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				handleCancel();
			}
			public void windowActivated(WindowEvent e) {
				// Queues applyFocus on the event thread so it runs after the current activation
				// event has been handled.
				SwingUtilities.invokeLater( 
					new Runnable() {
						public void run() {
							applyFocus();
						}
					});
			}
		});

		// Modal, so showing it blocks the caller until the dialog is hidden; getDialogResult can
		// be read after that.
		this.setModal(true);

		// Set the button text.
		this.setCancelButtonText(withCancelButtonText);
		this.setApplyButtonText(withApplyButtonText);
		this.setApplyOtherButtonText(withApplyOtherButtonText);

		// Add the main panel.
		pnlMain = new JPanel(new BorderLayout(2, 8));
		JPanel pnl = pnlMain;
		pnl.setBorder(new EmptyBorder(16, 16, 16, 16));
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(pnl, BorderLayout.CENTER);

		pnlToolBar = new JPanel(new BorderLayout(0, 0));

		// The number of grid columns equals the number of non-null labels. For example, Cancel and
		// OK give two equal-width columns; with no labels, cols is 0 and the row stays empty.
		int cols = 0;
		if (this.getApplyOtherButtonText() != null) cols++;
		if (this.getApplyButtonText() != null) cols++;
		if (this.getCancelButtonText() != null) cols++;	
		
		JPanel wrapper = new JPanel(new GridLayout(1, cols, 2, 0));

		// Create the Cancel, Apply and Other buttons if required.
		JButton btn = new JButton();
		if (this.getCancelButtonText() != null) {
			btn.addActionListener(new CancelListener());
			btn.setText(this.getCancelButtonText());
			btn.setVisible(true);
			wrapper.add(btn);
		}
		else {
			btn.setVisible(false);
		}
	
		// applyButton is created even without a label, because applyFocus and setVisible refer to
		// it.
		applyButton = new JButton();
		if (this.getApplyButtonText() != null) {
			applyButton.addActionListener(new ApplyListener());
			applyButton.setText(this.getApplyButtonText());
			applyButton.setVisible(true);
			wrapper.add(applyButton);
		}

		btn = new JButton();
		if (this.getApplyOtherButtonText() != null) {
			btn.addActionListener(new ApplyOtherListener());
			btn.setText(this.getApplyOtherButtonText());
			btn.setVisible(true);
			wrapper.add(btn);
		}
		else {
			btn.setVisible(false);
		}

		// The buttons sit at the toolbar's east edge, which leaves the west slot for
		// addToolBarComponent.
		pnlToolBar.add(wrapper, BorderLayout.EAST);
		
		pnl.add(pnlToolBar, BorderLayout.SOUTH);
	}

	public void addToolBarComponent(Component comp) {
		// A second call puts its component into the same west slot, and BorderLayout then lays it
		// out in place of the first.
		pnlToolBar.add(comp, BorderLayout.WEST);
	}
 

 	//-----------------------------
	// Private member variables
	//-----------------------------

	private String applyButtonText = null;
	private String applyOtherButtonText = null;
	private String cancelButtonText = null;
	private JPanel pnlToolBar;
	private JButton applyButton;


	/**
	 * These setters affect which buttons exist only if they run before init builds them. Later
	 * calls change only what the getters return.
	 */
	protected void setCancelButtonText(String value) {
		this.cancelButtonText = value;
	}

	protected void setApplyButtonText(String value) {
		this.applyButtonText = value;
	}

	protected void setApplyOtherButtonText(String value) {
		this.applyOtherButtonText = value;
	}


}
