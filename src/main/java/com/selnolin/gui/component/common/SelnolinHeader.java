/*
 * Adds an icon label on the west side of SimpleHeader's layout, left of the title and description.
 */
package com.selnolin.gui.component.common;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Dialog header: an icon on the left of the title and description.
 */
public class SelnolinHeader extends SimpleHeader {

    private final JLabel iconLabel = new JLabel();

    public SelnolinHeader() {
        // All nulls give empty labels and no icon until the setters are called.
        this(null, null, null);
    }

    public SelnolinHeader(String title, String description, Icon icon) {
        super(title, description);
        // The BorderLayout comes from SimpleHeader, whose 10-pixel horizontal gap separates the
        // icon from the text.
        add(iconLabel, BorderLayout.WEST);
        setIcon(icon);
    }

    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }
}
