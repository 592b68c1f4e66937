/*
 * Swing formatted text field that commits an empty entry as null and shows whole numeric values
 * without a fraction. It exposes itself through the XFormattedTextField interface.
 */
package com.selnolin.x3.gui.component.common;

import com.selnolin.gui.component.common.XFormattedTextField;

import de.javasoft.textfield.JYFormattedTextField;

import java.awt.Color;

import javax.swing.JComponent;

public class MacOSFormattedTextField extends JYFormattedTextField implements XFormattedTextField {

    public MacOSFormattedTextField() {
        super();
        setEmptyFieldCommittedAsNullValue(true);
        setSelectedTextColor(Color.WHITE);
    }

    @Override
    public float getFloatValue() {
        return Float.parseFloat(getText());
    }

    @Override
    public void setValue(Comparable value) {
        super.setValue(value);
        if (value == null)
            setText("");
        else {
            Float fvalue = Float.parseFloat(value.toString());
            // Whole values drop the fraction, so 3.0 becomes "3", while 2.5 keeps its own string
            // "2.5"; a value whose string is not a number makes parseFloat throw.
            if (fvalue % 1 != 0) setText(value.toString());
            else setText("" + fvalue.intValue());
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void putXClientProperty(Object name, Object value) {
        putClientProperty(name, value);
    }

    @Override
    public void setFocusPainted(boolean paint) {

    }
}
