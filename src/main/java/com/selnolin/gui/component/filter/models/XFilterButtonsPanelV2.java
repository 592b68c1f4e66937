/*
 * Builds a drop-down filter of checkboxes grouped into labelled families: hours, seat counts,
 * positions, player counts, finishing places, invested amounts or hand results, chosen by the
 * filter type given to the constructor. init fills the family and value tables first, then the
 * constructor lays the families out in a grid, each with a toggle button, an "only this" icon and
 * one checkbox per value. Every click ends in valueChanged, which refreshes the combo text and
 * colour through updateDescription. The selection is saved as comma-joined values in Properties,
 * or as excluded positions or results in a StatisticConfiguration.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterButtonsPanelV2 extends XFilterPanel implements StatisticVariables {

    /**
     * Family keys for the position groups; they also end the family message key, so BLINDS is
     * looked up as keyFilter + ".btn.family.-4".
     */
    private static int EARLY = -1;
    private static int MIDDLE = -2;
    private static int LATE = -3;
    private static int BLINDS = -4;

    /**
     * Family keys shared by the player-count, finishing-place and invest filters, used as
     * valuesBTN keys and in message keys; the invest filter adds a fourth family under the literal
     * key -4.
     */
    private static final int PLAYERS_SNG = -1;
    private static final int PLAYERS_MTT = -2;
    private static final int PLAYERS_UNKNOWN_FAMILY = -3;

	/**
	 * Prefix of the message keys for the title, family buttons and checkbox texts;
	 * updateDescription also compares it to pick the position-style summary.
	 */
	protected String keyFilter;
    /**
     * Maps each family key to its values in display order; the constructor creates one checkbox
     * per entry, in this order.
     */
    protected Hashtable<Integer, Integer[]> valuesBTN = new Hashtable<Integer, Integer[]>();
    /**
     * All values flattened in checkbox creation order, so listValues[i] is the value of
     * filterCheckBoxes.get(i); the Properties and result methods depend on that pairing.
     */
    protected int[] listValues;
    /**
     * Order in which family blocks are laid out, left to right then top to bottom.
     */
    protected int[] valuesFamilyBTN;
    /**
     * Every value checkbox of every family, in creation order; the selection rules and the summary
     * work over this whole list.
     */
    protected List<JHandCheckBox> filterCheckBoxes;

    /**
     * Holds the select-all button on top and the family grid below; comboShowing puts it into the
     * combo popup.
     */
    private final JPanel globalPanel = new JPanel(new BorderLayout(0,0));

    final  int maxPerColumn = 3;

    protected String PROPERTIE_TYPE;
    protected String PROPERTIE_MIN;
    protected String PROPERTIE_MAX;
    /**
     * Key under which saveProperties and loadProperties store the selection in Properties.
     */
    protected String PROPERTIE_PREDEFINED;

    /**
     * init runs first because the layout below reads valuesFamilyBTN and valuesBTN, which only
     * init fills.
     */
    public XFilterButtonsPanelV2(int filterType) {
        super("", null, false);
        init(filterType);

        filterCheckBoxes = new ArrayList<JHandCheckBox>();

        globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));

        // The select-all button checks every box, then notifies once rather than once per box.
        JHandButton allMenuItem = new JHandButton(selectAllMessage);
        allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
        allMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (JHandCheckBox c : filterCheckBoxes) {
                    c.setSelected(true);
                }
                valueChanged();
            }
        });
        globalPanel.add(allMenuItem, BorderLayout.NORTH);

        JPanel currentLine = null;
        int currentComp = 0;
        int nbOfLine = 0;
        // roughly square grid of family blocks
        int sqrt = (int) Math.sqrt(valuesFamilyBTN.length);
        int nbColumns = (int) Math.sqrt(valuesFamilyBTN.length);
        // Worked sizes: 4 families give sqrt 2 and 2 columns, a 2x2 grid; 3 families give sqrt 1,
        // so one column is added and the rows hold 2 blocks, then 1.
        if (valuesFamilyBTN.length % sqrt != 0 || sqrt == 1) {
            nbColumns++;
        }
        JPanel blocksPanel = new JPanel(new VerticalLayout(0));
        globalPanel.add(blocksPanel, BorderLayout.CENTER);
        for (int family : valuesFamilyBTN) {
            // A new row panel starts whenever currentComp reaches a multiple of nbColumns;
            // nbOfLine counts the cells of the current row for the padding step after the loop.
            if ((currentComp % nbColumns) == 0) {
                currentLine = new JPanel(new GridLayout(1, nbColumns, 0, 0));
                blocksPanel.add(currentLine);
                nbOfLine = 0;
            }
            currentComp++;
            nbOfLine++;
            JPanel panel = new JPanel(new BorderLayout(0, 0));
            currentLine.add(panel);

            final List<JHandCheckBox> currentFiltersButtons = new ArrayList<JHandCheckBox>();

            // values and checkboxes are local to this family and captured by the listeners below,
            // so a family's buttons act only on that family's boxes.
            Integer[] values = valuesBTN.get(family);

            final List<JHandCheckBox> checkboxes = new ArrayList<JHandCheckBox>();

			String textFamily;
			// Filter types 10 to 14 take the family text from the postflop tab messages; every
			// other type uses keyFilter + ".btn.family." + family.
			if ((filterType >= 10) && (filterType <= 14)) {
				textFamily = I18NManager.getMessage("statistics.tabs.postflop." + family);
			} else {
				textFamily = I18NManager.getMessage(keyFilter + ".btn.family." + family);
			}
            JHandButton familyButton = new JHandButton(textFamily);
            familyButton.setPreferredSize(elementsDimension);
            familyButton.setHorizontalAlignment(SwingConstants.RIGHT);
            familyButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			familyButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
					// The family button toggles its block: if every box in it is checked it clears
					// them all unless that leaves no box checked, otherwise it checks them all.
					boolean allSelected = true;
					for (JHandCheckBox otherButton : checkboxes) {
						allSelected &= otherButton.isSelected();
					}
					if (allSelected) {
						for (JHandCheckBox c : checkboxes) {
							c.setSelected(false);
						}
						// Checked across filterCheckBoxes, not just this block, so clearing a
						// block stands while another family still has a box checked.
						boolean noOneSelected = true;
						for (JHandCheckBox otherButton : filterCheckBoxes) {
							noOneSelected &= !otherButton.isSelected();
						}
						if (noOneSelected) {
							for (JHandCheckBox c : checkboxes) {
								c.setSelected(true);
							}
						}
					} else {
						for (JHandCheckBox c : checkboxes) {
							c.setSelected(true);
						}
					}
					valueChanged();
                }
            });

            // Clicking this icon unchecks every box in the panel and checks only this family's
            // boxes.
            JLabel singleLabel = new JLabel();
            singleLabel.setCursor(handCursor);
            singleLabel.setIcon(singleSelectionIcon);
            singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
            singleLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    for (JHandCheckBox c : filterCheckBoxes) {
                        c.setSelected(false);
                    }
                    for (JHandCheckBox c : checkboxes) {
                        c.setSelected(true);
                    }
                    valueChanged();
                }
            });

            JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
            valuePanel.add(familyButton, BorderLayout.WEST);
            valuePanel.add(singleLabel, BorderLayout.EAST);

            panel.add(valuePanel, BorderLayout.NORTH);

            JPanel checkboxesPanel = new JPanel(new VerticalLayout(0));
            panel.add(checkboxesPanel, BorderLayout.CENTER);

            // One checkbox per value, created checked; its index in filterCheckBoxes must match
            // the value's position in listValues.
            for (int value : values) {
            	final JHandCheckBox checkbox;
            	
            	String textFilter;
				// Filter types 8 to 14 take the checkbox text from "statistics." + value; the
				// others from keyFilter + ".btn." + value.
				if ((filterType >= 8) && (filterType <= 14)) {
					textFilter = I18NManager.getMessage("statistics." + value);
				} else {
					textFilter = I18NManager.getMessage(keyFilter + ".btn." + value);
				}
				checkbox = new JHandCheckBox(textFilter, true);

				// Width matches the family button; height is fixed at 18 pixels.
				checkbox.setPreferredSize(new Dimension(elementsDimension.width, 18));
				filterCheckBoxes.add(checkbox);
				currentFiltersButtons.add(checkbox);

				// Per-value icon: clears the whole panel and leaves only this checkbox checked.
				JLabel singleLabel1 = new JLabel();
				singleLabel1.setCursor(handCursor);
				singleLabel1.setIcon(singleSelectionIcon);
				singleLabel1.setBorder(new EmptyBorder(0, 0, 0, 10));
				singleLabel1.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						for (JHandCheckBox c : filterCheckBoxes) {
							c.setSelected(false);
						}
						checkbox.setSelected(true);
						valueChanged();
					}
				});

				JPanel valuePanel1 = new JPanel(new BorderLayout(2, 0));
				valuePanel1.add(checkbox, BorderLayout.WEST);
				valuePanel1.add(singleLabel1, BorderLayout.EAST);
				checkboxesPanel.add(valuePanel1);

				// The listener runs after Swing has already toggled the box, so if this click
				// unchecked the last checked box in the panel it is checked again; a click cannot
				// leave the panel with nothing selected.
				checkbox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        boolean noOneSelected = true;
                        for (JHandCheckBox otherButton : filterCheckBoxes) {
                            noOneSelected &= !otherButton.isSelected();
                        }
                        if (noOneSelected) {
                            checkbox.setSelected(true);
                        }
                        valueChanged();
                    }
                });
				checkboxes.add(checkbox);
			}
		}
        // pad the last row with empty cells
        if (nbOfLine != (valuesFamilyBTN.length >= nbColumns ? nbColumns : valuesFamilyBTN.length)) {
            // Example with 3 families in 2 columns: the last row holds 1 block where a full row
            // holds 2, so one empty JLabel is added; a one-row GridLayout would otherwise give the
            // lone block the whole row width.
            int nbRemaining = nbColumns - nbOfLine;
            if (nbRemaining > 0) {
                for (int k = 0; k < nbRemaining; k++) {
                    currentLine.add(new JLabel());
                }
            }
        }
    }

    @Override
    public void comboShowing() {
	    // Adds the panel to the combo's popup menu when the combo is about to show.
	    combo.getPopupMenu().add(globalPanel);
    }

    /**
     * Fills the family tables, the value list, the message-key prefix and the property key for the
     * given filter type, then sets the title. Each branch keeps listValues equal to the valuesBTN
     * arrays concatenated in valuesFamilyBTN order, because checkboxes are matched to listValues
     * by index.
     */
    public void init(int filterType) {
        // Hours are grouped in four blocks of six starting at 6, so the block from midnight is
        // shown last, and listValues follows that same order.
        if (filterType == 30) {
            keyFilter = "filter.hour";
            valuesBTN.put(1, new Integer[]{6, 7, 8, 9, 10, 11});
            valuesBTN.put(2, new Integer[]{12, 13, 14, 15, 16, 17});
            valuesBTN.put(3, new Integer[]{18, 19, 20, 21, 22, 23});
            valuesBTN.put(4, new Integer[]{0, 1, 2, 3, 4, 5});
            valuesFamilyBTN = new int[]{1, 2, 3, 4};
            listValues = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 0, 1, 2, 3, 4, 5};
            PROPERTIE_PREDEFINED = "schedules";
        }
        else if (filterType == 26) {
            keyFilter = "filter.navigation.entries";
            valuesBTN.put(PLAYERS_SNG, new Integer[]{1, 2, 3, 4, 5, 6, 7});
            valuesBTN.put(PLAYERS_MTT, new Integer[]{8, 9, 10, 11, 12});
            valuesBTN.put(PLAYERS_UNKNOWN_FAMILY, new Integer[]{13});
            valuesFamilyBTN = new int[]{PLAYERS_SNG, PLAYERS_MTT, PLAYERS_UNKNOWN_FAMILY};
            listValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
            PROPERTIE_PREDEFINED = "node_players";
        }
        else if (filterType == 25) {
            keyFilter = "filter.navigation.place";
            valuesBTN.put(PLAYERS_SNG, new Integer[]{1, 2, 3, 4, 5, 6});
            valuesBTN.put(PLAYERS_MTT, new Integer[]{7, 8, 9, 10, 11});
            valuesBTN.put(PLAYERS_UNKNOWN_FAMILY, new Integer[]{12});
            valuesFamilyBTN = new int[]{PLAYERS_SNG, PLAYERS_MTT, PLAYERS_UNKNOWN_FAMILY};
            listValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
            PROPERTIE_PREDEFINED = "node_finish";
        }
        else if (filterType == 21) {
            keyFilter = "filter.navigation.seats";
            // Seat counts are grouped by game format id: 2 seats, 3 to 6, and 7 to 10.
            valuesBTN.put(PokerVariables.GameFormat.HEADS_UP.getId(), new Integer[]{2});
            valuesBTN.put(PokerVariables.GameFormat.SHORT_HANDED.getId(), new Integer[]{3, 4, 5, 6});
            valuesBTN.put(PokerVariables.GameFormat.FULL_RING.getId(), new Integer[]{7, 8, 9, 10});
            valuesFamilyBTN = new int[]{PokerVariables.GameFormat.HEADS_UP.getId(), PokerVariables.GameFormat.SHORT_HANDED.getId(), PokerVariables.GameFormat.FULL_RING.getId()};
            listValues = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10};
            PROPERTIE_PREDEFINED = "nbseats";
        }
        else if (filterType == 1) {
            keyFilter = "filter.navigation.position";
            valuesBTN.put(BLINDS, new Integer[]{PokerVariables.Position.SMALL_BLIND.getId(), PokerVariables.Position.BIG_BLIND.getId()});
            valuesBTN.put(EARLY, new Integer[]{PokerVariables.Position.UTG.getId(), PokerVariables.Position.UTG_PLUS_1.getId(), PokerVariables.Position.UTG_PLUS_2.getId(), PokerVariables.Position.UTG_PLUS_3.getId()});
            valuesBTN.put(MIDDLE, new Integer[]{PokerVariables.Position.UTG_PLUS_4.getId(), PokerVariables.Position.HIJACK.getId()});
            valuesBTN.put(LATE, new Integer[]{PokerVariables.Position.CUTOFF.getId(), PokerVariables.Position.BUTTON.getId()});
            valuesFamilyBTN = new int[]{BLINDS, EARLY, MIDDLE, LATE};
            listValues = new int[]{PokerVariables.Position.SMALL_BLIND.getId(), PokerVariables.Position.BIG_BLIND.getId(), PokerVariables.Position.UTG.getId(), PokerVariables.Position.UTG_PLUS_1.getId(), PokerVariables.Position.UTG_PLUS_2.getId(), PokerVariables.Position.UTG_PLUS_3.getId(), PokerVariables.Position.UTG_PLUS_4.getId(), PokerVariables.Position.HIJACK.getId(), PokerVariables.Position.CUTOFF.getId(), PokerVariables.Position.BUTTON.getId()};
            PROPERTIE_PREDEFINED = "positions";
        }
        else if(filterType == 60) {
            keyFilter = "filter.navigation.position";
            valuesBTN.put(BLINDS, new Integer[]{PokerVariables.Position.SMALL_BLIND.getId(), PokerVariables.Position.BIG_BLIND.getId()});
            valuesBTN.put(EARLY, new Integer[]{PokerVariables.Position.UTG.getId(), PokerVariables.Position.UTG_PLUS_1.getId(), PokerVariables.Position.UTG_PLUS_2.getId(), PokerVariables.Position.UTG_PLUS_3.getId()});
            valuesBTN.put(MIDDLE, new Integer[]{PokerVariables.Position.UTG_PLUS_4.getId(), PokerVariables.Position.HIJACK.getId()});
            valuesBTN.put(LATE, new Integer[]{PokerVariables.Position.CUTOFF.getId(), PokerVariables.Position.BUTTON.getId()});
            valuesFamilyBTN = new int[]{BLINDS, EARLY, MIDDLE, LATE};
            listValues = new int[]{PokerVariables.Position.SMALL_BLIND.getId(), PokerVariables.Position.BIG_BLIND.getId(), PokerVariables.Position.UTG.getId(), PokerVariables.Position.UTG_PLUS_1.getId(), PokerVariables.Position.UTG_PLUS_2.getId(), PokerVariables.Position.UTG_PLUS_3.getId(), PokerVariables.Position.UTG_PLUS_4.getId(), PokerVariables.Position.HIJACK.getId(), PokerVariables.Position.CUTOFF.getId(), PokerVariables.Position.BUTTON.getId()};
            PROPERTIE_PREDEFINED = "vilain_positions";
        }
        else if(filterType == 5 || filterType == 61) {
            keyFilter = "filter.navigation.invest";
            valuesBTN.put(PLAYERS_SNG, new Integer[]{1, 2, 3, 4});
            valuesBTN.put(PLAYERS_MTT, new Integer[]{5, 6, 7});
            valuesBTN.put(PLAYERS_UNKNOWN_FAMILY, new Integer[]{8, 9, 10});
            valuesBTN.put(-4, new Integer[]{11,12, 13});
            valuesFamilyBTN = new int[]{PLAYERS_SNG, PLAYERS_MTT, PLAYERS_UNKNOWN_FAMILY, -4};
            listValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
            if ( filterType == 5)
                PROPERTIE_PREDEFINED = "invest_group";
            else
                PROPERTIE_PREDEFINED = "vilain_invest_group";
        }
		else if((filterType == 37) || (filterType == 65)) {
			keyFilter = "filter.navigation.result";
			valuesBTN.put(PokerVariables.Step.PREFLOP.getId(),
					new Integer[]{HandFinalResult.PREFLOP_FOLD.getId(),
												HandFinalResult.PREFLOP_COLLECT.getId(),
												HandFinalResult.PREFLOP_WIN_SHOWDOWN.getId(),
												HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId()});

			valuesBTN.put(PokerVariables.Step.FLOP.getId(),
					new Integer[]{HandFinalResult.FLOP_FOLD.getId(),
												HandFinalResult.FLOP_COLLECT.getId(),
												HandFinalResult.FLOP_WIN_SHOWDOWN.getId(),
												HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId()});

			valuesBTN.put(PokerVariables.Step.TURN.getId(),
					new Integer[]{HandFinalResult.TURN_FOLD.getId(),
												HandFinalResult.TURN_COLLECT.getId(),
												HandFinalResult.TURN_WIN_SHOWDOWN.getId(),
												HandFinalResult.TURN_LOOSE_SHOWDOWN.getId()});

			valuesBTN.put(PokerVariables.Step.RIVER.getId(),
					new Integer[]{HandFinalResult.RIVER_FOLD.getId(),
												HandFinalResult.RIVER_COLLECT.getId(),
												HandFinalResult.RIVER_WIN_SHOWDOWN.getId(),
												HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId()});

			valuesFamilyBTN = new int[]{PokerVariables.Step.PREFLOP.getId(), PokerVariables.Step.FLOP.getId(),
					PokerVariables.Step.TURN.getId(), PokerVariables.Step.RIVER.getId()};
			listValues = new int[]{HandFinalResult.PREFLOP_FOLD.getId(),
					HandFinalResult.PREFLOP_COLLECT.getId(),
					HandFinalResult.PREFLOP_WIN_SHOWDOWN.getId(),
					HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId(),
					HandFinalResult.FLOP_FOLD.getId(),
					HandFinalResult.FLOP_COLLECT.getId(),
					HandFinalResult.FLOP_WIN_SHOWDOWN.getId(),
					HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId(),
					HandFinalResult.TURN_FOLD.getId(),
					HandFinalResult.TURN_COLLECT.getId(),
					HandFinalResult.TURN_WIN_SHOWDOWN.getId(),
					HandFinalResult.TURN_LOOSE_SHOWDOWN.getId(),
					HandFinalResult.RIVER_FOLD.getId(),
					HandFinalResult.RIVER_COLLECT.getId(),
					HandFinalResult.RIVER_WIN_SHOWDOWN.getId(),
					HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId()};
			if ( filterType == 37)
                PROPERTIE_PREDEFINED = "result_group";
            else
                PROPERTIE_PREDEFINED = "vilain_result_group";
		}

        // The title uses keyFilter itself as the message key, e.g. "filter.hour" for type 30.
        setTitle(I18NManager.getMessage(keyFilter));
    }

    @Override
    public void valueChanged() {
        super.valueChanged();
        updateDescription();
    }

    @Override
    public void updateDescription() {
        boolean allSelected = true;
        int nbSelected = 0;
		JHandCheckBox selected = null;
		for (JHandCheckBox c : filterCheckBoxes) {
			allSelected &= c.isSelected();
			if (c.isSelected()) {
				selected = c;
				nbSelected++;
			}
		}

		if (!allSelected) {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			if (nbSelected == 1) {
				combo.setText(selected.getText());
            }
			else {
                // The checked texts are joined with a trailing comma, "\n" is appended and ",\n"
                // is removed, so "A,B," becomes "A,B".
                if (keyFilter.equals("filter.navigation.position")) {
                	String text = "";
                	for (JHandCheckBox c : filterCheckBoxes) {
                    	if (c.isSelected()) {
                    		text = text + c.getText()+",";
                    	}
					}
					text += "\n";
                	combo.setText(text.replace(",\n", ""));
				} else {
					combo.setText(customMessage);
				}
			}
		}
		else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", getAllColor());
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText(allMessage);
		}
    }

	/**
	 * Background used by updateDescription when every box is checked; subclasses can override it.
	 */
	protected Color getAllColor() {
		return handButtonsColor;
	}

	public String getPropertieFilterStart() {
        return "";
    }

    public String getPropertieFilterEnd() {
        return "";
    }

    @Override
    public void loadProperties(Properties props) {
        if (props.containsKey(PROPERTIE_PREDEFINED)) {
            String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");
            ArrayList<Integer> values = new ArrayList<Integer>();
            for (String split : splits) {
                values.add(Integer.parseInt(split));
            }
            for (JHandCheckBox button : filterCheckBoxes) {
                button.setSelected(false);
            }
            int numButton = 0;
            for (int value : listValues) {
                if (values.contains(value)) {
                    filterCheckBoxes.get(numButton).setSelected(true);
                }
                numButton++;
            }
		} else {
			for (JHandCheckBox button : filterCheckBoxes) {
                button.setSelected(true);
			}
		}
        updateDescription();
    }

    @Override
    public void saveProperties(Properties props) {
        boolean allSelected = true;
        for (JHandCheckBox button : filterCheckBoxes) {
            allSelected &= button.isSelected();
        }
        if (!allSelected) {
            StringBuffer filters = new StringBuffer();
            int currentButton = 0;
            for (JHandCheckBox button : filterCheckBoxes) {
                if (button.isSelected()) {
                    filters.append(listValues[currentButton] + ",");
                }
                currentButton++;
            }
            filters.append("\n");
            props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));
        } else {
            props.remove(PROPERTIE_PREDEFINED);
        }
    }

    /**
     * Starts from all checked and unchecks one box per excluded position, using the position id
     * minus 1 as the box index, so box i stands for the position whose id is i+1.
     */
    public void loadProperties(StatisticConfiguration config) {
        for (JHandCheckBox button : filterCheckBoxes) {
            button.setSelected(true);
        }
        List<PokerVariables.Position> esxcludedPositions = config.getExcludedPositions();
        for (PokerVariables.Position position : esxcludedPositions) {
            filterCheckBoxes.get(position.getId() - 1).setSelected(false);
        }
        updateDescription();
    }

    /**
     * Walks the boxes with a counter that starts at the small blind id and grows by one per box,
     * so box i maps to the position with id SMALL_BLIND.getId() + i; each unchecked box becomes an
     * excluded position.
     */
    public void saveProperties(StatisticConfiguration config) {
        List<PokerVariables.Position> excludedPositions = new ArrayList<PokerVariables.Position>();
        int position = PokerVariables.Position.SMALL_BLIND.getId();
        for (JHandCheckBox button : filterCheckBoxes) {
            if (!button.isSelected()) {
                excludedPositions.add(PokerVariables.Position.get(position));
            }
            position++;
        }
        config.setExcludedPositions(excludedPositions);
    }

    /**
     * Same as loadProperties(StatisticConfiguration), but reads getExcludedVsPositions.
     */
    public void loadVsProperties(StatisticConfiguration config) {
        for (JHandCheckBox button : filterCheckBoxes) {
            button.setSelected(true);
        }
        for (PokerVariables.Position position : config.getExcludedVsPositions()) {
            filterCheckBoxes.get(position.getId() - 1).setSelected(false);
        }
        updateDescription();
    }

    /**
     * Same as saveProperties(StatisticConfiguration), but writes the list through
     * setExcludedVsPositions.
     */
    public void saveVsProperties(StatisticConfiguration config) {
        List<PokerVariables.Position> excludedVsPositions = new ArrayList<PokerVariables.Position>();
        int position = PokerVariables.Position.SMALL_BLIND.getId();
        for (JHandCheckBox button : filterCheckBoxes) {
            if (!button.isSelected()) {
                excludedVsPositions.add(PokerVariables.Position.get(position));
            }
            position++;
        }
        config.setExcludedVsPositions(excludedVsPositions);
    }

    /**
     * Sets each box from listValues by index: a box is checked unless its value is among the
     * configuration's excluded results, and getExcludedResults is called once per box.
     */
    public void loadResultProperties(StatisticConfiguration config){
        for (int i = 0; i < filterCheckBoxes.size(); i++) {
            filterCheckBoxes.get(i).setSelected(!config.getExcludedResults().contains(listValues[i]));
        }
        updateDescription();
    }

    /**
     * Collects the listValues entries of unchecked boxes, in box order, as the excluded results.
     */
    public void saveResultProperties(StatisticConfiguration config) {
        List<Integer> excludedResults = new ArrayList<Integer>();
        for (int i = 0; i < filterCheckBoxes.size(); i++) {
            if(!filterCheckBoxes.get(i).isSelected()){
                excludedResults.add(listValues[i]);
            }
        }
        config.setExcludedResults(excludedResults);
    }
}
