/*
 * Builds the game filter form, placing each filter sub-panel into a titled group and registering
 * it with the owning FilterDialog through addFilterPanel. The constructor reads the dialog's
 * module number before anything else, because the name, limit and specialty filters take it as an
 * argument. createFilters then uses the same number to choose which rows and groups appear: module
 * 1 gets a spin-x row and a tournament group, and module 2 gets a real-limit row. The start date
 * filter switches the end date filter off whenever a preset period is selected.
 */
package com.selnolin.gui.game;

import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.component.filter.XFilterEndDatePanel;
import com.selnolin.gui.component.filter.XFilterEquityPanel;
import com.selnolin.gui.component.filter.XFilterFinishCategoryPanel;
import com.selnolin.gui.component.filter.XFilterGameNamePanel;
import com.selnolin.gui.component.filter.XFilterLimitsPanel;
import com.selnolin.gui.component.filter.XFilterNbPlayersPanel;
import com.selnolin.gui.component.filter.XFilterNbSeatsPanel;
import com.selnolin.gui.component.filter.XFilterSitesPanel;
import com.selnolin.gui.component.filter.XFilterSpecialtyPanel;
import com.selnolin.gui.component.filter.XFilterStartDatePanel;
import com.selnolin.gui.component.filter.XFilterStructurePanel;
import com.selnolin.gui.component.filter.XFilterVariantsPanel;
import com.selnolin.gui.component.filter.XFilterWeekPanel;
import com.selnolin.gui.component.filter.models.XFilterAllOrChoosePanel;
import com.selnolin.gui.component.filter.models.XFilterButtonsPanelV2;
import com.selnolin.gui.component.filter.models.XFilterCheckBoxPanel;
import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Class for Game Filter setting content
 */
public class GameFilterPanel extends JPanel implements FilterVariables {

    /**
     * Receives every registered filter panel and supplies the module number. It must be assigned
     * before createFilters runs, because addFilterPanel dereferences it.
     */
    private final FilterDialog filtersDialog;

    /** Création des filtres */

    private final XFilterVariantsPanel variantsFilter = new XFilterVariantsPanel();

    /**
     * After properties load, any selected period other than 0 or -1 clears the end date by loading
     * an empty Properties and then disables it. A period of 0 or -1 re-enables the end date. This
     * callback relies on endDateFilter already being set, which holds only once all field
     * initialisers have run.
     */
    private final XFilterStartDatePanel startDateFilter = new XFilterStartDatePanel(false) {
        @Override
        public void propertiesLoaded() {
            if (getSelectedPeriod() != 0 && getSelectedPeriod() != -1) {
                endDateFilter.loadProperties(new Properties());
                endDateFilter.setEnabled(false);
            } else {
                endDateFilter.setEnabled(true);
            }
        }
    };

    private final XFilterEndDatePanel endDateFilter = new XFilterEndDatePanel();

    private final XFilterWeekPanel weekFilters = new XFilterWeekPanel();

    private final XFilterButtonsPanelV2 scheduleFilter = new XFilterButtonsPanelV2(30);

    private final XFilterSitesPanel roomFilter = new XFilterSitesPanel(false);

    /**
     * The two strings after the message key are the property names for the lower and upper bound.
     * setUseIntegers restricts the hand count to whole numbers.
     */
    private final XFilterMinMaxManualPanel minMaxHandsFilter = new XFilterMinMaxManualPanel("tabs.mypoker.filters.nbhands",
            "min_hands", "max_hands").setUseIntegers(true);

    /**
     * Built in the constructor rather than inline because it needs the dialog's module number, as
     * do limitFilter and specialityFilter.
     */
    private final XFilterGameNamePanel nameFilter;

    private final XFilterLimitsPanel limitFilter;

    private final XFilterNbSeatsPanel seatsFilter = new XFilterNbSeatsPanel();

    private final XFilterNbPlayersPanel nbPlayersFilter;

    private final XFilterSpecialtyPanel specialityFilter;

    private final XFilterCategoriesPanel categoryFilter = new XFilterCategoriesPanel("tabs.mypoker.filters.category",
            "categories", 2, false);

    private final XFilterCheckBoxPanel bookmarksFilter = new XFilterCheckBoxPanel(
            "filter.bookmarks.title", "bookmark");

    private final XFilterCheckBoxPanel recentViewsFilter = new XFilterCheckBoxPanel(
            "i18n_node.recent_views", "recent_views");

    private final XFilterEquityPanel lastHandEquityFilter = new XFilterEquityPanel(
            "sessions.columns.last_hand_percentage", "last_hand_percentage_manual_min",
            "last_hand_percentage_manual_max");

    private final XFilterMinMaxManualPanel startingStackFilter = new XFilterMinMaxManualPanel(
            "filter.starting_stack.chips", "starting_stacks_money_min", "starting_stacks_money_max");

    // Tournaments

    private final XFilterMinMaxManualPanel prizePoolFilter = new XFilterMinMaxManualPanel("sessions.columns.prizepool",
            "prizepool_min", "prizepool_max");

    private final XFilterMinMaxManualPanel spinXFilter = new XFilterMinMaxManualPanel("sessions.columns.spin_x",
            "spin_x_min", "spin_x_max");

    /**
     * The start, entry and end level filters are bounded to 0–1000 and accept integers only.
     */
    private final XFilterMinMaxManualPanel levelStartFilter = new XFilterMinMaxManualPanel("filter.game_level.start",
            "game_level_start_min", "game_level_start_max", 0.0F, 1000.0F).setUseIntegers(true);

    private final XFilterMinMaxManualPanel levelEntryFilter = new XFilterMinMaxManualPanel("filter.game_level.entry",
            "game_level_entry_min", "game_level_entry_max", 0.0F, 1000.0F).setUseIntegers(true);

    private final XFilterMinMaxManualPanel levelEndFilter = new XFilterMinMaxManualPanel("filter.game_level.end",
            "game_level_end_min", "game_level_end_max", 0.0F, 1000.0F).setUseIntegers(true);

    /**
     * Offers three choices (all, only in the money, not in the money), backed by the inthemoney
     * and not_inthemoney properties.
     */
    private final XFilterAllOrChoosePanel itmFilter = new XFilterAllOrChoosePanel("filter.itm.title", "filter.itm.all",
            "filter.itm.only", "filter.itm.not", "inthemoney", "not_inthemoney");

    private final XFilterFinishCategoryPanel finishCategoryPanel = new XFilterFinishCategoryPanel();

    private final XFilterButtonsPanelV2 finishPanel = new XFilterButtonsPanelV2(25);

    private final XFilterStructurePanel structureFilter = new XFilterStructurePanel();

    private final XFilterButtonsPanelV2 fieldFilter = new XFilterButtonsPanelV2(26);

    private final XFilterCheckBoxPanel nofppFilter = new XFilterCheckBoxPanel("filter.nofreeroll", "nofpp");


    // REAL LIMIT
    private final XFilterMinMaxManualPanel realLimitFilter = new XFilterMinMaxManualPanel("tabs.mypoker.filters.blinds",
            "real_limit_min", "real_limit_max");

    /**
     * Only full is passed on to createFilters, where it decides whether the variants group is
     * added at the top.
     */
    public GameFilterPanel(FilterDialog filtersDialog, boolean full, boolean forStatistics) {
        super(new VerticalLayout(0));
        // The player-count filter reuses the seats_min and seats_max property names.
        nbPlayersFilter = new XFilterNbPlayersPanel(false, "seats_min", "seats_max");
        setBorder(new EmptyBorder(6, 6, 6, 6));

        this.filtersDialog = filtersDialog;
        nameFilter = new XFilterGameNamePanel(filtersDialog.getModule().getModuleInt(), false);
        limitFilter = new XFilterLimitsPanel(false, filtersDialog.getModule().getModuleInt());
        specialityFilter = new XFilterSpecialtyPanel(false, filtersDialog.getModule().getModuleInt());

        createFilters(filtersDialog.getModule().getModuleInt(), full);
    }

    /**
     * Registration with the dialog is separate from adding to the layout. A panel can therefore be
     * shown without being registered, or registered without being shown.
     */
    private void addFilterPanel(XFilterPanel filterPanel) {
        filtersDialog.addFilterPanel(filterPanel);
    }

    /**
     * @param moduleType module type
     * @param full       if full
     */
    public void createFilters(int moduleType, boolean full) {
        // groupName is reused as the title for each titled group in turn.
        String groupName = I18NManager.getMessage("tabs.mypoker.filters.game.variant");

        // When full is true, the variants filter gets its own bordered group above everything
        // else.
        if (full) {

            JPanel variantsPanel = new JPanel(new BorderLayout(0, 0));
            variantsPanel.setBorder(GuiUtils.createTitledBorder(groupName));
            variantsPanel.add(variantsFilter);
            addFilterPanel(variantsFilter);

            add(variantsPanel);

        }

        groupName = I18NManager.getMessage("sessionsfilters.tabs.global");


        // Both columns use nine rows, so filters on the left line up with their neighbours on the
        // right. The left column holds seven fixed filters, one module-dependent slot and a blank
        // filler label, while the right column holds nine filters.
        JPanel leftPanel = new JPanel(new GridLayout(9, 1, 0, 0));
        JPanel rightPanel = new JPanel(new GridLayout(9, 1, 0, 0));
        JPanel globalPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        globalPanel.setBorder(GuiUtils.createTitledBorder(groupName));
        globalPanel.add(leftPanel);
        globalPanel.add(rightPanel);


        leftPanel.add(startDateFilter);
        addFilterPanel(startDateFilter);

        leftPanel.add(endDateFilter);
        addFilterPanel(endDateFilter);

        leftPanel.add(weekFilters);
        addFilterPanel(weekFilters);

        leftPanel.add(scheduleFilter);
        addFilterPanel(scheduleFilter);

        leftPanel.add(roomFilter);
        addFilterPanel(roomFilter);

        leftPanel.add(nameFilter);
        addFilterPanel(nameFilter);

        leftPanel.add(limitFilter);
        addFilterPanel(limitFilter);

        // In module 2 the real-limit filter fills the eighth row and is registered here. In module
        // 1 the spin-x filter is only laid out here and is registered later with the tournament
        // filters. Any other module gets an empty label so the grid keeps nine rows.
        if (moduleType == 2) {
            leftPanel.add(realLimitFilter);
            realLimitFilter.setBorder(new EmptyBorder(0, 0, 6, 0));
            addFilterPanel(realLimitFilter);
        } else if (moduleType == 1) {
            leftPanel.add(spinXFilter);
        } else {
            leftPanel.add(new JLabel());
        }
        // Ninth-row filler that keeps the left column the same height as the right.
        leftPanel.add(new JLabel());


        rightPanel.add(seatsFilter);
        addFilterPanel(seatsFilter);

        rightPanel.add(nbPlayersFilter);
        addFilterPanel(nbPlayersFilter);

        rightPanel.add(startingStackFilter);
        addFilterPanel(startingStackFilter);

        rightPanel.add(minMaxHandsFilter);
        addFilterPanel(minMaxHandsFilter);

        rightPanel.add(specialityFilter);
        addFilterPanel(specialityFilter);

        rightPanel.add(categoryFilter);
        addFilterPanel(categoryFilter);

        rightPanel.add(lastHandEquityFilter);
        addFilterPanel(lastHandEquityFilter);

        rightPanel.add(bookmarksFilter);
        addFilterPanel(bookmarksFilter);

        rightPanel.add(recentViewsFilter);
        addFilterPanel(recentViewsFilter);

        add(globalPanel);

        // The tournament group only appears for module 1. Its 5x2 grid has exactly ten cells for
        // the ten panels added to it.
        if (moduleType == 1) {
            groupName = I18NManager.getMessage("sessionsfilters.tabs.tournament");

            JPanel panel = new JPanel(new GridLayout(5, 2, 10, 0));
            panel.setBorder(new EmptyBorder(5, 10, 5, 5));
            panel.setBorder(GuiUtils.createTitledBorder(groupName));
            panel.add(prizePoolFilter);
            panel.add(itmFilter);
            panel.add(finishCategoryPanel);
            panel.add(structureFilter);
            panel.add(finishPanel);
            panel.add(fieldFilter);
            panel.add(levelStartFilter);
            panel.add(levelEntryFilter);
            panel.add(levelEndFilter);
            panel.add(nofppFilter);

            add(panel);


            // Registration follows its own order, separate from the grid order. spinXFilter is
            // registered here because only module 1 displays it.
            addFilterPanel(prizePoolFilter);
            addFilterPanel(spinXFilter);
            addFilterPanel(itmFilter);
            addFilterPanel(finishPanel);
            addFilterPanel(finishCategoryPanel);
            addFilterPanel(structureFilter);
            addFilterPanel(fieldFilter);
            addFilterPanel(levelStartFilter);
            addFilterPanel(levelEntryFilter);
            addFilterPanel(levelEndFilter);
            addFilterPanel(nofppFilter);
        }

    }

}
