/*
 * Draws an on/off switch as two equal opaque labels side by side, on first and off second. The
 * active label is white on a slate colour and the inactive one is grey on grey, so its text blends
 * in. setSelected only stores the state and recolours; the panel does not toggle itself. Mouse
 * listeners and the enabled flag are passed to both labels, so a listener added to the switch
 * hears clicks on either label.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.common.ColorVariables;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XSwitchButton extends JPanel implements ColorVariables {

    private static final Color buttonBackground = new Color(88, 101, 113);
    private boolean selected = false;

    private final JLabel offLabel = new JLabel(" 0 ");
    private final JLabel onLabel = new JLabel(" | ");

    public XSwitchButton() {
        super(new GridLayout(1, 2));
        onLabel.setOpaque(true);
        offLabel.setOpaque(true);
        add(onLabel);
        add(offLabel);
        // Applies the unselected colours, since selected starts false.
        stateChanged();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        stateChanged();
    }

    private void stateChanged() {
        if (selected) {
            onLabel.setForeground(Color.WHITE);
            onLabel.setBackground(buttonBackground);
            offLabel.setForeground(greyColor);
            offLabel.setBackground(greyColor);
        } else {
            onLabel.setForeground(greyColor);
            onLabel.setBackground(greyColor);
            offLabel.setForeground(Color.WHITE);
            offLabel.setBackground(buttonBackground);
        }
    }

    @Override
    public void addMouseListener(MouseListener l) {
        // The panel itself gets no listener; events arrive with one of the labels as their source.
        onLabel.addMouseListener(l);
        offLabel.addMouseListener(l);
    }

    @Override
    public void addMouseMotionListener(MouseMotionListener l) {
        onLabel.addMouseMotionListener(l);
        offLabel.addMouseMotionListener(l);
    }

    public JLabel getOffLabel() {
        return offLabel;
    }

    public JLabel getOnLabel() {
        return onLabel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        onLabel.setEnabled(enabled);
        offLabel.setEnabled(enabled);
    }
}
