/*
 * Places one label, holding the loader icon over a message, at the centre of a panel in a darkened
 * toolbar colour.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the loader animation with a message, centred, while data loads. The message is read from
 * getMessage each time the label is painted, so an override may change it over time.
 */
public class WaitPanel extends JPanel implements GlobalVariables {

    public WaitPanel() {
        super(new GridBagLayout());
        setOpaque(true);
        setBackground(toolbarColor.darker());
        // getText is overridden instead of calling setText, so the label asks getMessage each time
        // it paints or measures itself.
        JLabel label = new JLabel(loaderIcon, CENTER) {
            @Override
            public String getText() {
                return getMessage();
            }
        };
        label.setHorizontalTextPosition(CENTER);
        // The text sits under the icon, centred on it.
        label.setVerticalTextPosition(BOTTOM);
        // A lone GridBagLayout child with default constraints is centred in the panel.
        add(label);
    }

    public String getMessage() {
        return I18NManager.getMessage("pagingtable.wait");
    }
}
