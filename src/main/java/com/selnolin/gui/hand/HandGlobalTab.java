/*
 * Navigation tab holding two hand modules, built with indexes 1 and 2 and shown with tournament
 * and cash game icons; openResults reloads the chosen module, then the tab.
 */
package com.selnolin.gui.hand;

import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.x3.common.GlobalVariables;

public class HandGlobalTab extends GlobalTab implements GlobalVariables {

    public HandGlobalTab() {
        super(3);
    }

    @Override
    protected void initModules() {
        addModule(new HandModule(1), tournamentsIcon);
        addModule(new HandModule(2), cashgameIcon);
    }

    public void openResults(int idRegulier, int categoryType) {
        this.getModule(categoryType).reloadData();
        reloadData();
    }
}
