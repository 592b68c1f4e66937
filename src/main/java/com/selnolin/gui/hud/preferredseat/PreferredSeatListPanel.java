/*
 * Lets the user choose where the HUD places the player's seat at tables of 2 to 10 seats, with one
 * card for the replayer and one for each site whose room type has a HUD. The constructor builds a
 * seat-count drop-down, free/preferred seating radios, an apply-to-all button and a
 * reset-positions button. Their listeners change the currently selected Room and then call apply.
 * reloadData reads the module's filter node and stored option 0 to pick the site and seat count,
 * then shows that site's card. apply pushes every card's settings to the HUD display service on a
 * background thread and refreshes live HUDs or the replayer for modified sites.
 */
package com.selnolin.gui.hud.preferredseat;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandRadioButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.parameter.PreferredSeatDetailsPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class PreferredSeatListPanel extends SubModule<TableContent> implements RoomVariables {

    /**
     * Cards are registered under the string form of the site id, so the show call in reloadData
     * must build its key the same way.
     */
    private final CardLayout detailsCardLayout;
    private final JPanel detailsPanel;
    /**
     * Holds one panel per RoomType, so a later put for the same type replaces the earlier panel in
     * the map while both cards stay in detailsPanel.
     */
    private final HashMap<RoomType, PreferredSeatDetailsPanel> preferredSeatDetailsPanels = new HashMap<>();
    private final JHandRadioButton freeSeatingRadio = new JHandRadioButton(I18NManager.getMessage("hud.preferred_seat.choosing_panel.toolbar.free_seating.true"));
    private final JHandRadioButton preferredSeatingRadio = new JHandRadioButton(I18NManager.getMessage("hud.preferred_seat.choosing_panel.toolbar.free_seating.false"));
    /**
     * Starts with the 2-seat label; reloadData replaces the text with the stored seat count.
     */
    private final XHandDropDownButton nbSeatsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seats." + 2));
    private final JHandActionButton resetPositions = new JHandActionButton(I18NManager.getMessage("hud.preferred_seat.choosing_panel.toolbar.resetPositions"), SelnolinUtils.optionsIcon);
    private final JHandActionButton applyToAllButton = new JHandActionButton(I18NManager.getMessage("hud.preferred_seat.choosing_panel.toolbar.apply_to_all"), XImageIcon.getIcon(new String("/images/buttons/copy-16x16.png")));
    private final JHandCheckBox hudSynchronizeCheckBox = new JHandCheckBox(I18NManager.getMessage("myhud.toolbar.hud_synchronize"), SelnolinApplication.getHudDisplayService().isHudSynchronized());

    /**
     * Set only through setSelectedSite, which reloadData calls; every button listener dereferences
     * it, so reloadData must run before any button is used.
     */
    private Room selectedSite;

    public PreferredSeatListPanel(PreferredSeatModule module) {
        super(module, 1);

        detailsCardLayout = new CardLayout();
        detailsPanel = new JPanel(detailsCardLayout);

        nbSeatsDropDown.setPreferredSize(new Dimension(100, 35));
        nbSeatsDropDown.setHorizontalTextPosition(SwingConstants.CENTER);
        nbSeatsDropDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Adds one menu item for each seat count from 2 to 10, the same range the copy and apply
        // loops walk.
        for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {

            // The anonymous listener can only capture an effectively final local, so the loop
            // counter is copied here.
            final int selectedNbSeats = nbSeats;

            JMenuItem item = new XMenuItem(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seats." + nbSeats));
            nbSeatsDropDown.getPopupMenu().add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    // Stores the count as option 0, pushes the options to the global navigation
                    // node, then re-sets the current filter node.
                    // PreferredSeatModule.setCurrentFilterNode responds by persisting the filter
                    // and calling reloadData, which relabels the drop-down and makes every card
                    // show the new count.
                    setSelectedOption(0, selectedNbSeats);
                    getModule().getGlobalNavigationNode().setOptions(getSelectedOptions());
                    getModule().setCurrentFilterNode(getModule().getGlobalNavigationNode().getFilterNode());
                }
            });

        }

        JPanel topToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // The replayer card is added before any site card, so detailsCardLayout.first shows it
        // until reloadData picks a site.
        PreferredSeatDetailsPanel replayerDetailsPanel = new PreferredSeatDetailsPanel(this);
        replayerDetailsPanel.reload(REPLAYER_SITE);
        preferredSeatDetailsPanels.put(REPLAYER_SITE.getRoomType(), replayerDetailsPanel);
        detailsPanel.add(replayerDetailsPanel, "" + REPLAYER_SITE.getId());

        List<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
        for (Room site : sites) {

            // This is the same test PreferredSeatModule uses to create navigation nodes, so each
            // node has a matching card.
            if (site.getRoomType().hasHud()) {

                PreferredSeatDetailsPanel preferredSeatDetailsPanel = new PreferredSeatDetailsPanel(this);
                preferredSeatDetailsPanel.reload(site);

                preferredSeatDetailsPanels.put(site.getRoomType(), preferredSeatDetailsPanel);

                detailsPanel.add(preferredSeatDetailsPanel, "" + site.getId());
            }
        }

        ButtonGroup group = new ButtonGroup();

        freeSeatingRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getSelectedSite().setFreeSeating(true);
                preferredSeatDetailsPanels.get(getSelectedSite().getRoomType()).updateFreeSeatingState(true);
                // Marking the site modified makes apply refresh its HUDs or the replayer, not just
                // send the stored values.
                getSelectedSite().setModified(true);
                nbSeatsDropDown.setEnabled(false);
                apply();
            }
        });
        group.add(freeSeatingRadio);

        preferredSeatingRadio.setFocusPainted(false);
        preferredSeatingRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getSelectedSite().setFreeSeating(false);
                preferredSeatDetailsPanels.get(getSelectedSite().getRoomType()).updateFreeSeatingState(false);
                getSelectedSite().setModified(true);
                nbSeatsDropDown.setEnabled(true);
                apply();
            }

        });
        group.add(preferredSeatingRadio);

        applyToAllButton.setFocusPainted(false);
        applyToAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                // Once confirmed, copies the selected site's free-seating flag and its preferred
                // seat for each count from 2 to 10 into every other card's site, then reloads
                // those cards. Only the selected site is marked modified. apply still sends all
                // sites' settings, but it refreshes live HUDs only for the modified ones.
                int answer = JOptionPane.showConfirmDialog(getTopLevelAncestor(), I18NManager.getMessage("hud.preferred_seat.choosing_panel.confirm_dialog.message"), I18NManager.getMessage("hud.preferred_seat.choosing_panel.confirm_dialog.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    for (PreferredSeatDetailsPanel panel : getPreferredSeatDetailsPanels().values()) {
                        if (panel != preferredSeatDetailsPanels.get(getSelectedSite().getRoomType())) {
                            final Room siteToApply = panel.getSite();
                            siteToApply.setFreeSeating(getSelectedSite().isFreeSeating());
                            int[] seatsArray = {2, 3, 4, 5, 6, 7, 8, 9, 10};
                            for (int seats : seatsArray) {
                                siteToApply.setPreferredSeat(seats, getSelectedSite().getPreferredSeat(seats));
                            }
                            panel.reload(siteToApply);
                        }
                    }
                    getSelectedSite().setModified(true);
                    apply();
                }
            }
        });

        resetPositions.setFocusPainted(false);
        resetPositions.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Parented on the module's dialog; the [SITE] placeholder in the message is
                // replaced by the selected site's name.
                int answer = JOptionPane.showConfirmDialog(
                        module.getDialog(),
                        I18NManager.getMessage("hud.preferred_seat.choosing_panel.confirm_dialog.resetPositions.message").replace("[SITE]", getSelectedSite().getName()),
                        I18NManager.getMessage("hud.preferred_seat.choosing_panel.confirm_dialog.resetPositions.title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    int sid = getSelectedSite().getId();
                    // Reloads default positions for this site id. Then, for each active HUD, it
                    // clears the focus flag, recomputes the seat config, reloads content and
                    // rebuilds player windows. A failure rebuilding one HUD's windows is logged
                    // and the loop goes on with the rest.
                    SelnolinApplication.getHUDService().reloadDefaultHudPosition(sid);
                    for (HUD hud : HUD.getActiveHUDs()) {
                        hud.setWasFocused(false);
                        hud.getMonitored().updateHudSeatsConfig();
                        hud.reloadContent("updateAllHUDPlayers");
                        try {
                            hud.updateHudPlayerWindows();
                        } catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                    SelnolinApplication.getHudDisplayService().updateAllHUDPlayers(sid);
                }
            }
        });

        detailsCardLayout.first(detailsPanel);

        add(detailsPanel, BorderLayout.CENTER);

        JPanel groupingPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        groupingPanel.setOpaque(false);
        groupingPanel.add(new JLabel(getGroupingLabelText() + " : "));
        groupingPanel.add(nbSeatsDropDown.getComponent());
        add(groupingPanel, BorderLayout.NORTH);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));

        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

        // Writes the flag straight to the display service; its initial state was read from the
        // same service when the field was created.
        hudSynchronizeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SelnolinApplication.getHudDisplayService().setHudSynchronized(hudSynchronizeCheckBox.isSelected());
            }
        });

        globalToolbar.add(hudSynchronizeCheckBox, BorderLayout.WEST);
        globalToolbar.add(toolbar, BorderLayout.EAST);
    }

    public void apply() {
        // Each call starts a new thread named "pref app", so the caller returns at once. The
        // thread walks every card, not only the selected one, sending the free-seating flag and
        // the seat for counts 2 to 10.
        Thread t = new Thread("pref app") {
            public void run() {
                for (PreferredSeatDetailsPanel panel : preferredSeatDetailsPanels.values()) {
                    final Room site = panel.getSite();
                    SelnolinApplication.getHudDisplayService().updateFreeSeating(site.getRoomType(), site.isFreeSeating());
                    int[] seatsArray = {2, 3, 4, 5, 6, 7, 8, 9, 10};
                    for (int seats : seatsArray) {
                        SelnolinApplication.getHudDisplayService().updatePreferredSeatPosition(site.getRoomType(), seats, site.getPreferredSeat(seats));
                    }
                    // For a modified site with a positive id, the site's HUD players and all HUD
                    // menu windows are refreshed. A modified site with id 0 is handled instead by
                    // stopping the replayer and re-initialising its current hand, if there is one.
                    if (site.isModified() && site.getId() > 0) {
                        SelnolinApplication.getHudDisplayService().updateAllHUDPlayers(site.getId());
                        SelnolinApplication.getHudDisplayService().updateAllHUDMenuWindows(null);
                    } else if (site.isModified() && site.getId() == 0) {
                        // Errors from the replayer are logged and not rethrown, so the remaining
                        // cards are still processed.
                        try {
                            if (MainPanel.getReplayer() != null) {
                                MainPanel.getReplayer().stopReplayer();
                                if (MainPanel.getReplayer().getCurrentHand() != null) {
                                    MainPanel.getReplayer().initHand(MainPanel.getReplayer().getCurrentHand(), true, true);
                                }
                            }
                        } catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                }
            }
        };
        t.start();
    }

    @Override
    public void reloadData() {

        // Navigation nodes carry the negated site id, as set in
        // PreferredSeatModule.initHardCodedNodes, so a node id of -3 yields RoomType.get(3). If no
        // seat count is stored, it defaults to 2.
        RoomType roomType = RoomType.get(-getModule().getFilterNode().getId());
        int tabsIndex = getSelectedOption(0, 2);

        // The free-seating radio is hidden for the replayer, but the replayer still keeps its own
        // free-seating flag.
        if (roomType == RoomType.REPLAYER) {
            freeSeatingRadio.setVisible(false);
            setSelectedSite(REPLAYER_SITE);
        } else {
            freeSeatingRadio.setVisible(true);
            setSelectedSite(SelnolinApplication.getRoomService().getRoom(roomType));
        }

        // Disabling the drop-down under free seating matches what the radio listeners do when
        // clicked.
        nbSeatsDropDown.setEnabled(!getSelectedSite().isFreeSeating());
        nbSeatsDropDown.setText(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seats." + tabsIndex));
        freeSeatingRadio.setSelected(getSelectedSite().isFreeSeating());
        preferredSeatingRadio.setSelected(!getSelectedSite().isFreeSeating());
        for (PreferredSeatDetailsPanel panel : preferredSeatDetailsPanels.values()) {
            panel.selectNbSeats(tabsIndex);
        }
        // Any exception from switching cards is ignored, so the final selectNbSeats call still
        // runs.
        try {
            detailsCardLayout.show(detailsPanel, "" + getSelectedSite().getId());
        } catch (Exception e) {
        }
        // Uses the same RoomType key as the map; for the replayer this relies on
        // REPLAYER_SITE.getRoomType() matching the type decoded from the filter node.
        preferredSeatDetailsPanels.get(roomType).selectNbSeats(tabsIndex);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect what apply
     * iterates.
     */
    public HashMap<RoomType, PreferredSeatDetailsPanel> getPreferredSeatDetailsPanels() {
        return preferredSeatDetailsPanels;
    }

    /**
     * @param selectedSite the selectedSite to set
     */
    public void setSelectedSite(Room selectedSite) {
        this.selectedSite = selectedSite;
    }

    /**
     * @return the selectedSite
     */
    public Room getSelectedSite() {
        return selectedSite;
    }

    @Override
    public JComponent getActionsPanel() {

        final JPanel actionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        actionsPanel.setOpaque(false);

        actionsPanel.add(freeSeatingRadio);
        actionsPanel.add(preferredSeatingRadio);
        actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
        actionsPanel.add(resetPositions);
        actionsPanel.add(applyToAllButton);

        JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
        globalPanel.add(actionsPanel, BorderLayout.CENTER);

        return actionsPanel;
    }

    @Override
    protected String getActionsLabelText() {
        // An empty string gives the actions area no label.
        return "";
    }

    @Override
    protected String getGroupingLabelText() {
        return I18NManager.getMessage("filter.navigation.seats");
    }

    @Override
    protected String getOptionsLabelText() {
        return I18NManager.getMessage("hud.parameters");
    }

    @Override
    protected String getLegendLabelText() {
        return I18NManager.getMessage("submodule.definition");
    }
}
