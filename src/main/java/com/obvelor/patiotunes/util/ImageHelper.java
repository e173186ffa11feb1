/*
 * Maps symbolic image names to resource files under the images package path. Each file is loaded
 * as an ImageIcon the first time its name is requested and then cached. The name table itself is
 * built by the first getImage call.
 */
package com.obvelor.patiotunes.util;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class ImageHelper
{
    private static final String IMAGES_PATH = "com/obvelor/patiotunes/util/images/";

    private static HashMap images = null;
    private static HashMap imageLocations = null;

    private static void initImages()
    {
        images = new HashMap();
        imageLocations = new HashMap();

        imageLocations.put("LOGO_ICON", "logo_32.gif");
        imageLocations.put("LOGO_48", "cropped_top_icon.gif");
        imageLocations.put("LOGO_STAMP", "logo_stamp.gif");
        imageLocations.put("LOGO_SPLASH_VERT", "splash_vert.jpg");

        imageLocations.put("BTN_REFRESH", "refresh.gif");
        imageLocations.put("BTN_REFRESH_OFF", "refresh_off.gif");
    }

    public static ImageIcon getImage(String imageName)
    {
        if (imageLocations == null)
        {
            initImages();
        }

        // A name with no entry in imageLocations returns null, and nothing is cached for it.
        ImageIcon icon = (ImageIcon) images.get(imageName);

        if (icon == null)
        {
            String imageLocation = (String) imageLocations.get(imageName);

            if (imageLocation != null)
            {
                icon = loadImage(imageLocation);
                images.put(imageName, icon);
            }
        }

        return icon;
    }

    protected static ImageIcon loadImage(String fileName)
    {
        // Loads an object with a relative file name based on this package.
        ClassLoader cl = ImageHelper.class.getClassLoader();
        // The class loader resolves the path from the class-path root, so IMAGES_PATH has to hold
        // the full package path.
        return new ImageIcon(cl.getResource(IMAGES_PATH + fileName));
    }
}
