/*
 * Supplies colours for the UI: random colours, a fixed palette handed out in a cycle, and lighter
 * or darker variants made by lowering saturation or brightness in HSB space. The palette cursor
 * and the HSB scratch array are static, so every caller shares them.
 */
package com.obvelor.patiotunes.util;

import java.awt.Color;
import java.util.Random;

public class ColorHelper
{
    /**
     * Scratch buffer that lighter and darker reuse on every call.
     */
    static float[] hsb = new float[3];

    static int cursor = 0;
    static Color[] colors = new Color[8];
    static int ct = 0;
    static {
        colors[ct++] = new Color(105, 180, 255);
        colors[ct++] = new Color(255, 105, 105);
        colors[ct++] = new Color(105, 255, 105);
        colors[ct++] = new Color(255, 187, 51);
        colors[ct++] = new Color(180, 105, 255);
        colors[ct++] = new Color(255, 255, 105);
        colors[ct++] = new Color(105, 255, 255);
    }

    final static Random rand = new Random();

    public static Color getRandomColor()
    {
        // Each component is drawn from the range 0 to 254.
        return new Color(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255));
    }

    public static void resetPaletteColor()
    {
        cursor = 0;
    }

    public static Color getNextPaletteColor()
    {
        // Returns slots 0 to 6 in turn. Once cursor reaches 7, it returns slot 0 and sets cursor
        // to 1, so the sequence repeats every seven calls.
        if (cursor == colors.length - 1)
        {
            cursor = 1;
            return colors[0];
        }
        else
        {
            return colors[cursor++];
        }
    }

    public static Color lighter(Color color)
    {
        return lighter(color, (float) 0.2);
    }

    public static Color lighter(Color color, float howMuch)
    {
        // White is returned unchanged.
        if (color.getRGB() == Color.white.getRGB())
        {
            return color;
        }

        hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // Saturation drops by howMuch but not below 0.08; for example, 0.5 with the default 0.2
        // becomes 0.3.
        hsb[1] = Math.max((float) 0.08, (hsb[1] - howMuch));

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    public static Color darker(Color color)
    {
        return darker(color, (float) 0.2);
    }

    public static Color darker(Color color, float howMuch)
    {
        if (color.getRGB() == Color.black.getRGB())
        {
            return color;
        }

        hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // Brightness drops by howMuch but not below 0; black was already returned unchanged above.
        hsb[2] = Math.max(0, hsb[2] - howMuch);

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }
}
