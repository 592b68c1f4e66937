/*
 * Gives JHandButton the dark blue colour by overriding getButtonColor; the cursor, text colour and
 * focus setting come from the parent.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Button for the actions on the selected rows of a list, drawn in the blue action colour.
 */
public class JHandActionButton extends JHandButton {

    public JHandActionButton(String text) {
        super(text);
    }

    public JHandActionButton(String text, ImageIcon icon) {
        super(text, icon);
    }

    /**
     * Called from JHandButton.init while the parent constructor runs, so it must not rely on
     * fields of this class.
     */
    @Override
    protected Color getButtonColor() {
        return darkBlueColor;
    }
}
