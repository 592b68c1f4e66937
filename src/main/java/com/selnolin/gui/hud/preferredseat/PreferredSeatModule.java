/*
 * Hosts PreferredSeatListPanel as its only sub-module inside a preferred-seat dialog, with one
 * navigation filter node for each site whose room type has a HUD. Each node's id is the negated
 * site id. Choosing a node goes through setCurrentFilterNode, which persists the choice under a
 * parameter key and reloads. The panel's reloadData then decodes the node to pick a site. The
 * navigation panel, refresh button and header are hidden.
 */
package com.selnolin.gui.hud.preferredseat;

import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.room.common.Room;

import java.awt.GridLayout;
import java.util.List;

public class PreferredSeatModule extends Module implements GlobalVariables {

    final PreferredSeatDialog dialog;

    public PreferredSeatModule(PreferredSeatDialog dialog) {

        // The 9 and 3 passed here are the same values given to each FilterNode in
        // initHardCodedNodes.
        super(9, 3);

        this.dialog = dialog;

        getNavigationPanel().setVisible(false);
        getRefreshButton().setVisible(false);

        reloadData();

        // Suppression du header
        getTopPanel().setVisible(false);
    }

    @Override
    public void setCurrentFilterNode(FilterNode filterNode) {
        // Persisted under "globaltab.<tab>.<module>.filter"; the header is hidden again after
        // reloadData.
        getGlobalNavigationNode().setFilterNode(filterNode);
        setFilterNode(filterNode, true);
        SelnolinApplication.getParametersService().updateProperty("globaltab." + getTab() + "." + moduleInt + ".filter", filterNode.getId());
        reloadData();
        getTopPanel().setVisible(false);
    }

    public PreferredSeatDialog getDialog() {
        return dialog;
    }

    @Override
    protected boolean hasActionsPanel() {
        return true;
    }

    @Override
    protected boolean hasCreateMenu() {
        return false;
    }

    @Override
    protected void initCategories() {

        setNodeAll(ParameterVariables.nodeSeatsReplayer);

    }

    @Override
    protected void initHardCodedNodes() {

        List<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
        for (Room site : sites) {

            if (site.getRoomType().hasHud()) {
                // The negated site id is what PreferredSeatListPanel.reloadData negates back to
                // look up the RoomType.
                final FilterNode node = new FilterNode(-site.getId(), 9, 3, site.getName(), "").setIcon(GuiUtils.getIcon(site));
                hardCodedNodes.put(node.getId(), node);
            }
        }

    }

    @Override
    protected void loadNavigation() {

        labels.clear();

        List<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
        for (Room site : sites) {
            if (site.getRoomType().hasHud()) {
                // Looks nodes up by the same negated id, so initHardCodedNodes must already have
                // run over the same site list.
                final FilterNode node = hardCodedNodes.get(-site.getId());
                createNavigationMenuItem(node.getName(), node.getIcon(), node);
            }
        }

        filtersPanel.removeAll();
        // After removeAll the count is 0, and a GridLayout with 0 rows and 1 column stacks any
        // number of labels in a single column.
        filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
        for (Module.NavigationMenuPanel label : labels) {
            filtersPanel.add(label);
        }
    }

    @Override
    protected void initSubModules() {
        addSubModule(new PreferredSeatListPanel(this), null);
    }

    @Override
    public String getFilterDropDownLabelText() {
        return I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + ".filter");
    }

}
