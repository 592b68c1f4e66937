/*
 * Plain ButtonGroup subclass that adds nothing of its own; the single-selection behaviour is
 * entirely Swing's ButtonGroup.
 */
package com.selnolin.gui.component.common;

import javax.swing.ButtonGroup;

/**
 * Group of toggle buttons of which exactly one stays selected: selecting one deselects the others,
 * and each button restyles itself through its change listener.
 */
public class XToggleButtonGroup extends ButtonGroup {

    public XToggleButtonGroup() {
        super();
    }
}
