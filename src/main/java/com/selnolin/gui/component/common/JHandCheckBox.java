/*
 * Gives every check box the hand cursor and removes its focus rectangle, whichever constructor
 * builds it.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 * Check box with a hand cursor and no focus mark.
 */
public class JHandCheckBox extends JCheckBox implements GlobalVariables {

    public JHandCheckBox() {
        super();
        init();
    }

    public JHandCheckBox(String text) {
        super(text);
        init();
    }

    public JHandCheckBox(String text, boolean selected) {
        super(text, selected);
        init();
    }

    /**
     * The icon takes the place of the look and feel's drawn check mark.
     */
    public JHandCheckBox(String text, ImageIcon icon) {
        super(text, icon);
        init();
    }

    /**
     * Private and called after each super constructor, so a subclass cannot skip or change this
     * setup.
     */
    private void init() {
        setCursor(handCursor);
        setFocusPainted(false);
    }
}
