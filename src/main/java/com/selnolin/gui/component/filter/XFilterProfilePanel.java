/*
 * Lets the user pick one stored profile from a popup of radio items and open an editor for it. The
 * chosen id is kept in profileId and saved under profile_id. The popup is rebuilt from the filter
 * service each time the button fires, and picking an item sets profileId and then calls
 * valueChanged. updateDescription looks the id up and shows its name on the button. loadProperties
 * uses the HUD service's default profile when the key is missing or cannot be parsed.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Panel to select a profile
 */
public class XFilterProfilePanel extends XFilterPanel implements GlobalVariables {

	/**
	 * The profile id
	 */
	private int profileId = 0;
	/**
	 * The name of the predefined field in the properties to load
	 */
	protected String PROPERTIE_PREDEFINED = "profile_id";
	/**
	 * The RadioButtons for predefined filters
	 */
	protected List<XRadioButtonMenuItem> filterRadios = new ArrayList<XRadioButtonMenuItem>();

	/**
	 * The edit profiles button
	 */
	private final JHandButton editButton = new JHandButton(editIcon);

	/**
	 * Creates the panel, with title and optional scale
	 * @param title Title
	 * @param small Is this a small button ?
	 */
	public XFilterProfilePanel(String title, boolean small) {
		super(title, small);
		// Init various stuff
		initButtons();
	}

	/**
	 * Initializes the buttons
	 */
	protected void initButtons() {
		// Each activation clears and refills the popup, so the radios from the previous build and
		// their listeners are dropped.
		combo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				filterRadios.clear();
				combo.getPopupMenu().removeAll();

				TotalList<FilterNode> nodes = SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0);
				ButtonGroup group = new ButtonGroup();
				for (final FilterNode node : nodes) {
					// The item whose node id matches profileId starts selected, and the shared
					// ButtonGroup keeps at most one item selected.
					XRadioButtonMenuItem radio = new XRadioButtonMenuItem("" + node.getName(), profileId == node.getId());

					filterRadios.add(radio);
					group.add(radio);

					radio.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Each listener captures its own node, so every item sets its own id.
							profileId = node.getId();
							valueChanged();
						}
					});

					combo.getPopupMenu().add(radio);
				}
				// The popup is 37 pixels tall per node (for example, 4 nodes give 148) and as wide
				// as the button.
				combo.getPopupMenu().setPreferredSize(new Dimension(combo.getBounds().width, 37 * nodes.size()));
			}
		});

		editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Opens the profile editor, parented to the window that holds this panel, on the
				// helper for the current profile id.
				MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(
						GuiUtils.getWindowAncestor(XFilterProfilePanel.this))
						.edit(SelnolinApplication.getHUDService().getHelper(getProfileId()));

			}
		});

		JComponent bar = SelnolinApplication.getGuiService().createButtonBar();

		bar.add(combo.getComponent());
		bar.add(editButton);

		bar.setPreferredSize(elementsDimension);

		add(bar, BorderLayout.CENTER);
	}

	@Override
	public void valueChanged() {
		// The label is refreshed before the parent is notified.
		updateDescription();
		super.valueChanged();
	}

	@Override
	public void updateDescription() {
		// An id of 0 leaves the button text unchanged. A failed lookup is reported and also leaves
		// the text unchanged.
		if (profileId != 0) {
			try {
				FilterNode node = SelnolinApplication.getFilterService().getFilterNode(profileId);
				combo.setText(node.getName());

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void loadProperties(Properties props) {
		try {
			if (props.containsKey(PROPERTIE_PREDEFINED)) {
				profileId = Integer.parseInt(props.getProperty(PROPERTIE_PREDEFINED));
			} else {
				profileId = SelnolinApplication.getHUDService().getDefaultProfileId();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// A parse failure also falls back to the default profile.
			profileId = SelnolinApplication.getHUDService().getDefaultProfileId();
		}

		updateDescription();
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		// The id is always written, even when it is 0.
		props.setProperty(PROPERTIE_PREDEFINED, "" + profileId);
	}
}
