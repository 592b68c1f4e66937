/*
 * Gives every radio button the hand cursor and removes its focus rectangle, whichever constructor
 * builds it.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.JRadioButton;

/**
 * Radio button with a hand cursor and no focus mark.
 */
public class JHandRadioButton extends JRadioButton implements GlobalVariables {

    public JHandRadioButton() {
        super();
        init();
    }

    public JHandRadioButton(String text) {
        super(text);
        init();
    }

    /**
     * selected only sets the starting state; grouping with other radio buttons needs a
     * ButtonGroup.
     */
    public JHandRadioButton(String text, boolean selected) {
        super(text, selected);
        init();
    }

    /**
     * Private and called after the super constructor in all three constructors, so a subclass
     * cannot skip or change it.
     */
    private void init() {
        setCursor(handCursor);
        setFocusPainted(false);
    }
}
