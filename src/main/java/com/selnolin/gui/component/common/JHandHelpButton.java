/*
 * A hand button in the default colour that also sets the help icon while it is being constructed.
 */
package com.selnolin.gui.component.common;

/**
 * Button that opens help, showing the help icon before its text.
 */
public class JHandHelpButton extends JHandButton {

    public JHandHelpButton() {
        super();
    }

    public JHandHelpButton(String text) {
        super(text);
    }

    /**
     * Runs from the JHandButton constructors, so every instance gets the icon; a later setIcon
     * replaces it.
     */
    @Override
    protected void init() {
        super.init();
        setIcon(helpIcon);
    }
}
