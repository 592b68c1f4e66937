package com.selnolin.gui.game;

import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * Class for displaying the game filter
 */
public class GameFilterDialog extends FilterDialog implements FilterVariables {
    private final GameFilterPanel gameFilterPanel;

    /**
     * Creates a new GameFilterDialog
     *
     * @param game Game
     */
    public GameFilterDialog(Module game) {
        super(game);
        // Keeps the module's tab in the inherited tab field.
        tab = game.getTab();

        // true adds the game variants group at the top of the panel; the third argument is
        // forStatistics.
        gameFilterPanel = new GameFilterPanel(this, true, false);
        getExpertPanel().add(gameFilterPanel);

        // Module 1 shows the extra tournament filters and needs more height
        setSize(new Dimension(800, getModule().getModuleInt() == 1 ? 705 : 520));
        setResizable(false);
    }


    /**
     * Uses the game icon for every module, tournament or cash game.
     */
    @Override
    public Icon getIcon() {
        return gameIcon;
    }

}
