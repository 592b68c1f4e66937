/*
 * Builds a filter popup with separate Hold'em and Omaha cards, each holding grouped checkboxes
 * keyed by an integer hand value, and reads and writes the ticked values as comma-separated lists
 * in a Properties object. The constructor picks the two property keys and the checkbox sets from
 * filterType, and wires every checkbox and select-all/none button to valueChanged, which refreshes
 * the combo's icon, colour and text through updateDescription. Two toggle buttons switch the
 * visible card and record the choice under last_global_variant_selected, which the constructor
 * reads back to choose the starting card. The panel is attached to the combo's popup in
 * comboShowing.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterFinalHand extends XFilterPanel {

	/**
	 * Cards for the two variants; each holds a row of select/deselect buttons followed by one
	 * titled group panel per family.
	 */
	JPanel globalHoldemPanel, globalOmahaPanel;

	private final JPanel togglesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	/**
	 * Keeps both variant panels in tabs and shows one at a time; cards are named by the string
	 * form of the game variant constants, so show and add must use the same strings.
	 */
	private final CardLayout tabsCardLayout = new CardLayout();
	private final JPanel tabs = new JPanel(tabsCardLayout);

	private final JHandToggleButton holdemToggle = new JHandToggleButton(I18NManager.getMessage("type_game.holdem").toUpperCase());
	private final JHandToggleButton omahaToggle = new JHandToggleButton(I18NManager.getMessage("type_game.omaha").toUpperCase());

	/**
	 * One checkbox per hand value for each variant; the keys are the numbers written by
	 * saveProperties and parsed back by loadProperties.
	 */
	private final Hashtable<Integer, JHandCheckBox> holdemChBoxs = new Hashtable<Integer, JHandCheckBox>();
	private final Hashtable<Integer, JHandCheckBox> omahaChBoxs = new Hashtable<Integer, JHandCheckBox>();

	/**
	 * Property keys for the Hold'em and Omaha selections, assigned only for the six filterType
	 * values the constructor handles.
	 */
	private String propertyHE, propertyPLO;

	private final JPanel centerPanel;

	public XFilterFinalHand(int filterType) {
		super(I18NManager.getMessage(getKey(filterType)), false);

		globalHoldemPanel = new JPanel(new VerticalLayout(0));
		globalOmahaPanel = new JPanel(new VerticalLayout(0));

		centerPanel = new JPanel(new BorderLayout(0, 0));

		// Each filterType gets its own pair of keys, the Omaha one with an _o suffix, so several
		// instances of this panel can save into one Properties object without overwriting each
		// other.
		if (filterType == 7) {
			propertyHE = "final_combinations";
			propertyPLO = "final_combinations_o";
		} else if (filterType == 34) {
			propertyHE = "flop_combinations";
			propertyPLO = "flop_combinations_o";
		} else if (filterType == 35) {
			propertyHE = "turn_combinations";
			propertyPLO = "turn_combinations_o";
		} else if (filterType == 64) {
			propertyHE = "vilain_final_combinations";
			propertyPLO = "vilain_final_combinations_o";

		} else if (filterType == 62) {
			propertyHE = "vilain_flop_combinations";
			propertyPLO = "vilain_flop_combinations_o";
		} else if (filterType == 63) {
			propertyHE = "vilain_turn_combinations";
			propertyPLO = "vilain_turn_combinations_o";
		}

		// The ButtonGroup makes the two toggles exclusive, so selecting one variant deselects the
		// other.
		final ButtonGroup groupVariant = new ButtonGroup();
		groupVariant.add(holdemToggle);
		groupVariant.add(omahaToggle);

		togglesPanel.add(holdemToggle);
		togglesPanel.add(omahaToggle);

		holdemToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Persisting the variant id here lets the next construction of this panel open on
				// the same card.
				SelnolinApplication.getParametersService().updateProperty("last_global_variant_selected",
						PokerVariables.GameType.HOLDEM.getId());
				tabsCardLayout.show(tabs, "" + PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
			}
		});

		omahaToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				SelnolinApplication.getParametersService().updateProperty("last_global_variant_selected",
						PokerVariables.GameType.OMAHA.getId());
				tabsCardLayout.show(tabs, "" + PokerVariables.GameVariant.POT_LIMIT_OMAHA);
			}
		});

		centerPanel.add(togglesPanel, BorderLayout.NORTH);
		togglesPanel.setBorder(new MatteBorder(0, 0, 4, 0, orangeColor));
		centerPanel.add(tabs, BorderLayout.CENTER);

		tabs.setBorder(new EmptyBorder(10, 0, 0, 5));
		tabs.add(globalHoldemPanel, "" + PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		tabs.add(globalOmahaPanel, "" + PokerVariables.GameVariant.POT_LIMIT_OMAHA);

		// Defaults to the Hold'em id when nothing is stored, so only a stored id other than
		// Hold'em opens the Omaha card.
		if (SelnolinApplication.getParametersService().getPropertyInt("last_global_variant_selected",
				PokerVariables.GameType.HOLDEM.getId()) == PokerVariables.GameType.HOLDEM.getId()) {
			holdemToggle.setSelected(true);
			tabsCardLayout.show(tabs, "" + PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else {
			omahaToggle.setSelected(true);
			tabsCardLayout.show(tabs, "" + PokerVariables.GameVariant.POT_LIMIT_OMAHA);

		}

		// Texas Hold'em

		final JPanel northPanel = new JPanel(new GridLayout(1, 2, 0, 0));
		globalHoldemPanel.add(northPanel, BorderLayout.NORTH);

		// Select all ticks the Hold'em boxes only; the Omaha card has its own pair of buttons.
		// valueChanged is called once after the loop because setSelected fires no action event on
		// the checkboxes.
		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : holdemChBoxs.values())
					c.setSelected(true);
				valueChanged();
			}
		});
		northPanel.add(allMenuItem);

		final JHandButton noneMenuItem = new JHandButton(deselectAllMessage);
		noneMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		noneMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int value : holdemChBoxs.keySet()) {
					final JHandCheckBox c = holdemChBoxs.get(value);
					c.setSelected(false);
				}
				valueChanged();
			}
		});
		northPanel.add(noneMenuItem);

		// Maps each negative family id to the hand values shown in its group; families fixes the
		// display order, since Hashtable iteration does not follow insertion order.
		Hashtable<Integer, Integer[]> filterValues = new Hashtable<Integer, Integer[]>();
		int[] families;

		// filterType 7 omits family -4 (values 11, 12, 13) and shows only 16 under family -5,
		// while the other types show values 11 to 16.
		if (filterType == 7) {
			filterValues.put(-1, new Integer[] { 2, 3, 4, 5, 6 });
			filterValues.put(-2, new Integer[] { 7, 8 });
			filterValues.put(-3, new Integer[] { 9, 10 });
			filterValues.put(-5, new Integer[] { 16 });
			filterValues.put(-6, new Integer[] { 1, -1 });
			families = new int[] { -1, -2, -3, -5, -6 };
		} else {
			filterValues.put(-1, new Integer[] { 2, 3, 4, 5, 6 });
			filterValues.put(-2, new Integer[] { 7, 8 });
			filterValues.put(-3, new Integer[] { 9, 10 });
			filterValues.put(-4, new Integer[] { 11, 12, 13 });
			filterValues.put(-5, new Integer[] { 14, 15, 16 });
			filterValues.put(-6, new Integer[] { 1, -1 });
			families = new int[] { -1, -2, -3, -4, -5, -6 };
		}

		for (int family : families) {
			final JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			// Negating the family id builds the title key, e.g. family -3 reads
			// filter.finalhand.family.3.
			groupPanel.setBorder(new TitledBorder(I18NManager.getMessage("filter.finalhand.family." + -family)));
			Integer[] integers = filterValues.get(family);
			for (int value : integers) {
				final JHandCheckBox checkbox = new JHandCheckBox(I18NManager.getMessage("filter.finalhand." + value));
				// The box is registered under its hand value, which is the number saveProperties
				// writes and loadProperties looks up.
				holdemChBoxs.put(value, checkbox);
				groupPanel.add(checkbox);
				checkbox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						valueChanged();
					}
				});
			}
			globalHoldemPanel.add(groupPanel);
		}

		// Omaha Hold'em

		final JPanel omahaNorthPanel = new JPanel(new GridLayout(1, 2));
		globalOmahaPanel.add(omahaNorthPanel);

		final JHandButton omahaAllMenuItem = new JHandButton(selectAllMessage);
		omahaAllMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		omahaAllMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : omahaChBoxs.values())
					c.setSelected(true);
				valueChanged();
			}
		});
		omahaNorthPanel.add(omahaAllMenuItem);

		final JHandButton omahaNoneMenuItem = new JHandButton(deselectAllMessage);
		omahaNoneMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		omahaNoneMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : omahaChBoxs.values())
					c.setSelected(false);
				valueChanged();
			}
		});
		omahaNorthPanel.add(omahaNoneMenuItem);

		Hashtable<Integer, Integer[]> omahaFilterValues = new Hashtable<Integer, Integer[]>();
		int[] omahaFamilies;

		// filterType 7 drops Omaha family -3 (values 6, 7, 8); the other types keep all seven
		// families.
		if (filterType == 7) {
			omahaFilterValues.put(-1, new Integer[] { 2, 3 });
			omahaFilterValues.put(-2, new Integer[] { 4, 5 });
			omahaFilterValues.put(-4, new Integer[] { 9, 10 });
			omahaFilterValues.put(-5, new Integer[] { 11, 12, 13, 14 });
			omahaFilterValues.put(-6, new Integer[] { 15, 16 });
			omahaFilterValues.put(-7, new Integer[] { 1, -1 });
			omahaFamilies = new int[] { -1, -2, -4, -5, -6, -7 };
		} else {
			omahaFilterValues.put(-1, new Integer[] { 2, 3 });
			omahaFilterValues.put(-2, new Integer[] { 4, 5 });
			omahaFilterValues.put(-3, new Integer[] { 6, 7, 8 });
			omahaFilterValues.put(-4, new Integer[] { 9, 10 });
			omahaFilterValues.put(-5, new Integer[] { 11, 12, 13, 14 });
			omahaFilterValues.put(-6, new Integer[] { 15, 16 });
			omahaFilterValues.put(-7, new Integer[] { 1, -1 });
			omahaFamilies = new int[] { -1, -2, -3, -4, -5, -6, -7 };

		}
		for (int family : omahaFamilies) {
			final JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			// Omaha titles and labels use the .plo. key prefix, so Omaha value 2 is labelled from
			// filter.finalhand.plo.2 rather than the Hold'em text for 2.
			groupPanel.setBorder(new TitledBorder(I18NManager.getMessage("filter.finalhand.plo.family." + -family)));
			Integer[] integers = omahaFilterValues.get(family);
			for (int value : integers) {
				final JHandCheckBox checkbox = new JHandCheckBox(I18NManager.getMessage("filter.finalhand.plo." + value));
				omahaChBoxs.put(value, checkbox);
				groupPanel.add(checkbox);
				checkbox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						valueChanged();
					}
				});
			}
			globalOmahaPanel.add(groupPanel);
		}

	}

	/**
	 * Picks the popup title key: 7 and 64 share the final-hand key, 34 and 62 the flop key, and
	 * every other type, including 35 and 63, falls through to the turn key.
	 */
	private static String getKey(int filterType) {
		if (filterType == 7 || filterType == 64) // final hand, vilain final hand
			return "filter.navigation.finalhand";
		if (filterType == 34 || filterType == 62) // flop hand, vilain flop hand
			return "filter.navigation.flophand";
		return "filter.navigation.turnhand";
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	@Override
	public void updateDescription() {
		boolean allSelected = true;

		for (int value : holdemChBoxs.keySet()) {
			final JHandCheckBox toggle = holdemChBoxs.get(value);
			if (!toggle.isSelected())
				allSelected = false;
		}

		for (int value : omahaChBoxs.keySet()) {
			final JHandCheckBox toggle = omahaChBoxs.get(value);
			if (!toggle.isSelected())
				allSelected = false;
		}

		if (!allSelected) {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			combo.setText(customMessage);

		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			combo.setText("");
		}
	}

	@Override
	public void comboShowing() {
		combo.getPopupMenu().add(centerPanel);
	}

	/**
	 * A missing key means no filtering, so every box of that variant is ticked. A present key
	 * first clears every box, then ticks each listed value; an entry that is not a number, or a
	 * number with no checkbox (get returns null), throws inside the try and is logged while the
	 * other entries still apply. Empty pieces are skipped.
	 */
	@Override
	public void loadProperties(Properties props) {
		if (props.containsKey(propertyHE)) {
			for (int value : holdemChBoxs.keySet())
				holdemChBoxs.get(value).setSelected(false);

			// For example "2,5,16" ticks the boxes for 2, 5 and 16 and leaves the rest unticked.
			String[] splits = props.getProperty(propertyHE).split(",");
			for (String split : splits) {
				if (split.length() > 0) {
					try {
						holdemChBoxs.get(Integer.parseInt(split)).setSelected(true);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		} else {
			for (int value : holdemChBoxs.keySet()) {
				holdemChBoxs.get(value).setSelected(true);
			}
		}

		// Omaha is parsed the same way and independently, so either key can be present without the
		// other.
		if (props.containsKey(propertyPLO)) {
			for (int value : omahaChBoxs.keySet())
				omahaChBoxs.get(value).setSelected(false);

			String[] splits = props.getProperty(propertyPLO).split(",");
			for (String split : splits) {
				if (split.length() > 0) {
					try {
						omahaChBoxs.get(Integer.parseInt(split)).setSelected(true);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		} else {
			for (int value : omahaChBoxs.keySet()) {
				omahaChBoxs.get(value).setSelected(true);
			}
		}

		// Calls updateDescription rather than valueChanged, so loading refreshes the combo without
		// running the base class change handling.
		updateDescription();
	}

	/**
	 * A key is written only when at least one box of that variant is unticked; with all ticked the
	 * key is removed, which loadProperties reads as all selected.
	 */
	@Override
	public void saveProperties(Properties filters) {

		boolean allSelected = true;
		for (int value : holdemChBoxs.keySet())
			allSelected &= holdemChBoxs.get(value).isSelected();

		if (!allSelected) {
			// Values are appended in Hashtable key order, each followed by a comma, so the list is
			// not sorted. Appending a newline and replacing ",\n" removes only the final comma:
			// "5,2," plus newline becomes "5,2". With no box ticked nothing is stripped and the
			// value is just the newline.
			StringBuffer cards = new StringBuffer();
			for (int value : holdemChBoxs.keySet()) {
				if (holdemChBoxs.get(value).isSelected())
					cards.append(value + ",");
			}
			cards.append("\n");
			filters.setProperty(propertyHE, cards.toString().replace(",\n", ""));
		} else
			filters.remove(propertyHE);

		boolean allOmahaSelected = true;
		for (int value : omahaChBoxs.keySet())
			allOmahaSelected &= omahaChBoxs.get(value).isSelected();

		// Omaha is handled the same way under propertyPLO, independently of the Hold'em result.
		if (!allOmahaSelected) {
			StringBuffer cards = new StringBuffer();
			for (int value : omahaChBoxs.keySet()) {
				if (omahaChBoxs.get(value).isSelected())
					cards.append(value + ",");
			}
			cards.append("\n");
			filters.setProperty(propertyPLO, cards.toString().replace(",\n", ""));
		} else
			filters.remove(propertyPLO);
	}
}
