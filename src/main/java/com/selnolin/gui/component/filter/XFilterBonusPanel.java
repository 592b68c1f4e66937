/*
 * Sets up a min/max filter for bonus values: the parent gets a title key and two property names,
 * input is limited to integers, and the title label sits west.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.BorderLayout;

public class XFilterBonusPanel extends XFilterMinMaxManualPanel  implements GlobalVariables {

    public XFilterBonusPanel() {
        super("tabs.mypoker.filters.game.bonus", "bonus_manual_min", "bonus_manual_max");
        
        setUseIntegers(true);        
        add(titleLabel, BorderLayout.WEST);       
    }
}
