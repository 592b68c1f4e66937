/*
 * Makes a toggle button with a hand cursor whose background and border switch between a selected
 * and a not-selected colour, and, once initialised, so does its parent's background. A change
 * listener sends every model change to stateChanged, and the setSelected override sends each
 * selection call there too. stateChanged repaints the colours for the current state. Subclasses
 * change the colours by overriding the four protected colour getters.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.common.ColorVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XHandButton extends JToggleButton implements ColorVariables {

    public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    private Color notSelectedColor = darkGreyColor;
    private Color selectedColor = blueColor;
    
    /**
     * ButtonModel change events also fire on rollover, press and arm, so the colours are reapplied
     * on hover and click as well as on selection.
     */
    private final ChangeListener listener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent evt) {
			XHandButton.this.stateChanged(evt);
		}
	};

    List<JHandCheckBox> buttons = new ArrayList<JHandCheckBox>();

    public XHandButton(String text, Color selectedColor, Color notSelectedColor) {
        super(text);
        this.selectedColor = selectedColor;
        this.notSelectedColor = notSelectedColor;
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }

    /**
     * Stays false during init, so the setSelected calls made there never recolour the parent.
     */
    boolean inited = false;

    public void init() {
    	
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setIconTextGap(2);
        setForeground(Color.WHITE);

        setBackground(toolbarColor);
        putClientProperty("Synthetica.background.alpha", 1.0f);
        putClientProperty("Synthetica.background", toolbarColor);

        addChangeListener(listener);

        // Runs stateChanged through both states and ends on the original selection; for example, a
        // button built unselected ends unselected with the not-selected colours.
        boolean oldSelected = isSelected();
        setSelected(true);
        setSelected(false);
        setSelected(oldSelected);
        stateChanged(null);

        inited = true;
    }
    
    protected Color getSelectedColor() {
    	return selectedColor;
    }
    
    protected Color getNotSelectedColor() {
    	return notSelectedColor;
    }
    
    protected Color getSelectedForegroundColor() {
    	return Color.WHITE;
    }
    
    protected Color getNotSelectedForegroundColor() {
    	return Color.WHITE;
    }

    public void stateChanged(ChangeEvent evt) {
        setContentAreaFilled(true);
        if (!isSelected()) {
            // Once init has finished, the parent's background changes with the button whenever
            // the button has a parent.
            if (inited && getParent() != null) {
                getParent().setBackground(getNotSelectedColor());
            }
            setBackground(getNotSelectedColor());
            putClientProperty("Synthetica.background.alpha", 1.0f);
            putClientProperty("Synthetica.background", getNotSelectedColor());
            setForeground(getNotSelectedForegroundColor());
            // A 5-pixel border in the fill colour pads the text inside the coloured area.
            setBorder(new LineBorder(getNotSelectedColor(), 5));
        } else if (isSelected()) {
            if (inited && getParent() != null) {
                getParent().setBackground(getSelectedColor());
            }
            setBackground(getSelectedColor());
            putClientProperty("Synthetica.background.alpha", 1.0f);
            putClientProperty("Synthetica.background", getSelectedColor());
            setBorder(new LineBorder(getSelectedColor(), 5));
            setForeground(getSelectedForegroundColor());

        }
        // With no parent, getParent() returns null and the resulting exception is swallowed, so an
        // unattached button still updates itself.
        try {
            getParent().repaint();
        } catch (Exception e) {

        }
        repaint();
        doLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Runs even when the selection did not change, whereas the model fires no change event in
        // that case.
        stateChanged(null);
    }
}
