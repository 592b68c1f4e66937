/*
 * Builds the module that browses import logs: a navigation list of import result types, each label
 * showing a log count, plus a data panel, all narrowed by two quick filters for start time and log
 * origin. Changing either filter, or pressing the refresh button, calls reloadData. loadNavigation
 * rebuilds the label list and the filters panel and raises the update flag. updateListDatas later
 * walks those labels under a lock to recount them. Each count comes from the log service, using
 * the node's negated id and the current values of both filters.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.filter.XFilterLogOriginPanel;
import com.selnolin.gui.component.filter.XFilterStartTimePanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImportErrorsModule extends Module {
    
    /**
     * Both filter fields stay null until initQuickFiltersPanel runs, yet the node counts in
     * createNavigationMenuItem and ImportProgressDialog read or set them through the getters.
     */
    XFilterStartTimePanel startTimeFilter;
    XFilterLogOriginPanel originFilter;
    
    public ImportErrorsModule() {
        super(5, 3);
        // Each time the module is built, the stored filter selection for this tab and module
        // number pair is reset to 0.
        SelnolinApplication.getParametersService().updateProperty("globaltab." + getTab() + "." + getModuleInt() + ".filter", 0);
        
        // The refresh button reloads data with the filter values unchanged.
        JHandButton refreshButton = new JHandButton(refreshIcon);
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reloadData();
            }
        });
        getNavigationPanel().add(GuiUtils.createCenteredPanel(refreshButton), BorderLayout.EAST);
    }

    public XFilterLogOriginPanel getOriginFilter() {
        return originFilter;
    }

    
    public XFilterStartTimePanel getStartTimeFilter() {
        return startTimeFilter;
    }


    @Override
    protected void initQuickFiltersPanel() {
        startTimeFilter = new XFilterStartTimePanel() {
            
            @Override
            public void loadProperties(Properties props) {
                 // Properties are not reloaded on each selection
            }

            @Override
            public void valueChanged() {
                // While the panel reports it is resetting, no description update and no reload
                // take place, so a reset only changes values.
                if (!isReseting()) {
                    super.valueChanged();
                    updateDescription();
                    // The combo's popup is closed by hand after a pick, before the reload starts.
                    combo.getPopupMenu().setVisible(false);
                    reloadData();
                }
            } 
        };
        // This first call gives the panel a description before any value changes; after that,
        // valueChanged keeps it current.
        startTimeFilter.updateDescription();
        getQuickFilterPanels().add(startTimeFilter);

        
        originFilter = new XFilterLogOriginPanel(true) {
            
            @Override
            public void loadProperties(Properties props) {
                 // Properties are not reloaded on each selection
             }
            
            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();
                    updateDescription();
                    // Unlike the start time filter, this one has no combo popup to close before
                    // reloading.
                    reloadData();
                }
            }
        };
        originFilter.updateDescription();
        getQuickFilterPanels().add(originFilter);



    }
    
    
    @Override
    protected void checkActionButtons() {
        super.checkActionButtons();
        // Because the hide comes after the super call, the edit button stays hidden whatever state
        // the base class gave it.
        getQuickFiltersPanel().getEditButton().setVisible(false);
    }



    
    @Override
    protected void initHardCodedNodes() {
        // Every import type node and every import error node is registered under its own id, but
        // loadNavigation builds entries only for the "all" node and the five type nodes.
        hardCodedNodes.put(ParameterVariables.nodeImportTypeAll.getId(), ParameterVariables.nodeImportTypeAll);
        hardCodedNodes.put(ParameterVariables.nodeImport_TYPE_OK.getId(), ParameterVariables.nodeImport_TYPE_OK);
        hardCodedNodes.put(ParameterVariables.nodeImport_TYPE_SUMMARY.getId(), ParameterVariables.nodeImport_TYPE_SUMMARY);
        hardCodedNodes.put(ParameterVariables.nodeImport_TYPE_DOUBLON.getId(), ParameterVariables.nodeImport_TYPE_DOUBLON);
        hardCodedNodes.put(ParameterVariables.nodeImport_TYPE_UNRECOGNIZED.getId(), ParameterVariables.nodeImport_TYPE_UNRECOGNIZED);
        hardCodedNodes.put(ParameterVariables.nodeImport_TYPE_ERROR.getId(), ParameterVariables.nodeImport_TYPE_ERROR);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_OTHERGAMES.getId(), ParameterVariables.nodeImport_ERROR_OTHERGAMES);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_SESSION_NOT_ACCEPTED.getId(), ParameterVariables.nodeImport_ERROR_SESSION_NOT_ACCEPTED);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_SESSION_WITH_OTHER_HERO.getId(), ParameterVariables.nodeImport_ERROR_SESSION_WITH_OTHER_HERO);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_NO_HANDS.getId(), ParameterVariables.nodeImport_ERROR_NO_HANDS);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_TS_WITHOUT_HH.getId(), ParameterVariables.nodeImport_ERROR_TS_WITHOUT_HH);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_TS_NOT_FINISH.getId(), ParameterVariables.nodeImport_ERROR_TS_NOT_FINISH);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_BUYIN_NOT_FOUND.getId(), ParameterVariables.nodeImport_ERROR_BUYIN_NOT_FOUND);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_TOURNAMENTSUMMARY.getId(), ParameterVariables.nodeImport_ERROR_TOURNAMENTSUMMARY);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_HAND_MISSED.getId(), ParameterVariables.nodeImport_ERROR_HAND_MISSED);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_NUM_TABLE.getId(), ParameterVariables.nodeImport_ERROR_NUM_TABLE);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_PLAYERS_UNRECOGNIZED.getId(), ParameterVariables.nodeImport_ERROR_PLAYERS_UNRECOGNIZED);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_CHIPS.getId(), ParameterVariables.nodeImport_ERROR_CHIPS);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_DATE.getId(), ParameterVariables.nodeImport_ERROR_DATE);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_HERO.getId(), ParameterVariables.nodeImport_ERROR_HERO);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_ENTETE.getId(), ParameterVariables.nodeImport_ERROR_ENTETE);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_WINNER.getId(), ParameterVariables.nodeImport_ERROR_WINNER);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_STREET.getId(), ParameterVariables.nodeImport_ERROR_STREET);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_TCHAT.getId(), ParameterVariables.nodeImport_ERROR_TCHAT);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_BUTTON.getId(), ParameterVariables.nodeImport_ERROR_BUTTON);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_BLINDS.getId(), ParameterVariables.nodeImport_ERROR_BLINDS);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_CARDS.getId(), ParameterVariables.nodeImport_ERROR_CARDS);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_ACTION.getId(), ParameterVariables.nodeImport_ERROR_ACTION);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_LOADSUMMARY.getId(), ParameterVariables.nodeImport_ERROR_LOADSUMMARY);
        hardCodedNodes.put(ParameterVariables.nodeImport_ERROR_UNKWON.getId(), ParameterVariables.nodeImport_ERROR_UNKWON);       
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
        // The "all" import type node acts as the root category, and loadNavigation reads it back
        // through getNodeAll.
        setNodeAll(ParameterVariables.nodeImportTypeAll);

    }
    
    @Override
    protected void initSubModules() {
        // The data panel gets this module so it can reach the module's filters and state.
        addSubModule(new ImportErrorsDataPanel(this), null);
    }

    
    
    /**
     * The lock serializes updateListDatas callers, but setListToUpdate is called outside it, for
     * example by loadNavigation.
     */
    private Object lock = new Object();
    @Override
    public void updateListDatas() {
        synchronized (lock) {
            if (isListToUpdate()) {
                // Clearing the flag before the loop lets a request that arrives mid-pass be
                // noticed by the check inside the loop.
                setListToUpdate(false);
                for (Module.NavigationMenuPanel label : labels) {
                    // If the list was flagged again during the pass, the method stops early and
                    // leaves the flag true, so the next call makes a full pass.
                    if (isListToUpdate()) {
                        return;
                    }
                    label.updateDatas(false );
                }
                // The flag is cleared only after every label has been updated.
                setListToUpdate(false);
            }
        }
    }
    
    @Override
    protected JPanel createNavigationMenuItem(String text, ImageIcon icon, FilterNode node) {
        // A copy of the node is wrapped so that its count follows this module's filters; the
        // playerIds argument plays no part in the count.
        FilterNode newNode = new FilterNode(node) {

            @Override
            public void updateDatas(boolean onlyResult, int playerIds) {
                // For example, a node with id 4 asks for getLogsCount(-4, startDate, origin).
                setNbDatas(SelnolinApplication.getLogService().getLogsCount(-getId(), getStartTimeFilter().getStartDateTime(), getOriginFilter().getValue()));
            }
        };

        com.selnolin.gui.navigation.Module.NavigationMenuPanel label = new NavigationMenuPanel(text, icon, newNode);
        // The count is computed as soon as the label is made, so the quick filters must already
        // exist here.
        newNode.updateDatas(false, SelnolinApplication.getParametersService().getGlobalPlayerId());
        labels.add(label);
        return label;
    }
    
    @Override
    protected void loadNavigation() {
        setListToUpdate(true);
        FilterNode nodeAll =  getNodeAll();
        // Labels are cleared first so that repeated loads do not stack duplicate entries.
        labels.clear();
        // The "all" entry is the only one created without an icon.
        createNavigationMenuItem(nodeAll.getName(), null, nodeAll);        
        FilterNode nodeOk = ParameterVariables.nodeImport_TYPE_OK;
        createNavigationMenuItem(nodeOk.getName(), nodeOk.getIcon(), nodeOk);
        FilterNode nodeSummary = ParameterVariables.nodeImport_TYPE_SUMMARY;
        createNavigationMenuItem(nodeSummary.getName(), nodeSummary.getIcon(), nodeSummary);
        FilterNode nodeDoublon = ParameterVariables.nodeImport_TYPE_DOUBLON;
        createNavigationMenuItem(nodeDoublon.getName(), nodeDoublon.getIcon(), nodeDoublon);
        FilterNode nodeUnrecognized = ParameterVariables.nodeImport_TYPE_UNRECOGNIZED;
        createNavigationMenuItem(nodeUnrecognized.getName(), nodeUnrecognized.getIcon(), nodeUnrecognized);
        FilterNode nodeError = ParameterVariables.nodeImport_TYPE_ERROR;
        createNavigationMenuItem(nodeError.getName(), nodeError.getIcon(), nodeError);


        filtersPanel.removeAll();
        // After removeAll the component count is 0, so this becomes GridLayout(0, 1), which places
        // the six labels in a single column with as many rows as needed.
        filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
        for (NavigationMenuPanel label:labels) {
            filtersPanel.add(label);
        }


    }   

}
