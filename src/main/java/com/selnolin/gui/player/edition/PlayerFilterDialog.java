/*
 * Player filter dialog that places two tabs, game filters and player filters, in the expert panel
 * supplied by FilterDialog.
 */
package com.selnolin.gui.player.edition;

import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.game.GameFilterPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Dimension;

import javax.swing.Icon;

public class PlayerFilterDialog extends FilterDialog implements GlobalVariables {

    private final GameFilterPanel         gameFilterPanel;
    private final PlayerFilterPanel     playerFilterPanel;

    private final XTabbedPane            filterTabs = SelnolinApplication.getGuiService().createTabbedPane();

    public PlayerFilterDialog(Module module) {
        super(module);
        this.tab = 8;
        
        gameFilterPanel = new GameFilterPanel(this,true,false);
        playerFilterPanel = new PlayerFilterPanel(this);
        // Called only after both panels are assigned, since it adds them as tabs.
        createFilters();

        // The height is 732 when the module's number is 1 and 530 otherwise.
        setSize(new Dimension(800, getModule().getModuleInt() == 1 ? 732 : 530));
        setResizable(false);
    }

    @Override
    public void createFilters() {

        // Onglets : filtres sur les parties et filtres sur les joueurs
        getExpertPanel().add(filterTabs.getComponent());
        // Tabs keep a fixed order, games first and players second.
        filterTabs.setTabReorderByDraggingEnabled(false);
        
        filterTabs.addTab(I18NManager.getMessage("x2.filters.types.games"), gameFilterPanel);
        filterTabs.addTab(I18NManager.getMessage("x2.filters.types.players"), playerFilterPanel);
        
        
    }

    @Override
    public Icon getIcon() {
        return playersIcon;
    }

}
