/*
 * Check box with a hand cursor, no focus ring and bold text whose colour follows its state: blue
 * from ColorVariables when selected, red otherwise. Every constructor except the Icon one applies
 * this through init. id is a plain integer tag that callers read and write.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JHandStrongCheckBox extends JCheckBox implements GlobalVariables {

    /**
     * One cursor instance shared by every check box of this class.
     */
    public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    
    public int id = 0;

    public JHandStrongCheckBox() {
        super();
        init();
    }

    public JHandStrongCheckBox(Action a) {
        super(a);
        init();
    }

    /**
     * Only sets the cursor and focus painting; the bold font and the colour listener are not
     * applied here.
     */
    public JHandStrongCheckBox(Icon icon) {
        super(icon);
        setCursor(handCursor);
        setFocusPainted(false);
    }

    public JHandStrongCheckBox(String text) {
        super(text);
        init();
    }

    public JHandStrongCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
        init();
    }

    public JHandStrongCheckBox(String text, boolean selected) {
        super(text, selected);
        init();
    }

    public JHandStrongCheckBox(String text, Icon icon) {
        super(text, icon);
        init();
    }

    public JHandStrongCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        init();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private void init() {
        setCursor(handCursor);
        setFocusPainted(false);
        setFont(getFont().deriveFont(Font.BOLD));

        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                if (isSelected())
                    setForeground(ColorVariables.blueColor);
                else
                    setForeground(Color.RED);
            }
        });
        // Flipping the selection and flipping it back fires the listener, leaving the colour that
        // matches the original state without changing that state.
        boolean selected = isSelected();
        setSelected(!selected);
        setSelected(selected);
    }

}
