/*
 * Turns a label into an icon button. Mouse enter, exit, press and release swap among the normal,
 * hover and pressed icons, and a left click on an enabled label calls the clicked hook, which
 * subclasses override. The four icons are kept in fields and can be changed through the setters; a
 * new icon appears at the next mouse event that selects it.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.AWTEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class XLabelButton extends JLabel implements GlobalVariables {

    Icon normalIcon;
    Icon overIcon;
    Icon pressedIcon;
    Icon disabledIcon;

    public XLabelButton(Icon normalIcon, Icon overIcon, Icon pressedIcon, Icon disabledIcon) {
        super("", SwingConstants.CENTER);
        setCursor(SelnolinUtils.handCursor);
        setIcon(normalIcon);
        setNormalIcon(normalIcon);
        setOverIcon(overIcon);
        setPressedIcon(pressedIcon);
        setDisabledIcon(disabledIcon);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setCursor(SelnolinUtils.handCursor);

        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent evt) {
                setIcon(getOverIcon());
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                setIcon(getNormalIcon());
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                // Only a left press with a click count of 1 shows the pressed icon; the second
                // press of a double click keeps the current icon.
                if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
                    setIcon(getPressedIcon());

                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                // Shows the hover icon even if the release happens after the pointer has left the
                // label.
                setIcon(getOverIcon());
            }

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Press and hover swaps ignore the enabled state, but the clicked hook runs only
                // while the label is enabled.
                if (isEnabled() && SwingUtilities.isLeftMouseButton(evt)) {
                    clicked(evt);
                    setIcon(getOverIcon());
                }

            }
        });
    }

    public void clicked(AWTEvent evt) {
    }

    public Icon getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(Icon normalIcon) {
        this.normalIcon = normalIcon;
    }

    public Icon getOverIcon() {
        return overIcon;
    }

    public void setOverIcon(Icon overIcon) {
        this.overIcon = overIcon;
    }

    public Icon getPressedIcon() {
        return pressedIcon;
    }

    public void setPressedIcon(Icon pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    /**
     * JLabel draws this icon while disabled; returning the stored field drops JLabel's generated
     * grey version, so a null disabled icon shows no icon.
     */
    @Override
    public Icon getDisabledIcon() {
        return disabledIcon;
    }

    @Override
    public void setDisabledIcon(Icon disabledIcon) {
        this.disabledIcon = disabledIcon;
    }
}
