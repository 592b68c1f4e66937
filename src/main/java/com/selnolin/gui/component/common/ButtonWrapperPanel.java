/*
 * Wraps one button in a panel of the same background, so any spare space around the button shows
 * the button's colour rather than the parent's.
 */
package com.selnolin.gui.component.common;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * Panel holding a single button and taking its background, so the area around the button has the
 * button's colour. JHandToggleButton updates the wrapper's background when its state changes.
 */
public class ButtonWrapperPanel extends JPanel {

    public ButtonWrapperPanel(AbstractButton button) {
        // With no gaps and the button in CENTER, the button stretches over the whole panel.
        super(new BorderLayout(0, 0));
        // Copied once here; a later change of the button's colour reaches the panel only if it is
        // set again.
        setBackground(button.getBackground());
        add(button, BorderLayout.CENTER);
    }
}
