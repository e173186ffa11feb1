/*
 * Opens a URL in the system browser, through the Desktop API where it supports browsing, else
 * through a launcher command for the platform.
 */
package com.obvelor.patiotunes.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a page in the system web browser.
 */
public class BrowserLauncher
{
    public static void openURL(String url) throws Exception
    {
        // The platform commands are tried only when the Desktop API cannot browse; exec returns
        // without waiting for the command.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            Desktop.getDesktop().browse(new URI(url));
        }
        else if (Build.isWindows())
        {
            Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
        }
        else if (Build.isMac())
        {
            Runtime.getRuntime().exec(new String[] { "open", url });
        }
        else
        {
            Runtime.getRuntime().exec(new String[] { "xdg-open", url });
        }
    }
}
