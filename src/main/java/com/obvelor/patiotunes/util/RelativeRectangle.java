package com.obvelor.patiotunes.util;

/**
 * A rectangle whose coordinates and size are fractions of the screen.
 */
public class RelativeRectangle
{
    /**
     * Each value is a fraction of the working area from UIHelper.getScreenSize, not a pixel count.
     */
    public double x;
    public double y;
    public double width;
    public double height;

    public RelativeRectangle(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
