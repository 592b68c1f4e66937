/*
 * Builds a details panel that holds one PreferredSeatsConfig per site id, plus an entry for id 0,
 * and one seat-choosing panel for each table size from 2 to 10. The choosing panels sit in a card
 * layout and are named by their seat count as a string. A second card layout switches between
 * those tabs and an information message. reload(site) stores the site, refreshes each choosing
 * panel and then applies the site's free-seating flag, which shows the message card when free
 * seating is on. selectNbSeats also reads the site, so reload or setSite must run before it.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.component.common.DetailsPanel;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.hud.preferredseat.PreferredSeatListPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreferredSeatDetailsPanel extends DetailsPanel implements GlobalVariables {

	private final HashMap<Integer, PreferredSeatsConfig> configs = new HashMap<Integer, PreferredSeatsConfig>();
	
	private final List<PreferredSeatChoosingPanel> choosingPanels = new ArrayList<PreferredSeatChoosingPanel>();

	private Room site;

	private final CardLayout tabsCardLayout = new CardLayout();

	private final JPanel tabs = new JPanel(tabsCardLayout);

	private final PreferredSeatListPanel preferredSeatPanel;
	
	private final CardLayout contentLayout = new CardLayout();

	private final JPanel contentPanel = new JPanel(contentLayout);

	public PreferredSeatDetailsPanel(PreferredSeatListPanel preferredSeatPanel) {
		super(I18NManager.getMessage("hud.preferred_seat.details.default_title"), I18NManager.getMessage("hud.preferred_seat.details.nodata_text"));
		
		// Id 0 is registered before any site, and getConfig returns null for any id never
		// registered here.
		configs.put(0, new PreferredSeatsConfig(0));

		// Each in-memory site adds an entry under its own id, so two sites with the same id leave
		// only the last config.
		for (Iterator<RoomVariables.RoomType> it = SelnolinApplication.getRoomService().getSitesHTInMemory().keySet().iterator(); it.hasNext();) {
			RoomVariables.RoomType roomType = it.next();
			Room currentSite = (Room) SelnolinApplication.getRoomService().getSitesHTInMemory().get(roomType);
			PreferredSeatsConfig config = new PreferredSeatsConfig(currentSite.getId());
			configs.put(currentSite.getId(), config);
		}

		setTitle(I18NManager.getMessage("hud.preferred_seat.details.default_title"));
		
		setMinimumSize(new Dimension(500, 310));

		this.preferredSeatPanel = preferredSeatPanel;

		// These values become the card names "2" to "10", and selectNbSeats can only show a card
		// with one of these names.
		int[] seatsArray = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10};

		for (int seats : seatsArray) {
			PreferredSeatChoosingPanel choosingPanel = new PreferredSeatChoosingPanel(this, seats);
			choosingPanels.add(choosingPanel);
			tabs.add(choosingPanel, "" + seats);
		}

		JPanel center = new JPanel(new BorderLayout(0, 0));
		
		// updateFreeSeatingState switches cards with first and last, not by name, so DATA must
		// stay the first card added and MESSAGE the last.
		contentPanel.add(tabs, "DATA");
		
		contentPanel.add(createMessagePanel(), "MESSAGE");
		
		center.add(contentPanel, BorderLayout.CENTER);
		
		getGlobalTitlePanel().setVisible(false);

		add(center, BorderLayout.CENTER);
	}

	private JPanel createMessagePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		
		JLabel infoLabel = new JLabel(I18NManager.getMessage("hud.preferred_seat.choosing_panel.disabled_choosing_message"), XImageIcon.getIcon("/images/buttons/info-64x64.png"), JLabel.LEFT);
		
		panel.add(infoLabel, c);

		return panel;
	}

	/**
	 * Writes the flag into the current site before passing it to every choosing panel, so a null
	 * site throws here.
	 */
	public void updateFreeSeatingState(boolean isFreeSeating) {
		getSite().setFreeSeating(isFreeSeating);
		
		for(PreferredSeatChoosingPanel choosingPanel : choosingPanels) {
			choosingPanel.updateFreeSeatingState(isFreeSeating);
		}

		// When free seating is off, the seat tabs show; when it is on, the disabled-choosing
		// message shows instead.
		if (!isFreeSeating) {
			contentLayout.first(contentPanel);
		} else {
			contentLayout.last(contentPanel);
		}
	}

	public void reload(Room site) {
		// The site is stored first so that updateFreeSeatingState, which calls getSite, writes to
		// the new site and not the old one.
		setSite(site);

		for(PreferredSeatChoosingPanel choosingPanel : choosingPanels) {
			choosingPanel.updateTableSeats();
		}

		updateFreeSeatingState(site.isFreeSeating());

		// The panel is marked loaded only after the panels, the flag and the visible card are all
		// in step.
		setLoaded(true);
	}

	/**
	 * Starts at 2, which matches the first tab added in the constructor.
	 */
	private int selectedNbSeats = 2;

	public void selectNbSeats(int nbSeats) {
		getTabsCardLayout().show(getTabs(), "" + nbSeats);
		this.selectedNbSeats = nbSeats;

		// Reads the site field directly, so this throws NullPointerException if no site has been
		// set yet.
		updateFreeSeatingState(site.isFreeSeating());
	}

	public int getSelectedNbSeats() {
		return selectedNbSeats;
	}

	/**
	 * Changes only the stored value; the visible card stays the same until selectNbSeats is
	 * called.
	 */
	public void setSelectedNbSeats(int selectedNbSeats) {
		this.selectedNbSeats = selectedNbSeats;
	}

	public Room getSite() {
		return site;
	}

	public void setSite(Room site) {
		this.site = site;
	}

	private JPanel getTabs() {
		return tabs;
	}

	/**
	 * @return Returns the tabsCardLayout.
	 */
	public CardLayout getTabsCardLayout() {
		return tabsCardLayout;
	}

	/**
	 * @param sid
	 * @return Returns the config.
	 */
	public PreferredSeatsConfig getConfig(int sid) {
		return configs.get(sid);
	}

	/**
	 * @return Returns the preferredSeatPanel.
	 */
	public PreferredSeatListPanel getPreferredSeatPanel() {
		return preferredSeatPanel;
	}
}
