/*
 * Toggle button with a hand cursor that restyles its background, border and text colour from its
 * selection state on every change. init records the starting font size, registers a listener that
 * forwards change events to stateChanged, and forces one styling pass. Subclasses can override the
 * colour getters, borderWidth and fullSelected to restyle it. updateFontSize scales the text from
 * the recorded size, not from the current one.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JHandToggleButton extends JToggleButton implements GlobalVariables {

    public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    
    /**
     * Background and border colour for the selected state when fullSelected is true; the
     * constructors taking a Color replace the default.
     */
    protected Color selectedColor = generalColor;
    
    protected final Color secondColor = greyColor;
    
    /**
     * When false, a selected button uses secondColor instead of selectedColor.
     */
    protected boolean fullSelected = true;
    
    /**
     * Forwards every change event from the button to the overridable stateChanged.
     */
    private final ChangeListener listener = new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
            JHandToggleButton.this.stateChanged(evt);
        }
    };
    
    List<JHandCheckBox> buttons = new ArrayList<JHandCheckBox>();
    
    /**
     * Font size captured by init during construction; 0 until then.
     */
    private float defaultFontSize = 0f;

    public JHandToggleButton() {
        super();
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }
    
    public JHandToggleButton(Color selectedColor) {
        super();
        this.selectedColor = selectedColor;
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }

    public JHandToggleButton(Action a) {
        super(a);
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }

    public JHandToggleButton(Icon icon) {
        super(icon);
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }

    public JHandToggleButton(String text) {
        super(text);
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }

    /**
     * The selection is set before init, and init restores it after its own toggling.
     */
    public JHandToggleButton(String text, boolean selected) {
        super(text);
        setCursor(handCursor);
        setFocusPainted(false);
        setSelected(selected);
        init();
    }

    public JHandToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        setCursor(handCursor);
        setFocusPainted(false);
        setSelected(selected);
        setIcon(icon);
        init();
    }
    
    public JHandToggleButton(String text, boolean selected, Color selectedColor, List<JHandCheckBox> buttons) {
        super(text);
        this.buttons = buttons;
        this.selectedColor = selectedColor;
        setCursor(handCursor);
        setFocusPainted(false);
        setSelected(selected);
        init();
    }

    public JHandToggleButton(String text, Icon icon) {
        super(text, icon);
        setCursor(handCursor);
        setFocusPainted(false);
        init();
    }
    
    protected void init() {
        setDefaultFontSize(getFont().getSize2D());
        setForeground(Color.WHITE);
        addChangeListener(listener);
        boolean selected = isSelected();
        // Setting true then false fires at least one change event whatever the current state, and
        // the original state is then restored. The direct stateChanged(null) call styles the
        // button once more; stateChanged never reads its argument.
        setSelected(true);
        setSelected(false);
        setSelected(selected);
        stateChanged(null);
    }

    public float getDefaultFontSize() {
        return defaultFontSize;
    }

    private void setDefaultFontSize(float defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    /**
     * Scales from the size recorded at construction, so repeated calls do not compound, with a
     * floor of 5. For example, a default of 12 with ratio 0.5 gives 6, and ratio 0.3 gives 3.6,
     * which is raised to 5. deriveFont keeps the current style.
     */
    public void updateFontSize(float ratio) {
    	float newFontSize = getDefaultFontSize()*ratio;
    	if (newFontSize <= 5) {
    		newFontSize = 5f;
    	}
        Font labelFont = getFont().deriveFont(newFontSize);
        setFont(labelFont);
    }
    
    protected Color getSelectedColor() {
        return selectedColor;
    }
    
    public Color getNotSelectedColor() {
        return handButtonsColor;
    }
    
    protected Color getSelectedForegroundColor(){
        return Color.WHITE;
    }
    
    protected Color getNotSelectedForegroundColor(){
        return Color.WHITE;
    }
    
    /**
     * Line border thickness for both states; a changed value applies from the next state change.
     */
    protected int borderWidth = 5;
    @SuppressWarnings("deprecation")
	public void stateChanged(ChangeEvent evt) {
        setContentAreaFilled(true);
        setRolloverEnabled(false);
        // The not-selected state takes getNotSelectedColor for the background, the Synthetica
        // client properties and the border. The selected state takes the selected colour, or
        // secondColor when fullSelected is false.
        if (!isSelected()) {
            putClientProperty("Synthetica.background.alpha", 1f);
            putClientProperty("Synthetica.background", getNotSelectedColor());
            setBackground(getNotSelectedColor());
            setForeground(getNotSelectedForegroundColor());
            setBorder(new LineBorder(getNotSelectedColor(),borderWidth));
        } else if (isSelected()) {
            putClientProperty("Synthetica.background.alpha", 1f);
            if (fullSelected) {
                setBackground(getSelectedColor());
                putClientProperty("Synthetica.background", getSelectedColor());
                setBorder(new LineBorder(getSelectedColor(),borderWidth));
            } else {
                setBackground(secondColor);
                putClientProperty("Synthetica.background", secondColor);
                setBorder(new LineBorder(secondColor, borderWidth));
            }
            setForeground(getSelectedForegroundColor());
        }
        // getParent() returns null until the button is added to a container, and the exception
        // that follows is swallowed here.
        try {
            getParent().repaint();
        } catch (Exception e) {
        }
        // A ButtonWrapperPanel parent takes the button's new background so the two match.
        if (getParent() instanceof ButtonWrapperPanel)
            getParent().setBackground(getBackground());
        doLayout();
    }
    


}
