/*
 * Filter dialog for hands with three tabs built in the constructor: game filters, hand filters and
 * opponent filters, each panel getting this dialog. The dialog and tab area are 35 pixels taller
 * when the module's int is 1; e.g. 735 and 645 against 700 and 610, which keeps a 90 pixel gap for
 * the rest of the dialog.
 */
package com.selnolin.gui.hand.edition;

import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.game.GameFilterPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.Dimension;

import javax.swing.Icon;

public class HandFilterDialog extends FilterDialog implements FilterVariables {

    private final GameFilterPanel gameFilterPanel;
    private final HandFilterPanel handFilterPanel;
    private final HandFilterVilainPanel handFilterVilainPanel;
    private final XTabbedPane filterTabs = SelnolinApplication.getGuiService().createTabbedPane();

    public HandFilterDialog(Module module) {
        super(module);
        tab = 3;

        gameFilterPanel = new GameFilterPanel(this, true, false);
        handFilterPanel = new HandFilterPanel(this, true);
        handFilterVilainPanel = new HandFilterVilainPanel(this);

        // The three panel fields are assigned first because createFilters adds them as tabs and
        // would otherwise add nulls.
        createFilters();

        setSize(new Dimension(800, getModule().getModuleInt() == 1 ? 735 : 700));
        setResizable(false);
    }

    public void createFilters() {

        filterTabs.getComponent().setPreferredSize(new Dimension(800, getModule().getModuleInt() == 1 ? 645 : 610));
        this.getExpertPanel().add(filterTabs.getComponent());

        // Dragging is disabled so the tabs always stay in the order games, hands, opponents.
        filterTabs.setTabReorderByDraggingEnabled(false);

        filterTabs.addTab(I18NManager.getMessage("x2.filters.types.games"), gameFilterPanel);
        filterTabs.addTab(I18NManager.getMessage("x2.filters.types.hands"), handFilterPanel);
        filterTabs.addTab(I18NManager.getMessage("handsfilters.tabs.vilain"), handFilterVilainPanel);
    }

    public Icon getIcon() {
        return (handsIcon);
    }
}
