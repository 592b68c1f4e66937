/*
 * getIcon turns a classpath path into an icon, logging to standard error and returning an icon
 * with no image when the resource is missing.
 */
package com.selnolin.gui.component.common;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Image icon loaded from the classpath. getIcon never throws: an image that is not found gives an
 * empty icon, because the icon constants are all loaded when their interface is first used and one
 * missing file must not stop the others.
 */
public class XImageIcon extends ImageIcon {

    public XImageIcon() {
        super();
    }

    public XImageIcon(URL location) {
        super(location);
    }

    public XImageIcon(Image image) {
        super(image);
    }

    /**
     * The path is a classpath resource name such as "/images/ok-12x12.png".
     */
    public static XImageIcon getIcon(String path) {
        // A null path is caught here because getResource would throw on it; a leading "/" resolves
        // from the classpath root, otherwise the path is relative to this class's package.
        URL location = path == null ? null : XImageIcon.class.getResource(path);
        if (location == null) {
            System.err.println("image not found: " + path);
            // The empty icon has no image, so its getImage returns null and callers such as
            // StretchedLabel and StretchedPanel check for it.
            return new XImageIcon();
        }
        return new XImageIcon(location);
    }

    public static XImageIcon getIcon(Image image) {
        return new XImageIcon(image);
    }
}
