/*
 * Builds a starting-hand filter panel with two switchable views: a 13 by 13 grid of Hold'em hand
 * toggles plus two unknown-hand toggles, and groups of Omaha rank checkboxes. Grid toggles live in
 * one map keyed by an integer hand value. Clicks, drags, the bulk buttons and the percentage
 * slider or text field all change that map's selection, then call valueChanged, which refreshes
 * the summary text and the combo's look; most also call updateSlider, which turns the selection
 * back into a share of 1326 two-card combos. The slider and field work the other way:
 * sliderChanged selects toggles in key-set order until the requested share of combos is reached.
 * loadProperties and saveProperties store each view's selection as comma-separated keys under
 * property names chosen by the constructor flag, leaving a name out when everything in that view
 * is selected.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandButton;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerVariables.GameType;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables.StartingHandRank;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Fields such as combo, the colours, the icons and the select-all messages come from XFilterPanel;
 * this class overrides its comboShowing, valueChanged, updateDescription, loadProperties and
 * saveProperties.
 */
public class XFilterStartingHand extends XFilterPanel
{
	/**
	 * Property names for the saved Hold'em and Omaha selections, set once in the constructor from
	 * the vilain flag, so a vilain instance and a plain one write different keys into the same
	 * Properties.
	 */
	private final String PROPERTY_HOLDEM;
	private final String PROPERTY_OMAHA;
	/**
	 * Cards shown by tabs under the string form of the two GameVariant values; the Hold'em card
	 * holds the bulk buttons, the grid and the slider area, and the Omaha card stacks the rank
	 * groups vertically.
	 */
	JPanel globalHoldemPanel = new JPanel(new BorderLayout(0, 0));
	JPanel globalOmahaPanel = new JPanel(new VerticalLayout());
	/**
	 * Every grid toggle keyed by its HoleCards new value, plus the unknown-hand toggles at 0 and
	 * -1. The slider, the description and the save path all walk keySet, so their order is
	 * whatever this HashMap yields.
	 */
	private final HashMap<Integer, XHandButton> toggles = new HashMap<Integer, XHandButton>();
	/**
	 * Range 0 to 1000 in tenths of a percent of all combos; it starts at 1000, that is 100%,
	 * matching the grid, whose toggles all start selected.
	 */
	final JSlider slider = new JSlider(0, 1000, 1000);
	/**
	 * Set around programmatic slider updates so the change listener does not call sliderChanged
	 * back and reselect toggles.
	 */
	private boolean sliderUpdate = false;
	final JTextField valueField = new JTextField();
	final JTextArea descriptionArea = new JTextArea();
	private static final String[] orderedCards = { "A", "K", "Q", "J", "T", "9", "8", "7", "6", "5", "4", "3", "2" };
	/**
	 * Two-card combos from a 52-card deck, 52 times 51 over 2. A pair has 6 combos (2 of 4 suits),
	 * a suited hand 4 (one per suit) and an offsuit hand 12 (4 times 3). Across the grid, 13 pairs
	 * give 78, 78 suited hands give 312 and 78 offsuit hands give 936, which add up to 1326.
	 */
	private static float totalCases = 1326;
	private static int pairCases = 6;
	private static int suitedCases = 4;
	private static int offsuitedCases = 12;
	/**
	 * Labels of the unknown-hand toggles; sliderChanged compares button text against them to keep
	 * those toggles out of the combo count.
	 */
	private static String textunknownedFold = I18NManager.getMessage("hands.unknowned.fold");
	private static String textunknownedCollect = I18NManager.getMessage("hands.unknowned.collect");

	public XFilterStartingHand(boolean vilain)
	{
		super(I18NManager.getMessage("filter.navigation.startinghand"), false);
		if (vilain)
		{
			PROPERTY_HOLDEM = "vilain_preflop_cards_single";
			PROPERTY_OMAHA = "vilain_preflop_cards_single_o";
		}
		else
		{
			PROPERTY_HOLDEM = "preflop_cards_single";
			PROPERTY_OMAHA = "preflop_cards_single_o";
		}

		// The button group makes the two variant toggles mutually exclusive.
		ButtonGroup groupVariant = new ButtonGroup();
		groupVariant.add(holdemToggle);
		groupVariant.add(omahaToggle);

		togglesPanel.add(holdemToggle);
		togglesPanel.add(omahaToggle);

		holdemToggle.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Remembers the chosen variant in the application parameters so a later instance
				// opens on the same card; the card name is the variant's string form, the same
				// name used in tabs.add.
				SelnolinApplication.getParametersService().updateProperty("last_global_variant_selected",
						GameType.HOLDEM.getId());
				tabsCardLayout.show(tabs, "" + GameVariant.NO_LIMIT_HOLD_EM);
			}
		});
		omahaToggle.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				SelnolinApplication.getParametersService().updateProperty("last_global_variant_selected",
						GameType.OMAHA.getId());
				tabsCardLayout.show(tabs, "" + GameVariant.POT_LIMIT_OMAHA);
			}
		});

		centerPanel.add(togglesPanel, BorderLayout.NORTH);
		togglesPanel.setBorder(new MatteBorder(0, 0, 4, 0, orangeColor));
		centerPanel.add(tabs, BorderLayout.CENTER);

		tabs.add(globalHoldemPanel, "" + GameVariant.NO_LIMIT_HOLD_EM);
		tabs.add(globalOmahaPanel, "" + GameVariant.POT_LIMIT_OMAHA);

		// Restores the last chosen variant; a missing parameter defaults to the Hold'em id, and
		// any other stored id shows Omaha.
		if (SelnolinApplication.getParametersService().getPropertyInt("last_global_variant_selected",
				GameType.HOLDEM.getId()) == GameType.HOLDEM.getId())
		{
			holdemToggle.setSelected(true);
			tabsCardLayout.show(tabs, "" + GameVariant.NO_LIMIT_HOLD_EM);
		}
		else
		{
			omahaToggle.setSelected(true);
			tabsCardLayout.show(tabs, "" + GameVariant.POT_LIMIT_OMAHA);
		}

		JPanel northPanel = new JPanel(new GridLayout(2, 2, 0, 0));
		globalHoldemPanel.add(northPanel, BorderLayout.NORTH);

		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (XHandButton c : toggles.values())
				{
					c.setSelected(true);
				}
				// Each bulk action ends with valueChanged for the summary and updateSlider so the
				// slider and field show the new combo share.
				valueChanged();
				updateSlider();
			}
		});
		northPanel.add(allMenuItem);

		final JHandButton noneMenuItem = new JHandButton(deselectAllMessage);
		noneMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		noneMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (int value : toggles.keySet())
				{
					XHandButton c = toggles.get(value);
					// Keys 0 and -1 stay selected, so the two unknown-hand toggles remain on and
					// the selection is not left empty.
					c.setSelected((value <= 0));
				}
				valueChanged();
				updateSlider();
			}
		});
		northPanel.add(noneMenuItem);

		final JHandButton reverseItem = new JHandButton(I18NManager.getMessage("filter.navigation.reverse"));
		reverseItem.setHorizontalAlignment(SwingConstants.CENTER);
		reverseItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (int value : toggles.keySet())
				{
					XHandButton c = toggles.get(value);
					c.setSelected(!c.isSelected());
				}
				valueChanged();
				updateSlider();
			}
		});
		northPanel.add(reverseItem);

		final JHandButton poketPairsItem = new JHandButton(I18NManager.getMessage("filter.navigation.pocket_pairs"));
		poketPairsItem.setHorizontalAlignment(SwingConstants.CENTER);
		poketPairsItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (int value : toggles.keySet())
				{
					XHandButton c = toggles.get(value);
					// Pair labels are two equal letters such as AA; suited and offsuit labels
					// carry a third letter and fail the length test.
					c.setSelected(c.getText().length() == 2 && c.getText().charAt(0) == c.getText().charAt(1));
				}
				valueChanged();
				updateSlider();
			}
		});
		northPanel.add(poketPairsItem);

		// This local shadows the field of the same name; from here to the end of the constructor
		// togglesPanel means the 13 by 13 grid, not the strip of variant toggles.
		JPanel togglesPanel = new JPanel(new GridLayout(13, 13, 1, 1));
		globalHoldemPanel.add(togglesPanel, BorderLayout.CENTER);
		// Rows and columns both run from A down to 2. The diagonal holds pairs, cells above it are
		// suited and cells below are offsuit; the higher card is always written first, so row 1
		// column 0 gives AKo and row 0 column 1 gives AKs.
		for (int line = 0; line < 13; line++)
		{
			for (int column = 0; column < 13; column++)
			{
				String text = "";
				Color notSelectedColor = handButtonsColor;
				if (line == column)
				{
					notSelectedColor = redColor.brighter();
				}
				else if (line > column)
				{
					text = "o";
					notSelectedColor = greyColor.brighter();
				}
				else
				{
					text = "s";
					notSelectedColor = orangeColor.brighter();
				}

				if (line > column)
				{
					text = orderedCards[column] + orderedCards[line] + text;
				}
				else
				{
					text = orderedCards[line] + orderedCards[column] + text;
				}

				final XHandButton toggle = new XHandButton(text, darkBlueColor, notSelectedColor);
				JPanel togglePanel = GuiUtils.createCenteredBorderLayoutPanel(toggle);
				togglesPanel.add(togglePanel);
				// Every grid toggle starts selected, which is the unfiltered state.
				toggle.setSelected(true);

				toggle.addMouseMotionListener(new MouseMotionListener()
				{

					@Override
					public void mouseMoved(MouseEvent e)
					{
					}

					@Override
					public void mouseDragged(MouseEvent e)
					{
						// Drag events go to the button where the press started, so this marks a
						// drag in progress for the whole grid.
						draged = true;
					}
				});
				toggle.addMouseListener(new MouseAdapter()
				{

					@Override
					public void mouseReleased(MouseEvent e)
					{
						if (!draged)
						{
							toggle.setSelected(!toggle.isSelected());
							dragSelected = toggle.isSelected();
							valueChanged();
							updateSlider();
						}
						// Clearing draged here lets the next press start a fresh gesture.
						draged = false;
					}

					@Override
					public void mousePressed(MouseEvent e)
					{
						// The pressed button flips at once, and its new state becomes the value
						// that buttons entered later in the drag receive.
						toggle.setSelected(!toggle.isSelected());
						dragSelected = toggle.isSelected();
						valueChanged();
						updateSlider();
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
					}

					@Override
					public void mouseEntered(MouseEvent e)
					{
						if (draged)
						{
							// Only buttons that differ from the drag value are changed, so
							// re-entering a button does not trigger extra refreshes.
							if (toggle.isSelected() != dragSelected)
							{
								toggle.setSelected(dragSelected);
								valueChanged();
								updateSlider();
							}
						}
					}

					@Override
					public void mouseClicked(MouseEvent e)
					{
					}
				});
				// The label text is the lookup key into the game service's hole-card table; the
				// HoleCards new value becomes the map key used by the slider, the description and
				// the saved properties.
				HoleCards holeCards = SelnolinApplication.getGameService().getHoleCards().get(toggle.getText());
				toggles.put(holeCards.getNewValue(), toggle);
			}
		}

		JPanel selectionPanel = new JPanel(new BorderLayout(0, 0));

		descriptionArea.setEditable(false);
		descriptionArea.setLineWrap(true);
		descriptionArea.setPreferredSize(new Dimension(200, 45));
		XScrollPane scroll = new XScrollPane(descriptionArea);
		scroll.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("filter.startinghand.")));

		JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));

		valueField.setText("100");
		// checkManualValue runs on every key event; keyTyped and keyPressed arrive before the
		// document changes, so only the keyReleased call sees the text as the user left it.
		valueField.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(final KeyEvent event)
			{
				checkManualValue();
			}

			@Override
			public void keyReleased(final KeyEvent event)
			{
				checkManualValue();
			}

			@Override
			public void keyPressed(final KeyEvent event)
			{
				checkManualValue();
			}
		});
		valueField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(final DocumentEvent event)
			{
			}

			@Override
			public void insertUpdate(final DocumentEvent event)
			{
			}

			@Override
			public void changedUpdate(final DocumentEvent event)
			{
			}
		});
		valueField.setColumns(4);
		valueField.setSelectedTextColor(Color.WHITE);
		fieldPanel.add(valueField);
		fieldPanel.add(new JLabel("%"));

		slider.putClientProperty("Synthetica.background.alpha", 1f);
		slider.putClientProperty("Synthetica.background", orangeColor);
		slider.addChangeListener(new ChangeListener()
		{

			@Override
			public void stateChanged(final ChangeEvent event)
			{
				// Only changes made by the user reach sliderChanged; while sliderUpdate is set the
				// change comes from this class and is ignored.
				if (!sliderUpdate)
				{
					sliderChanged();
				}
			}
		});

		final XHandButton toggleUnknownFold = new XHandButton(textunknownedFold, blueColor, greyColor)
		{
			@Override
			public Color getNotSelectedColor()
			{
				return greyColor;
			}
		};
		final XHandButton toggleUnknownCollect = new XHandButton(textunknownedCollect, blueColor, greyColor)
		{
			@Override
			public Color getNotSelectedColor()
			{
				return greyColor;
			}
		};

		toggleUnknownFold.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				// When this toggle is switched off and no toggle in the map is still on, it is
				// switched back on, so this button cannot leave the grid with nothing selected.
				// The loop also checks the other unknown-hand toggle.
				if (toggleUnknownFold.isSelected() == false)
				{
					boolean oneSelected = false;
					for (int value : toggles.keySet())
					{
						XHandButton toggle = toggles.get(value);
						if (toggle.isSelected())
						{
							oneSelected = true;
							break;
						}
					}
					if (!oneSelected)
					{
						toggleUnknownFold.setSelected(true);
					}
				}
				valueChanged();
				updateSlider();
			}
		});
		toggleUnknownCollect.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Same rule as the fold toggle: this one cannot be the last selected toggle to go
				// off.
				if (toggleUnknownCollect.isSelected() == false)
				{
					boolean oneSelected = false;
					for (int value : toggles.keySet())
					{
						XHandButton toggle = toggles.get(value);
						if (toggle.isSelected())
						{
							oneSelected = true;
							break;
						}
					}
					if (!oneSelected)
					{
						toggleUnknownCollect.setSelected(true);
					}
				}
				valueChanged();
				updateSlider();
			}
		});
		// keys 0 and -1 hold the unknown-hand toggles, real hole cards use positive values
		toggles.put(0, toggleUnknownCollect);
		toggles.put(-1, toggleUnknownFold);
		JPanel unkwownPanel = new JPanel(new FlowLayout());
		unkwownPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("filter.finalhand.family.6")));
		unkwownPanel.add(GuiUtils.createCenteredBorderLayoutPanel(toggleUnknownFold));
		unkwownPanel.add(GuiUtils.createCenteredBorderLayoutPanel(toggleUnknownCollect));

		selectionPanel.add(unkwownPanel, BorderLayout.WEST);

		toggleUnknownCollect.stateChanged(null);
		toggleUnknownFold.stateChanged(null);

		selectionPanel.add(slider, BorderLayout.CENTER);
		selectionPanel.add(GuiUtils.createCenteredPanel(fieldPanel), BorderLayout.EAST);

		JPanel southPanel = new JPanel(new BorderLayout(0, 0));
		southPanel.add(selectionPanel, BorderLayout.NORTH);
		southPanel.add(scroll, BorderLayout.CENTER);

		globalHoldemPanel.add(southPanel, BorderLayout.SOUTH);

		JPanel omahaNorthPanel = new JPanel(new GridLayout(1, 2));
		globalOmahaPanel.add(omahaNorthPanel);

		final JHandButton allMenuItem1 = new JHandButton(selectAllMessage);
		allMenuItem1.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (JHandCheckBox c : omahaCBoxs.values())
				{
					c.setSelected(true);
				}
				valueChanged();
			}
		});
		omahaNorthPanel.add(allMenuItem1);

		final JHandButton noneMenuItem1 = new JHandButton(deselectAllMessage);
		noneMenuItem1.setHorizontalAlignment(SwingConstants.CENTER);
		noneMenuItem1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				for (JHandCheckBox c : omahaCBoxs.values())
				{
					c.setSelected(false);
				}
				valueChanged();
			}
		});
		omahaNorthPanel.add(noneMenuItem1);

		// A family number picks both the group title message and the rank ids inside it; family 7
		// holds the two unknown-hand ranks on the Omaha side.
		int[] families = { 1, 2, 3, 4, 5, 6, 7 };

		Hashtable<Integer, Integer[]> filterValues = new Hashtable<Integer, Integer[]>();
		filterValues.put(1, new Integer[] { StartingHandRank.AA_KK.getId(), StartingHandRank.AK_QQ_JJ.getId() });
		filterValues.put(2, new Integer[] { StartingHandRank.AQ_AJ_AT_KQ.getId(),
				StartingHandRank.KJ_KT_QJ_QT_JT.getId() });
		filterValues.put(3, new Integer[] { StartingHandRank.TT_99_88_77.getId(),
				StartingHandRank._66_55_44_33_22.getId() });
		filterValues.put(4, new Integer[] { StartingHandRank.A9_A2_S.getId(), StartingHandRank.K9_K2_S.getId(),
				StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_S.getId() });
		filterValues.put(5, new Integer[] { StartingHandRank._97_87_86_76_75_65_54_S.getId(),
				StartingHandRank.A9_A2_O.getId(), StartingHandRank.K9_K2_O.getId(),
				StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_O.getId(), StartingHandRank._97_87_86_76_75_65_54_O.getId() });
		filterValues.put(6, new Integer[] { StartingHandRank.BAD.getId() });
		filterValues.put(7, new Integer[] { StartingHandRank.UNKWOWN_COLLECT.getId(),
				StartingHandRank.UNKWOWN_FOLD.getId() });
		for (int family : families)
		{
			Integer[] values = filterValues.get(family);
			final JPanel groupPanel;
			// Only family 5, with five ranks, has more than three values and gets a 2 by 3 grid;
			// the other families flow left to right.
			if (values.length > 3)
			{
				groupPanel = new JPanel(new GridLayout(2, 3, 0, 0));
			}
			else
			{
				groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
			}
			groupPanel.setBorder(new TitledBorder(I18NManager.getMessage("filter.startinghand.plo.family." + family)));
			for (int value : filterValues.get(family))
			{
				// Each checkbox is keyed by its StartingHandRank id, which is also the value
				// saveProperties writes for Omaha.
				JHandCheckBox checkbox = new JHandCheckBox(I18NManager.getMessage("filter.startinghand.plo." + value));
				omahaCBoxs.put(value, checkbox);
				groupPanel.add(checkbox);

				checkbox.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent event)
					{
						// Omaha changes refresh the summary only; the slider and field describe
						// the Hold'em grid alone.
						valueChanged();
					}
				});
			}
			globalOmahaPanel.add(groupPanel);
		}
	}

	@Override
	public void comboShowing()
	{
		// Adds the shared centerPanel to the combo's popup each time it shows; a Swing component
		// has one parent, so this moves the panel rather than copying it.
		combo.getPopupMenu().add(centerPanel);
	}

	/**
	 * Converts the field's percentage to slider units: values below 0 clamp to 0, above 100 to
	 * 1000, otherwise the value times 10 rounded, so 12.34 becomes 123. Text that does not parse,
	 * empty text included, leaves everything as it is.
	 */
	private void checkManualValue()
	{
		try
		{
			float value = Float.valueOf(valueField.getDocument().getText(0, valueField.getDocument().getLength()));
			if (value < 0)
			{
				slider.setValue(0);
			}
			else if (value > 100)
			{
				slider.setValue(1000);
			}
			else
			{
				slider.setValue(Math.round(value * 10));
			}
		}
		catch (Exception e)
		{
			return;
		}
		// Called directly because setValue notifies listeners only when the value really changes,
		// so typing the value the slider already has still rebuilds the selection; when the value
		// does change, the listener has already run sliderChanged once.
		sliderChanged();
	}

	/**
	 * Shared by every grid button's listeners: draged marks a drag in progress, and dragSelected
	 * is the state that buttons entered during the drag receive.
	 */
	private boolean draged = false;
	private boolean dragSelected = false;

	/**
	 * Turns the slider position into a selection: clears every toggle, walks keySet selecting
	 * toggles until the selected real hands cover the requested share of 1326 combos, then moves
	 * the slider and field to the share actually reached.
	 */
	private void sliderChanged()
	{
		int value = slider.getValue();
		float percentage = value / 10f;
		try
		{
			for (int holeValue : toggles.keySet())
			{
				toggles.get(holeValue).setSelected(false);
			}

			// Example: slider 100 means 10.0%, so 132.6 combos are needed. The toggle that lifts
			// the running total to 132.6 or more is the last one selected, so the total can
			// overshoot by less than 12 and the slider snaps to it. Slider 0 needs 0 combos, so
			// nothing is selected, the unknown-hand toggles included.
			float nbCasesNecessary = (percentage * totalCases) / 100.0f;
			float currentCases = 0.f;
			for (int holeValue : toggles.keySet())
			{
				if (currentCases < nbCasesNecessary)
				{
					XHandButton toggle = toggles.get(holeValue);
					toggle.setSelected(true);
					// Unknown-hand toggles are recognised by label; they are selected when reached
					// but add no combos.
					if (!toggle.getText().equals(textunknownedCollect) && !toggle.getText().equals(textunknownedFold))
					{
						HoleCards holeCards = SelnolinApplication.getGameService().getHoleCards()
								.get(toggle.getText());
						if (holeCards.isPair())
						{
							currentCases += pairCases;
						}
						else if (holeCards.isSuited())
						{
							currentCases += suitedCases;
						}
						else
						{
							currentCases += offsuitedCases;
						}
					}
				}
			}
			// The guard stops the slider's own listener from re-entering this method on the
			// corrective setValue.
			sliderUpdate = true;
			slider.setValue(SelnolinUtils.get0Float((1000f * currentCases) / totalCases));

			valueField.setText("" + SelnolinUtils.get1Float((100f * currentCases) / totalCases));
			sliderUpdate = false;
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			slider.setValue(0);
		}
		valueChanged();
	}

	@Override
	public void valueChanged()
	{
		// Selection changes in both views funnel through here, keeping the combo label and
		// filtered icon in step with the current state.
		super.valueChanged();
		updateDescription();
	}

	/**
	 * Inverse of sliderChanged: sums the combos of the selected real hands, the keys above 0, and
	 * shows that share. Example: with only the 13 pairs selected the total is 78; 1000 times 78
	 * over 1326 is about 58.8 for the slider, and the field shows about 5.9%.
	 */
	public void updateSlider()
	{
		float currentCases = 0.f;
		for (int value : toggles.keySet())
		{
			if (value > 0)
			{
				XHandButton toggle = toggles.get(value);
				if (toggle.isSelected())
				{
					HoleCards holeCards = SelnolinApplication.getGameService().getHoleCards().get(toggle.getText());
					if (holeCards.isPair())
					{
						currentCases += pairCases;
					}
					else if (holeCards.isSuited())
					{
						currentCases += suitedCases;
					}
					else
					{
						currentCases += offsuitedCases;
					}
				}
			}
		}
		sliderUpdate = true;
		slider.setValue(SelnolinUtils.get0Float((1000f * currentCases) / totalCases));
		valueField.setText("" + SelnolinUtils.get1Float((100f * currentCases) / totalCases));
		sliderUpdate = false;
	}

	@Override
	public void updateDescription()
	{
		// Collapses selected keys, in keySet order, into runs of consecutive values and writes
		// each run as first label - last label, with runs joined by " , ". Selected keys 1, 2, 3
		// and 7 give label1 - label3 , label7 once the trailing " , ;" is cut. A new run also
		// starts whenever the previous selected key was 0.
		StringBuffer text = new StringBuffer();
		int lastValue = 0;
		List<List<Integer>> intervals = new ArrayList<List<Integer>>();
		List<Integer> interval = null;

		boolean allSelected = true;
		for (int value : toggles.keySet())
		{
			XHandButton toggle = toggles.get(value);
			if (toggle.isSelected())
			{
				if (lastValue == 0 || ((value - lastValue) > 1))
				{
					interval = new ArrayList<Integer>();
					intervals.add(interval);
				}
				interval.add(value);
				lastValue = value;

			}
			else
			{
				allSelected = false;
			}
		}

		for (List<Integer> inter : intervals)
		{
			if (inter.size() > 1)
			{
				text.append(toggles.get(inter.get(0)).getText() + " - "
						+ toggles.get(inter.get(inter.size() - 1)).getText());
			}
			else
			{
				text.append(toggles.get(inter.get(0)).getText());
			}
			text.append(" , ");
		}
		text.append(";");
		descriptionArea.setText(text.toString().replace(" , ;", ""));
		// A partial Hold'em selection puts the range text on the combo. Only when the whole grid,
		// unknown toggles included, is on does Omaha decide: any unchecked box shows the Omaha
		// label, and otherwise the combo gets the unfiltered icon and empty text.
		if (!allSelected)
		{
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText(text.toString().replace(" , ;", ""));
		}
		else
		{

			for (int value : omahaCBoxs.keySet())
			{
				allSelected &= omahaCBoxs.get(value).isSelected();
			}
			if (!allSelected)
			{
				getMenuToggle().setIcon(filteredIcon);
				combo.putXClientProperty("Synthetica.background", darkBlueColor);
				combo.putXClientProperty("Synthetica.background.alpha", 1f);
				combo.setText(I18NManager.getMessage("type_game.omaha"));
			}
			else
			{
				getMenuToggle().setIcon(notFilteredSquareIcon);
				combo.putXClientProperty("Synthetica.background", handButtonsColor);
				combo.putXClientProperty("Synthetica.background.alpha", 1f);
				combo.setText("");
			}
		}
	}

	/**
	 * Declared below the constructor, but like all field initialisers these run before the
	 * constructor body, so the constructor can use them.
	 */
	private final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
	private final JPanel togglesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final CardLayout tabsCardLayout = new CardLayout();
	private final JPanel tabs = new JPanel(tabsCardLayout);
	private final JHandToggleButton holdemToggle = new JHandToggleButton(I18NManager.getMessage("type_game.holdem")
			.toUpperCase());
	private final JHandToggleButton omahaToggle = new JHandToggleButton(I18NManager.getMessage("type_game.omaha")
			.toUpperCase());
	/**
	 * Omaha checkboxes keyed by StartingHandRank id; read by updateDescription and both property
	 * methods.
	 */
	private final Hashtable<Integer, JHandCheckBox> omahaCBoxs = new Hashtable<Integer, JHandCheckBox>();

	@Override
	public void loadProperties(final Properties props)
	{
		// A present key means a partial selection: everything is cleared and only the listed keys
		// are set. A value that is not a number, or not a key in the map, is logged and skipped. A
		// missing key means everything is selected, which matches what saveProperties writes.
		if (props.containsKey(PROPERTY_HOLDEM))
		{
			for (int value : toggles.keySet())
			{
				toggles.get(value).setSelected(false);
			}

			String[] splits = props.getProperty(PROPERTY_HOLDEM).split(",");
			for (String split : splits)
			{
				if (split.length() > 0)
				{
					try
					{
						toggles.get(Integer.parseInt(split)).setSelected(true);
					}
					catch (Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		}
		else
		{
			for (int value : toggles.keySet())
			{
				toggles.get(value).setSelected(true);
			}
		}

		// Omaha follows the same rules, with rank ids as the listed values.
		if (props.containsKey(PROPERTY_OMAHA))
		{
			for (int value : omahaCBoxs.keySet())
			{
				omahaCBoxs.get(value).setSelected(false);
			}

			String[] splits = props.getProperty(PROPERTY_OMAHA).split(",");
			for (String split : splits)
			{
				if (split.length() > 0)
				{
					try
					{
						omahaCBoxs.get(Integer.parseInt(split)).setSelected(true);
					}
					catch (Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		}
		else
		{
			for (int value : omahaCBoxs.keySet())
			{
				omahaCBoxs.get(value).setSelected(true);
			}
		}
		updateDescription();
	}

	@Override
	public void saveProperties(final Properties filters)
	{
		// Writes each view's selected keys as a comma list, or removes the property when
		// everything is selected so that loadProperties selects all again. The unknown-hand keys 0
		// and -1 are written like any other key.
		boolean allSelected = true;

		for (int value : toggles.keySet())
		{
			allSelected &= toggles.get(value).isSelected();
		}
		if (!allSelected)
		{
			StringBuffer cards = new StringBuffer();
			for (int value : toggles.keySet())
			{
				if (toggles.get(value).isSelected())
				{
					cards.append(value + ",");
				}
			}
			// Appending a line break and then removing ",\n" drops the trailing comma: keys 3 and
			// 5 give "3,5,\n" and then "3,5".
			cards.append("\n");
			filters.setProperty(PROPERTY_HOLDEM, cards.toString().replace(",\n", ""));
		}
		else
		{
			filters.remove(PROPERTY_HOLDEM);
		}

		boolean allSelectedOmaha = true;
		for (int value : omahaCBoxs.keySet())
		{
			allSelectedOmaha &= omahaCBoxs.get(value).isSelected();
		}

		// Same format for Omaha, with the selected rank ids as the values.
		if (!allSelectedOmaha)
		{
			StringBuffer cards = new StringBuffer();
			for (int value : omahaCBoxs.keySet())
			{
				if (omahaCBoxs.get(value).isSelected())
				{
					cards.append(value + ",");
				}
			}
			cards.append("\n");
			filters.setProperty(PROPERTY_OMAHA, cards.toString().replace(",\n", ""));
		}
		else
		{
			filters.remove(PROPERTY_OMAHA);
		}
	}
}
