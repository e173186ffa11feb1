/*
 * Holds the version numbers, the operating system flags and the trial-licence state as static
 * fields that other classes read. The first static block sets the OS flags and the Windows item
 * number from the os.name property. The second puts the trial fields back to their initial values.
 * Both blocks run once, in source order, when the class loads.
 */
package com.obvelor.patiotunes.util;

public class Build
{
    protected static final String MAJOR = "1";
    protected static final String MINOR = "9";
    protected static final String BUILD = "77";
    /**
     * Stays "425" except on Windows, where the first static block changes it to "421".
     */
    public static String ITEM_NUMBER = "425";

    public static boolean IS_WINDOWS = false;
    public static boolean IS_WINDOWS_2000 = false;
    public static boolean IS_MAC_OS_X = false;
    private static final String SEPARATOR = ".";
    private static boolean isTrial = true;
    private static long trialStart = 0;
    private static String productKey = null;
    /**
     * 1,800,000 milliseconds is 30 minutes.
     */
    public static final int TRIAL_MAX_MILLIS_PER_SESSION = 1800000;

    static
    {
        String os = System.getProperty("os.name").toLowerCase();

        if (os.startsWith("windows"))
        {
            IS_WINDOWS = true;

            // This is an exact, case-sensitive match on the property value as returned, not the
            // lowered copy.
            if (System.getProperty("os.name").equals("Windows 2000"))
            {
                IS_WINDOWS_2000 = true;
            }
        }
        else if (os.startsWith("mac os x"))
        {
            IS_MAC_OS_X = true;
        }

        if (IS_WINDOWS)
        {
            ITEM_NUMBER = "421";
        }
    }

    static
    {
        isTrial = true;
        trialStart = 0;
        productKey = null;
    }

    public static String getCompleteVersionString()
    {
        // Yields "1.9.77"; getBasicVersionString yields "1.9".
        return new String(MAJOR + SEPARATOR + MINOR + SEPARATOR + BUILD);
    }

    public static String getBasicVersionString()
    {
        return new String(MAJOR + SEPARATOR + MINOR);
    }

    public static boolean isWindows()
    {
        return IS_WINDOWS;
    }

    public static boolean isMac()
    {
        return IS_MAC_OS_X;
    }

    public static String getProductKey()
    {
        if (productKey == null)
        {
            // Built once from the user name and the timezone properties, so user "guest" in
            // timezone "UTC" gives "guest-UTC"; later calls return the cached value.
            productKey = System.getProperty("user.name") + "-" + System.getProperty("user.timezone");
        }

        return productKey;
    }

    public static boolean isTrial()
    {
        return isTrial;
    }

    public static void unlock()
    {
        isTrial = false;
    }

    public static void setTrialStart(long value)
    {
        trialStart = value;
    }

    public static int getDaysFromTrialStart()
    {
        long gap = System.currentTimeMillis() - trialStart;
        long days;

        // When trialStart is later than the current time, gap is negative and the method reports
        // 100.
        if (gap < 0)
        {
            days = 100;
        }
        else
        {
            days = gap / (24 * 3000000);
        }

        return (int) days;
    }
}
