/*
 * Gives JHandButton the general colour by overriding getButtonColor; everything else comes from
 * the parent.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Button that applies or saves a dialog's changes, drawn in the general (orange) colour.
 */
public class JHandApplyButton extends JHandButton {

    public JHandApplyButton(String text) {
        super(text);
    }

    public JHandApplyButton(String text, ImageIcon icon) {
        super(text, icon);
    }

    /**
     * Called from JHandButton.init during the parent constructor, before any field of this class
     * is set.
     */
    @Override
    protected Color getButtonColor() {
        return generalColor;
    }
}
