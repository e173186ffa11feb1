/*
 * Paints a non-opaque panel as a filled rounded rectangle in its background color, with an
 * optional darker outline and, when a title is given, the title drawn across the top edge. paint
 * fills the shape, draws the border, erases a short strip of the top border under the title, draws
 * the text, and then lets JPanel paint the children on top. Title width and font height are
 * measured once in the constructor, using the font current at that time. On Windows the shape
 * starts one pixel lower.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.ColorHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class ArcBorderPanel extends JPanel
{
  	public ArcBorderPanel(int cornerDiameter)
  	{
    	this(cornerDiameter, null);
  	}
  
  	public ArcBorderPanel(int cornerDiameter, String title)
  	{
        super(new BorderLayout(0, 0));
        
        this.cornerDiameter = cornerDiameter;
        this.title = title;

        // Measured once here, so later font changes do not update fontHeight or titleWidth.
        FontMetrics metrics = this.getFontMetrics(this.getFont());
        
        fontHeight = metrics.getHeight();

        // The 8 extra pixels leave a 4-pixel gap on each side of the text, which starts at
        // cornerDiameter + 4.
        if (title != null)
        	titleWidth = metrics.stringWidth(title) + 8;

        // Non-opaque so that the parent shows through outside the rounded corners.
        setOpaque(false);

    }
    
    
	public void setBackground(Color c)
	{
		super.setBackground(c);
	
		// Ties the outline to the fill: every background change recomputes borderColor from the
		// new color.
		borderColor = ColorHelper.darker(c, .08f);
	}


  	public void setBorderVisible(boolean value)
  	{
    	borderVisible = value;
  	}


  	public void paint(Graphics g)
  	{
    	int w = getWidth();
    	int h = getHeight();

    	Graphics2D g2D = (Graphics2D) g;
    
    	g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        					    RenderingHints.VALUE_ANTIALIAS_ON);

	   	if (title != null)
    	{
	      	g.setColor(this.getBackground());
    	
    		// Using w-1 and h-1 keeps the right and bottom edges of the outline inside the panel.
    		g2D.fillRoundRect(0, titleOffset, w-1, h-1-titleOffset, 
    			cornerDiameter, cornerDiameter);
    	
    	    if (borderVisible)
    	    {
        		g.setColor(borderColor);
        	
        		g2D.drawRoundRect(0, titleOffset, w-1, h-1-titleOffset, 
        			cornerDiameter, cornerDiameter);

        		g.setColor(this.getBackground());
        	
                // Paints background over 2 pixels of the top border so the title seems to cut the
                // line; with diameter 10 and text 40 wide, the strip runs from x 10 to 58 and the
                // text from 14 to 54.
                g.fillRect(cornerDiameter,
                		   titleOffset,
                		   titleWidth, 
                		   2);
        	}
    	
    		g.setColor(this.getForeground());
    		
    		// Setting the baseline half a font height below titleOffset puts the text roughly
    		// across the top border line.
    		g2D.drawString(title, cornerDiameter + 4, titleOffset + (fontHeight / 2));
    	}
    	else
    	{
    		g.setColor(this.getBackground());
    	
    		g2D.fillRoundRect(0, heightOffset, w-1, h-1-heightOffset, 
    			cornerDiameter, cornerDiameter);
    	
    	    if (borderVisible)
    	    {
        		g.setColor(borderColor);
        	
        		g2D.drawRoundRect(0, heightOffset, w-1, h-1-heightOffset, 
        			cornerDiameter, cornerDiameter);
    	    }
    	}

    	g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF);

    	// Runs after the custom drawing so the child components paint over the rounded fill.
    	super.paint(g);
  	}


  	private Color borderColor = Color.gray;
  	private boolean borderVisible = true;
  	private int cornerDiameter = 10;
    private String title = null;
  	private int fontHeight;
  	private int titleWidth;  

  	protected static int heightOffset = 0;
  	protected static int titleOffset = 0;

	/**
	 * heightOffset is 1 on Windows and 0 elsewhere; titleOffset is always 4 more, e.g. 5 on
	 * Windows.
	 */
	static
	{
		if (Build.IS_WINDOWS)
			heightOffset = 1;
			
		titleOffset = heightOffset + 4;
	}
}
