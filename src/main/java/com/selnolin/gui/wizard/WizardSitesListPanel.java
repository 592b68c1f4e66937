/*
 * Lays out a wizard step with a checkbox and a labelled icon for each site the room service lists,
 * skipping the BARRIERE and PARTOUCHE room types. Ticking a checkbox or clicking its label
 * activates or deactivates that site's room type and then refreshes the wizard's navigation. The
 * checkboxes and allSites lists are filled in the same order. reloadData maps the current
 * activation states back onto the checkboxes by position, so it relies on getSitesInOrder keeping
 * the order and filter seen at construction.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.HorizontalLayout;

@SuppressWarnings("serial")
public class WizardSitesListPanel extends WizardConfigPanel {

	JPanel sitesPanel = new JPanel();
	List<JHandCheckBox> checkboxes = new ArrayList<>();
	List<Room> allSites = new ArrayList<>();

	public WizardSitesListPanel(WizardPanel wizard, int step) {
		super(wizard, step, I18NManager.getMessage("wizard.list.header.title"), I18NManager.getMessage("wizard.list.header.title"), I18NManager.getMessage("wizard.list.header.description"), XImageIcon.getIcon(new String(
				"/images/import/import-64x64.png")));

		TotalList<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
		// Row count for the grid: 9 sites give (9 - 2) / 2 = 3, and the odd size adds one, so 4
		// rows; 10 sites give 4 rows. With a non-zero row count, GridLayout derives the columns
		// from the number of panels added.
		int nbLines = (sites.size() - 2) / 2;
		if (sites.size() % 2 > 0)
			nbLines++;
		sitesPanel.setLayout(new GridLayout(nbLines, 2, 20, 10));

		for (final Room site : sites) {
			// reloadData skips the same two types; the two filters must stay identical or the
			// checkbox indexes shift.
			if (site.getRoomType() == RoomVariables.RoomType.BARRIERE || site.getRoomType() == RoomVariables.RoomType.PARTOUCHE)
				continue;

			JPanel sitePanel = new JPanel(new HorizontalLayout(2));
			sitesPanel.add(sitePanel);

			final JHandCheckBox checkbox = new JHandCheckBox();
			checkbox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					SelnolinApplication.getRoomService().activateRoom(site.getRoomType(), checkbox.isSelected());
					getWizard().updateNavigation();
				}
			});
			// Both lists grow together, so index i in checkboxes and in allSites refers to the
			// same site.
			checkboxes.add(checkbox);
			allSites.add(site);

			sitePanel.add(checkbox);
			JLabel label = new JLabel("<html><b>" + site.getName() + "</b><br>" + site.getDescription() + "</html>", GuiUtils.getIcon(site), SwingConstants.LEFT);
			label.setCursor(handCursor);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent arg0) {
					// setSelected fires no action event, so the label click repeats the checkbox
					// listener's work itself.
					checkbox.setSelected(!checkbox.isSelected());
					SelnolinApplication.getRoomService().activateRoom(site.getRoomType(), checkbox.isSelected());
					getWizard().updateNavigation();
				}
			});
			sitePanel.add(label);
		}

		add(GuiUtils.createCenteredPanel(sitesPanel), BorderLayout.CENTER);

		// Sets the initial ticks; setSelected does not trigger the action listeners, so nothing is
		// activated here.
		reloadData();
	}

	@Override
	public String getHelpUrl() {
		return I18NManager.getMessage("urls.wizard.sites.list");
	}

	@Override
	protected void reloadData() {
		TotalList<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
		int index = 0;
		for (final Room site : sites) {
			if (site.getRoomType() == RoomVariables.RoomType.BARRIERE || site.getRoomType() == RoomVariables.RoomType.PARTOUCHE)
				continue;
			// Pairs the n-th kept site with the n-th checkbox; a list longer than at construction
			// makes get throw IndexOutOfBoundsException.
			checkboxes.get(index).setSelected(site.isActivated());
			index++;
		}
	}

	public List<JHandCheckBox> getCheckboxes() {
		return checkboxes;
	}

	public List<Room> getAllSites() {
		return allSites;
	}

	@Override
	public void showHelp() {
		SelnolinWindow.getWindow().showHelpFrame("import_configuration");
	}

}
