/*
 * Because init runs from every constructor, overrides of getButtonColor and init execute before
 * any subclass field is set, so they may only return constants or call inherited setters. An
 * override of init has to call super.init to keep the cursor, the white text and the background.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Flat button with a hand cursor, white text and no focus mark. Its colour is getButtonColor,
 * which subclasses override; init applies it and runs inside the constructors.
 */
public class JHandButton extends JButton implements GlobalVariables {

    public JHandButton() {
        super();
        init();
    }

    public JHandButton(String text) {
        super(text);
        init();
    }

    public JHandButton(ImageIcon icon) {
        super(icon);
        init();
    }

    public JHandButton(String text, ImageIcon icon) {
        super(text, icon);
        init();
    }

    /**
     * The alignment is a SwingConstants value, as for a JLabel: LEFT puts the icon and text on
     * the left of the button.
     */
    public JHandButton(ImageIcon icon, int horizontalAlignment) {
        super(icon);
        // Set before init, which never touches the alignment, so it survives the rest of the
        // setup.
        setHorizontalAlignment(horizontalAlignment);
        init();
    }

    /**
     * Default colour, used when a subclass does not override this.
     */
    protected Color getButtonColor() {
        return handButtonsColor;
    }

    protected void init() {
        setCursor(handCursor);
        setFocusPainted(false);
        setForeground(Color.WHITE);
        // getButtonColor is called here and again for the client property below, so it should
        // return the same value each time.
        setBackground(getButtonColor());
        // The Synthetica keys are read by that look and feel and ignored by others; an alpha of 1
        // asks for a fully opaque background.
        putClientProperty("Synthetica.background.alpha", 1f);
        putClientProperty("Synthetica.background", getButtonColor());
    }
}
