/*
 * JFrame subclass that places itself centred on the screen before it is shown or hidden.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.UIHelper;

import javax.swing.JFrame;

public class BasicDialog extends JFrame {

	/**
	 * Constructor for BasicDialog.
	 */
	public BasicDialog() {
		super();
	}

	public void setVisibleInCenter(boolean showWindow) {
		// Set the size first, because the centre point is worked out from the current width and
		// height.
		this.setLocation(UIHelper.getCenteredStartingPoint(this.getWidth(), this.getHeight()));
		super.setVisible(showWindow);
	}

}
