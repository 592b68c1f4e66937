/*
 * A hand button in the grey options colour that also sets the options icon while it is being
 * constructed.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;

/**
 * Button that opens a module's or a list's options, with the options icon and the grey options
 * colour. Subclasses may override init, calling super.init first.
 */
public class JHandOptionsButton extends JHandButton {

    public JHandOptionsButton(String text) {
        super(text);
    }

    @Override
    protected Color getButtonColor() {
        return optionButtonsColor;
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init has applied the colour; both happen inside the JHandButton
        // constructor, so the icon is in place once construction ends.
        setIcon(optionsIcon);
    }
}
