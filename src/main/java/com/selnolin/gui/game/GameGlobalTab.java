/*
 * Top-level game tab whose modules are a tournaments GameModule (1) and a cash game GameModule
 * (2), each added with its own icon.
 */
package com.selnolin.gui.game;

import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.x3.common.GlobalVariables;

/**
 * Game main tab
 */
public class GameGlobalTab extends GlobalTab implements GlobalVariables {

    /**
     * Constructs a new game tab
     */
    public GameGlobalTab() {
        super(2);
    }

    @Override
    public void initModules() {
        addModule(new GameModule(1), tournamentsIcon);
        addModule(new GameModule(2), cashgameIcon);
    }


}
