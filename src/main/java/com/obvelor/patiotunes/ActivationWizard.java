/*
 * Shows a modal dialog that collects an email address and an activation code, checks the pair with
 * Permit against Build.ITEM_NUMBER, and unlocks the build when the check passes. onApply runs the
 * first-time check. That check also posts the email, the code and the encoded product key to the
 * activate.php page under the APP_URL text, and it unlocks only when the reply contains SUCCESS.
 * When that post gets no reply, a second dialog offers the encoded product key for copying so
 * activation can be finished on the website. The two-argument check skips the network and unlocks
 * as soon as Permit accepts the pair. The encoded product key is computed once and kept as static
 * state shared by the post and the copy button.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.BrowserLauncher;
import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.HttpHelper;
import com.obvelor.patiotunes.util.ImageHelper;
import com.obvelor.patiotunes.util.VerbiageHelper;
import com.obvelor.permit.Permit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class ActivationWizard extends ModalDialog
{

  	/**
   	 *  Constructs an ActivationWizard object.
   	 */
  	public ActivationWizard()   
  	{
    	// The parent is the application frame from PatioTunesServer.
    	super(PatioTunesServer.getAppFrame());
		setResizable(false);

    	setTitle(VerbiageHelper.getText("APP_NAME") + " " + Build.getBasicVersionString() + " - Activation");
    	// This must run before getEmail or getActivationCode are called, since it creates both
    	// text fields.
    	initLayout();
  
    	// Close requests from the window frame are ignored, so activation cannot be skipped just
    	// by closing the window.
    	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    	// The size is fixed at 430x350 and, with resizing turned off, the user cannot change it.
    	setSize(new Dimension(430,350));
   	}

  	// -----------------------------------------------------
  	// CLASS MEMBERS
  	// -----------------------------------------------------
	private static String encodedProductKey = null;
	
	/**
	 * Encodes Build.getProductKey() with Permit.encodeString on the first call and returns the
	 * cached string afterwards, so the value posted to the server and the value offered for
	 * copying are the same.
	 */
	private static String getEncodedProductKey()
	{
		if (encodedProductKey == null)
			encodedProductKey = Permit.encodeString(Build.getProductKey());
			
		return encodedProductKey;
	}
  
  
  	/**
  	 * Returns true only when Permit accepts the pair, and in that case it also calls
  	 * Build.unlock() without contacting the server.
  	 */
  	protected static boolean check(String email, String activationCode)
  	{
	 	return (check(email, activationCode, false) == CHECK_STATUS_OK);	
  	}
  
  	// Return CHECK_ status
  	private static int check(String email, String activationCode, boolean firstTime)
  	{
		// Null or zero-length values are rejected before Permit is consulted; onApply passes
		// trimmed text, so whitespace-only input also ends up here.
		if ((email == null)
			||	(activationCode == null)
			||	(email.length() <= 0)
			||	(activationCode.length() <= 0))
			return CHECK_STATUS_INVALID;
			
		Permit permit = Permit.getInstance();
		
		// Permit decides validity from the item number, the email and the code together; a false
		// result returns INVALID with no network traffic.
		boolean valid = permit.isValid(Build.ITEM_NUMBER, email, activationCode);
		
		if (!valid)
			return CHECK_STATUS_INVALID;
			
		// Valid if we got here at this point
		// Notify server that AC is entered
		if (firstTime)
		{
			// The same address is shown to the user in the no-connection message, for activating
			// by hand.
			String authorizationURL = OBVELOR_URL + "/activate.php";
		
			// Post parameters
			String postString = new String("email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&"
										+ "code=" + URLEncoder.encode(activationCode, StandardCharsets.UTF_8) + "&" 
										+ "key=" + getEncodedProductKey());
		
			// Stays null if the request throws an IOException, and that sends the method to the
			// INTERNET status below.
			StringBuffer strBuffer = null;
		
			try
			{
	    		// The parameters travel in the POST body, not in the query string after the '?'.
	    		HttpHelper helper = new HttpHelper(new URL(authorizationURL + "?"));
	
				helper.doPost(postString);
							
				strBuffer = helper.getResponse();
			
				helper.setURLConnection(null);
			}
			catch (IOException ioe)
			{
			}
							
			// A failed request and an empty reply are both treated as having no connection.
			if ((strBuffer != null) && (strBuffer.length() > 0))
			{
				// A reply that contains SUCCESS anywhere unlocks the build; a non-empty reply
				// without it returns CHECK_STATUS_MISUSE and leaves the build locked.
				if (strBuffer.indexOf("SUCCESS") > -1)
					Build.unlock();
				else
					return CHECK_STATUS_MISUSE;	
					
				return CHECK_STATUS_OK;
			}
			else
				return CHECK_STATUS_INTERNET;
		}
		
		// Reached only when firstTime is false: a Permit-valid pair unlocks the build with no
		// server round trip.
		Build.unlock();
		
    	return CHECK_STATUS_OK;
  	}
  
  	//----------------
  	// Apply method
  	//----------------
  	public boolean onApply()
  	{
  		// The trimmed field values are checked with firstTime true, so a Permit-valid pair is
  		// still posted to the server before unlocking; this method returns true only when the
  		// check yields CHECK_STATUS_OK.
  		int checkStatus = check(this.getEmail(), this.getActivationCode(), true);
  		
  		if (checkStatus == CHECK_STATUS_INVALID)
  		{
            JOptionPane.showMessageDialog(this, "The entered activation code is not valid.");
			
			return false;
  		}
  		
		if (checkStatus == CHECK_STATUS_INTERNET)
		{
			String appName = VerbiageHelper.getText("APP_NAME");
			
			// The message type and option type given here matter little, because setOptions below
			// replaces the standard buttons with one custom row.
			final JOptionPane pane = new JOptionPane(
						appName 
						+ " could not connect to the internet to validate \n"
						+ "your activation information.\n\n"
						+ "Please proceed with either of the following steps:\n"
						+ " 1) connect to the internet and try again, or\n"
						+ " 2) use the product key below to manually validate\n"
						+ "     the activation code via our website at\n"
						+ "     " + OBVELOR_URL + "/activate.php\n\n",
		            	JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
		            
		    // Buttons
		    JButton btnOk = new JButton("OK"); 
   			// Setting the pane's value is what closes the dialog built by createDialog; a button
   			// placed inside custom options does not close it on its own.
   			btnOk.addActionListener(new ActionListener()
   			{
				public void actionPerformed(ActionEvent e)
				{ pane.setValue("OK");
				}
   			});   

		    JButton btnCopy = new JButton("Copy Key"); 
		   	btnCopy.addActionListener(new ActionListener()
		   	{
				public void actionPerformed(ActionEvent e)
				{ 
					// The selection is also passed as the clipboard owner, and it holds the same
					// cached key that the text field shows.
					StringSelection stringSelection = new StringSelection(getEncodedProductKey());
					Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
					system.setContents(stringSelection, stringSelection);
				}
		   	});   

		    Box pnlProductKey = Box.createHorizontalBox();
		    
		    pnlProductKey.add(new JLabel("Product Key: "));
		    // The key sits in a text field so it can also be selected and copied by hand.
		    pnlProductKey.add(new JTextField(getEncodedProductKey()));
		    pnlProductKey.add(btnCopy);
		    pnlProductKey.add(Box.createHorizontalStrut(12));
		    pnlProductKey.add(btnOk);
		    
		    // This whole row is the pane's only option, so the OK and Copy Key buttons inside it
		    // take the place of the standard buttons.
		    pane.setOptions(new Object[] {pnlProductKey});
	            
		    // With a null parent the dialog is placed on the screen rather than over this wizard;
		    // show() blocks because the dialog is modal, and it returns once OK sets the value.
		    JDialog dialog = pane.createDialog(null, "Activation Code Authorization");
		    dialog.show();
			
			// Activation is not finished, so the result is false even after the user has seen the
			// key.
			return false;
		}
  		
		if (checkStatus == CHECK_STATUS_INTERNET)
		{
			String appName = VerbiageHelper.getText("APP_NAME");
			JOptionPane.showMessageDialog(
				null, 
				"The entered activation information has expired due to misuse.\n" 
				+ "Please contact " + VerbiageHelper.getText("COMPANY_NAME") + " support\n" 
				+ "at " + OBVELOR_URL + " to learn how to renew it.");

			return false;
		}
				
  		return true;
  	}


	//----------------
  	// Apply method --OLD
  	//----------------
  	public boolean onApplyOld()
  	{
		// Uses the offline two-argument check, so a Permit-valid pair unlocks the build without
		// posting to the server.
		boolean check = check(this.getEmail(), this.getActivationCode());
		
		if (!check)
		{
            JOptionPane.showMessageDialog(this, "The entered activation code is not valid.");
			
			return false;
		}
		
    	return true;
  	}


  	protected String getEmail()
  	{
		// Trimmed so that stray spaces from pasting do not make the check fail.
		return tfEmail.getText().trim();
  	}


  	protected String getActivationCode()
  	{
		return tfActivationCode.getText().trim();
  	}


  	protected void initLayout()
  	{
		// A single-column GridBag: rows 0-3 hold the email title, its description, the field and a
		// spacer, and rows 4-7 repeat the same four for the activation code.
		JPanel pnlMain = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
    
		pnlMain.setLayout(new GridBagLayout());
		pnlMain.setPreferredSize(new Dimension(250, 250));

		tfEmail = new JTextField(18);
		tfActivationCode = new JTextField(18);

		JLabel lblEmailTitle = new JLabel("Email");
		// A bold 12-point font derived from the label's default; lblRegTitle copies it on the next
		// lines.
		lblEmailTitle.setFont(lblEmailTitle.getFont().deriveFont(Font.BOLD, 12));

		JLabel lblRegTitle = new JLabel("Activation Code");
		// Copies the font derived just above, so the email title must be styled first.
		lblRegTitle.setFont(lblEmailTitle.getFont());

		// Made to read like a multi-line label: the border is removed, the background matches the
		// panel, focus is disabled so it cannot be tabbed into or typed in, and words wrap at 20
		// columns.
		JTextArea lblRegDesc = new JTextArea("Paste or enter the code exactly as it appears in "
											+ "the purchase confirmation email. The registration "
											+ "code is case sensitive.", 3, 20);
		lblRegDesc.setBorder(null);
		lblRegDesc.setBackground(pnlMain.getBackground());
		lblRegDesc.setFont(lblRegDesc.getFont().deriveFont(11.0f));
		lblRegDesc.setFocusable(false);
		lblRegDesc.setWrapStyleWord(true);
		lblRegDesc.setLineWrap(true);
        
		JTextArea lblEmailDesc = new JTextArea("Enter your email address. This address must match " 
												+ "the one used to purchase the product.",2,20);
		lblEmailDesc.setBorder(null);
		lblEmailDesc.setBackground(pnlMain.getBackground());
		// Takes the 11-point font set on lblRegDesc above, so that line has to run first.
		lblEmailDesc.setFont(lblRegDesc.getFont());
		lblEmailDesc.setFocusable(false);
		lblEmailDesc.setWrapStyleWord(true);
		lblEmailDesc.setLineWrap(true);
    
    
		// NORTHWEST with HORIZONTAL fill stretches each row to the column width and pins it to the
		// top left; gridx stays 0 for every row.
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(1, 1, 1, 1); 
		pnlMain.add (lblEmailTitle, gbc);
      
		gbc.gridy = 1;
		// The 4-pixel left inset indents description rows under their titles and adds 4 pixels
		// below them; the field rows go back to 1-pixel insets.
		gbc.insets = new Insets(1, 4, 4, 1); 
		pnlMain.add (lblEmailDesc, gbc);
    
		gbc.gridy = 2;
		gbc.insets = new Insets(1, 1, 1, 1); 
		pnlMain.add (tfEmail, gbc);
      
		gbc.gridy = 3;
		// Rows 3 and 7 hold fixed 4-pixel vertical gaps after each text field.
		pnlMain.add (Box.createVerticalStrut(4), gbc);
    
		gbc.gridy = 4;   	
		pnlMain.add (lblRegTitle, gbc);
    
		gbc.gridy = 5;   	
		gbc.insets = new Insets(1, 4, 4, 1); 
		pnlMain.add (lblRegDesc, gbc);
      
		gbc.gridy = 6;   	
		gbc.insets = new Insets(1, 1, 1, 1); 
		pnlMain.add (tfActivationCode, gbc);
    
		gbc.gridy = 7;
		pnlMain.add (Box.createVerticalStrut(4), gbc);

		// Add the logo on the west next to the main panel
		ArcBorderPanel westWrapper = new ArcBorderPanel(10);
		// Through ArcBorderPanel.setBackground this also sets the wrapper's outline color, derived
		// from white with ColorHelper.darker(c, .08f).
		westWrapper.setBackground(Color.white);
    
		JLabel lblSplash = new JLabel(ImageHelper.getImage("LOGO_SPLASH_VERT"));
		lblSplash.setBorder(new EmptyBorder(2, 2, 2, 2));
    
		westWrapper.add(lblSplash, BorderLayout.NORTH);
    
		// Wrap everything togther
		JPanel pnl = new JPanel(new BorderLayout(16, 16));
    
		pnl.add (westWrapper, BorderLayout.WEST);
		pnl.add (pnlMain, BorderLayout.CENTER);
    
		addCenterComponent(pnl);

		// toolbar components
		btnBuyIt = new JButton("Buy It!");
		// Opens APP_URL in the browser; any failure to launch is ignored and nothing is shown to
		// the user.
		btnBuyIt.addActionListener(new ActionListener()
		{
    			public void actionPerformed(ActionEvent e)
			{
				try
				{
					BrowserLauncher.openURL(OBVELOR_URL);
				}
				catch (Exception ex) {}
			}
		});   

		btnTrial = new JButton("Trial"); 
	
		btnTrial.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { handleApplyOther(); }
		});   
	
		JPanel rightBox = new JPanel();
		rightBox.setLayout(new BoxLayout(rightBox, BoxLayout.X_AXIS));
    
		rightBox.add(btnBuyIt);
		rightBox.add(Box.createHorizontalStrut(2)); 
		rightBox.add(btnTrial);
	
		addToolBarComponent(rightBox);
  	}


  	// -----------------------------------------------------
  	// DATA MEMBERS
  	// -----------------------------------------------------
  	JTextField tfActivationCode;
  	/**
  	 * Both text fields are package-private and assigned in initLayout, and they stay null until it
  	 * runs.
  	 */
  	JTextField tfEmail;
  	JButton btnBuyIt;
  	JButton btnTrial;

	/**
	 * Status codes returned by the three-argument check; only CHECK_STATUS_OK leads onApply to
	 * return true.
	 */
	private static final int CHECK_STATUS_OK = 0;
	private static final int CHECK_STATUS_INVALID = 1;
	private static final int CHECK_STATUS_INTERNET = 2;
	private static final int CHECK_STATUS_MISUSE = 2;

  	/**
  	 * Read once from the APP_URL text when the class is initialized, then used for activate.php,
  	 * the messages and the Buy It button.
  	 */
  	static String OBVELOR_URL = VerbiageHelper.getText("APP_URL");	
}
