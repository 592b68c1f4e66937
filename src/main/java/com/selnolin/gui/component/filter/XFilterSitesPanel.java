package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel to filter by Sites
 */
public class XFilterSitesPanel extends XFilterPanel implements FilterVariables {

	/**
	 * The possible values for the buttons as an array
	 */
	protected RoomVariables.RoomType[] valuesBTN;

	/**
	 * The CheckBoxes for the filters
	 */
	protected List<JHandCheckBox> filterCheckBoxes;

	/**
	 * The name of the predefined field in the properties to load
	 */
	protected String PROPERTIE_PREDEFINED = "siteIds";

	/**
	 * Creates the panel, with title and optional scale
	 * @param small Is this a small button ?
	 */
	public XFilterSitesPanel(boolean small) {
		super(I18NManager.getMessage("imports.sites"), small);
		if (small)
			combo.setPreferredSize(smallElementsDimension);
		else
			combo.setPreferredSize(elementsDimension);
		// Init various stuff
		initButtons();
	}

	/**
	 * Initializes the buttons
	 */
	protected void initButtons() {

		// Collect the room types of the sites, in order
		List<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
		// valuesBTN and filterCheckBoxes are parallel: index i in both refers to the same site.
		// Loading, saving and the description all rely on this order.
		valuesBTN = new RoomVariables.RoomType[sites.size()];
		int j = 0;
		for (Room site : sites) {
			valuesBTN[j++] = site.getRoomType();
		}

		// Create the list of check boxes
		filterCheckBoxes = new ArrayList<JHandCheckBox>();

		// Build the panel shown in the popup menu
		JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		combo.getPopupMenu().add(globalPanel);

		// Button selecting all the sites
		JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener() {
			/*
			 * Action of the button "ALL SITES": when pressed, checks all the check boxes
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : filterCheckBoxes)
					c.setSelected(true);
				valueChanged();
			}
		});

		globalPanel.add(allMenuItem, BorderLayout.NORTH);

		JPanel linesPanel = new JPanel(new VerticalLayout(0));
		globalPanel.add(linesPanel, BorderLayout.CENTER);

		// List the differents sites and put them in buttons
		for (RoomVariables.RoomType value : valuesBTN) {
			Room site = SelnolinApplication.getRoomService().getRoom(value);

			String text = site.getName();

			// Every box starts checked; all sites checked means no site filter.
			final JHandCheckBox checkbox = new JHandCheckBox("", true);
			filterCheckBoxes.add(checkbox);

			/*
			 * Action done when a click on the buttons: if no box is checked anymore,
			 * all the boxes are checked back
			 */
			checkbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// At least one site always stays selected: unchecking the last box checks them
					// all again.
					boolean noOneSelected = true;
					for (JHandCheckBox b : filterCheckBoxes) {
						noOneSelected &= !b.isSelected();
					}

					if (noOneSelected) {
						for (JHandCheckBox b : filterCheckBoxes) {
							b.setSelected(true);
						}
					}
					valueChanged();
				}
			});
			JLabel textLabel = new JLabel("    " + text);
			textLabel.setIcon(GuiUtils.getIcon(site));
			textLabel.setCursor(checkbox.getCursor());
			textLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					checkbox.setSelected(!checkbox.isSelected());
					// The label toggles the box and then runs the box's first listener, the one
					// added above, so the same "never none" rule applies. The listener does not
					// use its event, so null is passed.
					checkbox.getActionListeners()[0].actionPerformed(null);
				}
			});
			JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			// This icon selects only this site and clears all the others.
			singleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					for (JHandCheckBox c : filterCheckBoxes)
						c.setSelected(false);
					checkbox.setSelected(true);
					valueChanged();
				}
			});

			JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
			valuePanel.add(checkbox, BorderLayout.WEST);
			valuePanel.add(textLabel, BorderLayout.CENTER);
			valuePanel.add(singleLabel, BorderLayout.EAST);

			linesPanel.add(valuePanel);
		} // end for
	}

	public String getPropertieFilterStart() {
		return "";
	}

	public String getPropertieFilterEnd() {
		return "";
	}

	@Override
	public void loadProperties(Properties props) {

		// Restore the selected sites
		if (props.containsKey(PROPERTIE_PREDEFINED)) {
			// The value is a comma-separated list of ids such as "1,3". An item that is not an
			// integer throws NumberFormatException out of this method.
			String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");
			ArrayList<RoomVariables.RoomType> values = new ArrayList<RoomVariables.RoomType>();
			for (String split : splits) {
				values.add(RoomVariables.RoomType.get(Integer.parseInt(split)));
			}

			// Update the status of the check boxes
			for (JHandCheckBox b : filterCheckBoxes) {
				b.setSelected(false);
			}

			int numButton = 0;
			for (RoomVariables.RoomType currentValue : valuesBTN) // loop over all the values
			{
				// Stored types that match no site are ignored.
				if (values.contains(currentValue)) {
					filterCheckBoxes.get(numButton).setSelected(true);
				}
				numButton++;
			}
		} else {
			// No key means every site is selected.
			for (JHandCheckBox b : filterCheckBoxes) {
				b.setSelected(true);
			}
		}
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		// When all sites are selected the key is removed, which loadProperties reads back as all
		// sites.
		boolean allSelected = true;
		for (JHandCheckBox b : filterCheckBoxes) {
			allSelected = allSelected & b.isSelected();
		}

		if (!allSelected) {
			StringBuffer filters = new StringBuffer();
			int currentButton = 0;
			for (JHandCheckBox b : filterCheckBoxes) {
				if (b.isSelected()) {
					// loadProperties parses each item with Integer.parseInt, so the text written
					// for a room type must be its numeric id.
					filters.append(valuesBTN[currentButton] + ",");
				}
				currentButton++;
			}
			// The marker lets the replace below strip only the trailing comma; for example,
			// "1,3,\n" becomes "1,3".
			filters.append("\n");

			props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));

		} else {
			props.remove(PROPERTIE_PREDEFINED);
		}
	}

	/**
	 * Called when a value has changed: notifies the parent, then updates the description
	 */
	@Override
	public void valueChanged() {
		// Unlike the profile panel, listeners are notified before the combo text is refreshed.
		super.valueChanged();
		updateDescription();
	}

	/**
	 * Updates the description in the filter panel
	 */
	@Override
	public void updateDescription() {
		boolean allSelected = true;
		int nbSelected = 0;
		int selected = 0;

		int currentButton = 0;
		for (JHandCheckBox b : filterCheckBoxes) {
			allSelected = allSelected & b.isSelected();

			if (b.isSelected()) {
				// Holds the index of the last checked box; it is only used when exactly one box is
				// checked.
				selected = currentButton;
				nbSelected++;
			}

			currentButton++;
		}

		if (!allSelected) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			// A dark background marks that the site filter is active.
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);

			if (nbSelected == 1) {
				Room site = SelnolinApplication.getRoomService().getRoom(valuesBTN[selected]);
				combo.setText(site.getName());
				combo.setIcon(GuiUtils.getIcon(site));
			} else {
				combo.setText(customMessage);
				combo.setIcon(null);
			}
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText(allMessage);
			combo.setIcon(null);
		}
	}
}
