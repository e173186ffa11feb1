/*
 * Collects Swing helpers for fonts, screen geometry and mouse modifier tests. Screen geometry
 * comes from getScreenSize, which takes the full screen minus the taskbar or menu bar insets of
 * the display that shows the application frame. Window bounds are converted to and from
 * RelativeRectangle fractions of that working area, so a saved position scales to another screen
 * size. The mouse tests choose modifier keys by Build.IS_WINDOWS, which is set once when Build
 * loads.
 */
package com.obvelor.patiotunes.util;

import com.obvelor.patiotunes.PatioTunesServer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class UIHelper
{
    public static void setDefaultFont(Component rootComponent, Font font)
    {
        // Changes the active look-and-feel defaults, so components created later are affected as
        // well as the tree refreshed below.
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();

        List newDefaults = new ArrayList();

        Iterator it = defaults.keySet().iterator();

        while (it.hasNext())
        {
            String key = it.next().toString();

            if (key.endsWith(".font"))
            {
                // putDefaults takes keys and values in alternating order, so each matching key is
                // followed by the font.
                newDefaults.add(key);
                newDefaults.add(font);
            }
        }

        defaults.putDefaults(newDefaults.toArray());

        // Re-applies the UI delegates, so components that already exist pick up the new fonts.
        SwingUtilities.updateComponentTreeUI(rootComponent);
    }

    /**
     * Returns a point where width/height are centered on screen
     */
    public static Point getCenteredStartingPoint(int width, int height)
    {
        Dimension d = getScreenSize();
        // Uses the working-area size from getScreenSize; a 1000x700 area and a 400x300 window give
        // (300, 200).
        Point p = new Point((d.width - width) / 2, (d.height - height) / 2);
        return p;
    }

    public static void outputSystemProperties()
    {
        // The TreeSet sorts the "key = value" strings, so the properties print in alphabetical
        // order of key.
        TreeSet props = new TreeSet();

        Iterator i = System.getProperties().keySet().iterator();

        while (i.hasNext())
        {
            String key = i.next().toString();
            props.add(key + " = " + System.getProperty(key));
        }

        i = props.iterator();

        while (i.hasNext())
        {
            System.out.println(i.next());
        }
    }

    /**
     * Returns a formatted double precision rectangle - the coordinates are a double percentage of the entire screen
     * @param window Component to format 
     * @return RelativeRectangle
     */
    public static RelativeRectangle getRelativeRectangle(Window window)
    {
        Dimension screen = getScreenSize();
        Point point = window.getLocationOnScreen();

        // Each value is a fraction of the working area; for example, a window at x 480 on a
        // 1920-wide area gets x 0.25.
        return new RelativeRectangle((double) point.x / (double) screen.width, (double) point.y / (double) screen.height, (double) window.getSize().width / (double) screen.width, (double) window.getSize().height / (double) screen.height);
    }

    /**
     * Returns the screen's working area as a Dimension - accounts for all varieties of taskbars\menubars
     * @return  Dimension - screen's working area
     */
    public static Dimension getScreenSize()
    {
        Dimension fullScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // The application frame must already exist, because its graphics configuration selects the
        // display whose insets apply.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(PatioTunesServer.getAppFrame().getGraphicsConfiguration());

        // For example, a 1920x1080 screen with a 40-pixel taskbar at the bottom yields 1920x1040.
        int workingX = fullScreen.width - (insets.left + insets.right);
        int workingY = fullScreen.height - (insets.top + insets.bottom);

        return new Dimension(workingX, workingY);
    }

    /**
     * Converts a percent-based rectangle to Rectangle (coordinates are absolute based on percentages of a normalized
     * screen size)
     * @param relativeRectangle RelativeRectangle
     * @return Rectangle 
     */
    public static Rectangle convertToActual(RelativeRectangle relativeRectangle)
    {
        if (relativeRectangle != null)
        {
            Dimension screen = getScreenSize();

            // The fractions are scaled back to pixels and truncated to whole numbers; a null input
            // returns null.
            return new Rectangle((int) (screen.width * relativeRectangle.x),
                    (int) (screen.height * relativeRectangle.y),
                    (int) (screen.width * relativeRectangle.width),
                    (int) (screen.height * relativeRectangle.height));
        }

        return null;
    }

    /**
     * Converts a regular rectangle to a RelativeRectangle (coordinates are doubles representing percentages of a
     * normalized screen size)
     * @param rectangle Rectangle
     * @return RelativeRectangle
     */
    public static RelativeRectangle convertToRelative(Rectangle rectangle)
    {
        if (rectangle != null)
        {
            Dimension screen = getScreenSize();

            // Does the reverse of convertToActual and also returns null for null.
            return new RelativeRectangle((double) rectangle.x / (double) screen.width,
                    (double) rectangle.y / (double) screen.height,
                    (double) rectangle.width / (double) screen.width,
                    (double) rectangle.getSize().height / (double) screen.height);
        }

        return null;
    }

    // KEYBOARD\MOUSE TESTING

    public static boolean isCopyKeyPressed(MouseEvent e)
    {
        // Copy uses Ctrl on Windows and Alt on every other system.
        if (Build.IS_WINDOWS)
        {
            return e.isControlDown();
        }
        else
        {
            return e.isAltDown();
        }
    }

    public static boolean isDiscontiguousSelectKeyPressed(MouseEvent e)
    {
        // Ctrl selects discontiguous items on every platform.
        if (Build.IS_WINDOWS)
        {
            return e.isControlDown();
        }
        else
        {
            return e.isControlDown();
        }
    }

    public static boolean isPopupKeyPressed(MouseEvent e)
    {
        if (Build.IS_WINDOWS)
        {
            // On Windows, a mouse event with the meta flag counts as a popup request; elsewhere
            // the platform's own popup trigger decides.
            return e.isMetaDown();
        }
        else
        {
            return e.isPopupTrigger();
        }
    }

    public static int getMenuShortcutKeyMask()
    {
        // The AWT toolkit reports the shortcut modifier, which is Ctrl on Windows and Command on
        // macOS.
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }

    public static boolean MAXIMIZE_ALLOWED = false;
    public static boolean ICONIFIED_ALLOWED = false;

    public static final int CORNER_DIAMETER = 10;
}
