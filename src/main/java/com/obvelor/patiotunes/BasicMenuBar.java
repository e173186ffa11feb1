/*
 * Builds the application's menu bar: a Purchase menu with buy and activation-code items, a Tools
 * menu with Preferences on Windows only, and a Help menu with help, license and web-site items.
 * Item actions open the browser at the APP_URL text, call back into the PatioTunesServer given to
 * the constructor, or open a centred text dialog. The constructor builds the Purchase menu but
 * does not attach it to the bar; that happens only through setPurchaseMenuVisible.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.BrowserLauncher;
import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.Help;
import com.obvelor.patiotunes.util.License;
import com.obvelor.patiotunes.util.VerbiageHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Class that represents the menu bar. Has a purchase menu, a tools menu (preferences, Windows only),
 * and a help menu.
 */
public class BasicMenuBar extends JMenuBar {
	
	/**
	 * Server that the actions call for activation-code entry and for editing preferences.
	 */
	PatioTunesServer httpServer;
	private BasicDialog helpDialog;
	JMenu purchaseMenu;

	public BasicMenuBar(PatioTunesServer withHttpServer) {
		this.httpServer = withHttpServer;
		
		// Set up the purchase menu.
		purchaseMenu = new JMenu("Purchase");
		JMenuItem sub = new JMenuItem("Buy Now!");
		sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					BrowserLauncher.openURL(PURCHASE_URL);
				}
				catch (Exception ex) {}
			}
		});
		purchaseMenu.add(sub);
		sub = new JMenuItem("Enter Activation Code");
		sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				httpServer.handlePurchase();
			}
		});
		purchaseMenu.add(sub);

		// The Tools menu is created only on Windows, so on other platforms Preferences has no
		// entry in this bar.
		if (Build.isWindows()) {
			JMenu prefMenu = new JMenu("Tools");
			sub = new JMenuItem("Preferences");
			sub.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					httpServer.editPreferences();
				}
			});
			prefMenu.add(sub);
			this.add(prefMenu);
		}

		// Set up the help menu.
		JMenu helpMenu = new JMenu("Help");
		sub = new JMenuItem(VerbiageHelper.getText("APP_NAME") + " Help");
		sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Each click builds a new dialog from the current help text.
				HelpDialog dialog = new HelpDialog(Help.getHelp().toString());
				dialog.setVisibleInCenter(true);
			}
		});
		helpMenu.add(sub);

		sub = new JMenuItem("Software License Agreement");
		sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				LicenseDialog dialog = new LicenseDialog(License.getLicense().toString(), false);
				dialog.setVisibleInCenter(true);
			}
		});
		helpMenu.add(sub);

		sub = new JMenuItem("Web Site (" + VerbiageHelper.getText("APP_URL") + ")");
		sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					BrowserLauncher.openURL(VerbiageHelper.getText("APP_URL"));
				}
				catch (Exception e) {
					handleBrowserLaunchError(e);	
				}
			}
		});
		helpMenu.add(sub);

		this.add(helpMenu);
	}

	/**
	 * Reports the failure in a message box over the application frame; the exception's details are
	 * not shown.
	 */
	private void handleBrowserLaunchError(Exception e) {
    	JOptionPane.showMessageDialog(PatioTunesServer.getAppFrame(), "Unable to launch the system web browser.");
    }

	private boolean isMac() {
		return Build.isMac();
	}

	/**
	 * Adding appends the Purchase menu after the menus already on the bar. Removing it when it is
	 * absent leaves the bar unchanged.
	 */
	protected void setPurchaseMenuVisible(boolean visible) {
		if (visible)
			this.add(purchaseMenu);
		else
			this.remove(purchaseMenu);		
	}
	
	/**
	 * The Buy Now item and the Help web-site item both open this same APP_URL text.
	 */
	final static String PURCHASE_URL = VerbiageHelper.getText("APP_URL");
}
