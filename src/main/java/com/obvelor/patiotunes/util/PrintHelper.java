/*
 * Prints plain text through the Java print service. After the page and print dialogs, the text is
 * split into pages at form feeds and at the page height, and lines wider than the page are
 * wrapped. Each page is then drawn with a page number. setFont must run first, because paginate
 * and the Printable read the static font and metrics it sets. The paginated result is kept in the
 * static pages list, which the Printable reads while the job prints.
 */
package com.obvelor.patiotunes.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PrintHelper
{
    /**
     * The form feed character; each one in the text starts a new page.
     */
    public static final String PAGE_DELIM = "\f";
    private static final String TAB = "\t";

    private static Font PRINT_FONT;
    private static FontMetrics FONT_METRICS;

    /**
     * Used only to get FontMetrics for the print font.
     */
    private static JLabel lbl = new JLabel("t");
    private static ArrayList pages;

    public static void printString(String withText, Font withFont)
    {
        setFont(withFont);

        new HashPrintRequestAttributeSet();
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        PageFormat pf2 = printerJob.defaultPage();
        PageFormat pageFormat = printerJob.pageDialog(pf2);

        // pageDialog hands back the original format when the user cancels, and this hash
        // comparison treats that case as a cancel.
        if (pageFormat.hashCode() == pf2.hashCode())
        {
            return; //User cancelled 
        }

        if (printerJob.printDialog())
        {
            Book book = new Book();
            // Tabs become five spaces before measuring, so the widths match what is drawn.
            String text = withText.replaceAll(TAB, "     ");

            pages = paginate(text, pageFormat);
            int count = pages.size();

            book.append(new Printable(){
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                {
                    Graphics2D graphics2D = (Graphics2D) graphics;
                    graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                    graphics2D.setFont(PRINT_FONT);

                    // The first line is drawn one line height below the top of the imageable area,
                    // and each later line one height lower.
                    int position = FONT_METRICS.getHeight();
                    int height = position;
                    
                    Iterator it = ( (ArrayList) pages.get(pageIndex)).iterator();
                    
                    while (it.hasNext()) 
                    {
                        String line = (String)it.next();
                        graphics2D.drawString(line, 0, position);
                        position += height;
                                                    
                    }
                    
                    // The page number, such as "[2]" for index 1, sits at the bottom of the
                    // imageable area.
                    graphics2D.drawString("[" + (pageIndex + 1) + "]", 0, (int)pageFormat.getImageableHeight());

                    // The Book passes only indices below count, so this normally reports
                    // PAGE_EXISTS.
                    return (pageIndex < pages.size() ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE);
                }
            }, pageFormat, count);
            printerJob.setPageable(book);

            try
            {
                printerJob.print();
            }
            catch (Throwable throwable)
            {
                // Any failure while printing is reported in a dialog instead of being thrown.
                throwable.printStackTrace();
                JOptionPane.showMessageDialog(null, "Unable to print: " + throwable.getMessage());
            }
        }
    }

    private static ArrayList paginate(String text, PageFormat pageFormat)
    {
        int height = FONT_METRICS.getHeight();
        int start = height;
        // Two line heights are kept free at the bottom, so text stays clear of the page number.
        int pageHeight = ((int) pageFormat.getImageableHeight()) - (2 * height);
        int pageWidth = (int) pageFormat.getImageableWidth();

        ArrayList result = new ArrayList();

        // The tokenizer skips empty sections between consecutive form feeds, so they add no blank
        // pages.
        StringTokenizer st = new StringTokenizer(text, PAGE_DELIM, false);
        
        while (st.hasMoreTokens()) 
        {
            ArrayList pgs = new ArrayList();
            ArrayList page = new ArrayList();
            pgs.add(page);
            
            String token = st.nextToken();        
        
            // blank lines are kept
            String[] lines = token.split("\n");
    
            // Blank lines inside a section stay as empty strings, but String.split drops the ones
            // at the end of a section.
            int position = start;
    
            for (int l = 0; l < lines.length; l++)
            {
                String line = lines[l];
                
                // The length > 1 checks stop wrapping when a single character is still too wide,
                // so that line prints past the edge instead of looping forever.
                int lineWidth = FONT_METRICS.stringWidth(line);
                
                // wrap lines that are wider than the page
                while (lineWidth > pageWidth && line.length() > 1)
                {
                    //split inline at last space
                    String lineCopy = line;                
                    // The inner loop shortens a copy at its last space until it fits. For example,
                    // if "hello world again" is too wide but "hello world" fits, firstPart becomes
                    // "hello world" and "again" is left for the next pass.
                    String firstPart = "";
                
                    while (lineWidth > pageWidth && lineCopy.length() > 1)
                    {
                        int index = lineCopy.lastIndexOf(' ');
                        if (index <= 0)
                        {
                            // no usable space: cut off the last character instead
                            index = lineCopy.length() - 1;
                        }
                        firstPart = lineCopy.substring(0, index);
                        lineWidth = FONT_METRICS.stringWidth(firstPart);
                        lineCopy = firstPart;
                    }
                    
                    // The fitted piece is stored as its own line and counts toward the page height
                    // like any other line.
                    page.add(firstPart);
                    
                    position += height;
    
                    // When the position passes the reserved bottom, a new page starts and the
                    // position returns to the top.
                    if (position > pageHeight)
                    {
                        page = new ArrayList();
                        pgs.add(page);
                        position = start;
                    }
                    
                    // The remainder is trimmed, so the next piece does not start with the space it
                    // was split at.
                    line = line.substring(firstPart.length(), line.length()).trim();
                    lineWidth = FONT_METRICS.stringWidth(line);
                }
                
                page.add(line);
                
                position += height;
    
                if (position > pageHeight)
                {
                    page = new ArrayList();
                    pgs.add(page);
                    position = start;
                }
            }
            
            // the last line filled the page: no empty page after it
            if (page.isEmpty() && pgs.size() > 1)
            {
                pgs.remove(pgs.size() - 1);
            }
            // Each section's pages are added in order, so every section starts on a new page.
            result.addAll(pgs);
        }
        
        return result;
    }

    private static void setFont(Font withFont)
    {
        PRINT_FONT = withFont;
        // The metrics come from the label, not from the printer's graphics.
        FONT_METRICS = lbl.getFontMetrics(withFont);
    }
}
