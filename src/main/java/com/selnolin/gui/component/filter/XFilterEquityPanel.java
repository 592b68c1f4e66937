/*
 * Sets up a min/max filter for a percentage with integer input, passing -1 and 100f to the parent
 * along with the title and property names, and shows the title next to an info icon with a
 * tooltip.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XFilterEquityPanel extends XFilterMinMaxManualPanel {

    public XFilterEquityPanel(String title, String propertyMin, String propertyMax) {
        super(title, propertyMin, propertyMax, -1, 100f);        
        setUseIntegers(true);        
        
        // Title and info icon share one panel so that both sit together in the west slot.
        JPanel titlePanel = new JPanel(new BorderLayout(5, 0));
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        JLabel infoLabel = new JLabel(logsIcon);
        infoLabel.setCursor(handCursor);
        infoLabel.setToolTipText(I18NManager.getMessage("hand_percentage.info"));        
        
        titlePanel.add(infoLabel, BorderLayout.EAST);
                
        
        add(titlePanel, BorderLayout.WEST);    
    }
    

}
