/*
 * Shows a filter panel with a button that opens a dialog to pick one poker statistic, plus up to
 * six amount sub-filters, and stores the choice in a Properties map. The chosen statistic is held
 * in selectedStatistic, which drives the toggle icon, the button's colour and text, and the title
 * label. It also picks which sub-filter is visible and which one is loaded or saved. setStatId is
 * the single path that changes the statistic and resets the sub-filters, and loadProperties relies
 * on it running before the matching sub-filter reads its own keys.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterStatisticPanel extends XFilterPanel implements StatisticVariables {

	/**
	 * Key under which the selected statistic is written to and read from the Properties map; it is
	 * given by the caller, so several panels can share one map under different keys.
	 */
	private final String PROPERTY;
	
	/**
	 * Starts as Statistic.unknown, meaning no filter is set; the icon, colour, text and visibility
	 * logic below all branch on comparing this with unknown.
	 */
	private Statistic selectedStatistic = Statistic.unknown;
	
	// Amounts
	protected final JPanel amountsPanel = new JPanel(new VerticalLayout());
	/**
	 * Each amount sub-filter overrides getAllColor to return handButtonsColor brightened twice, so
	 * all six share one lighter shade.
	 */
	protected XFilterAmountsPanel amountsPreflopFilter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts.preflop.1", false) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	protected XFilterAmountsPanel amountsPreflop2Filter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts.preflop.2", false) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	protected XFilterAmountsPanel amountsPostflopFilter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts.postflop", false) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	// Opponent
	// Amounts
	protected XFilterAmountsPanel amountsOpponentsPreflopFilter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts_opp.preflop.1", true) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	/**
	 * Opponent-side counterparts of the three amount filters; these are the ones built with the
	 * last constructor argument true, and they are driven by getOpponentAmountDetailType rather
	 * than getAmountDetailType.
	 */
	protected XFilterAmountsPanel amountsOpponentsPreflop2Filter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts_opp.preflop.2", true) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	protected XFilterAmountsPanel amountsOpponentsPostflopFilter = new XFilterAmountsPanel(this, false, "filter.statistic.amounts_opp.postflop", true) {
		@Override
		protected Color getAllColor() {
			return handButtonsColor.brighter().brighter();
		}
	};
	
	
	/**
	 * Holds the title row; updateDescription places it in the centre of this panel.
	 */
	private final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
	
	/**
	 * Construction options kept only so the isAmounts, isGlobal and isInfosHud getters can report
	 * them; of the three, only amounts changes layout here.
	 */
	final boolean amounts;
	final boolean global;
	final boolean infosHud;
	
	/**
	 * Builds the title row and, when amounts is true, the stack of six sub-filters. No statistic
	 * is applied here; the panel stays at Statistic.unknown until setStatId, updateStatistic or
	 * loadProperties runs.
	 */
	public XFilterStatisticPanel(final String property, final boolean small, final boolean amounts, final boolean global, final boolean infosHud, final boolean delete) {
		super(I18NManager.getMessage("filter.statistic.title"), small);
		this.PROPERTY = property;
		
		setBorder(new EmptyBorder(0, 0, 0, 0));
				
		this.amounts = amounts;
		this.global = global;
		this.infosHud = infosHud;
				
		// Clicking the button opens the chooser dialog, seeded with the current statistic and the
		// delete flag, and centred on this panel's window.
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {					
				final XFilterStatisticDialog dialog = new XFilterStatisticDialog(XFilterStatisticPanel.this, selectedStatistic, delete);
				dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(XFilterStatisticPanel.this));
				dialog.setVisible(true);
				// The dialog's result is read after setVisible returns. Picking the same statistic
				// again, or Statistic.empty, leaves everything untouched, so sub-filter values are
				// not cleared needlessly.
				if (dialog.getTempStatistic() != selectedStatistic && dialog.getTempStatistic() != Statistic.empty) {
					setStatId(dialog.getTempStatistic(), dialog.getStatisticFromProfile(), false);
				}
			}
		});
		
		// Title on the left and the button filling the rest, with a 5-pixel gap; the 5-pixel side
		// padding is only applied in the non-small layout.
		final JPanel northPanel = new JPanel(new BorderLayout(5, 0));
		northPanel.add(getTitleLabel(), BorderLayout.WEST);
		northPanel.add(combo.getComponent(), BorderLayout.CENTER);
		if (!small)
			northPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		centerPanel.add(northPanel, BorderLayout.NORTH);
		
		// When amounts is false the sub-filters are never added to the layout. setStatId still
		// toggles their visibility and clears them, but nothing of theirs is shown.
		if (amounts) {
			amountsPanel.setOpaque(false);
			amountsPanel.add(amountsOpponentsPreflopFilter);
			amountsPanel.add(amountsOpponentsPreflop2Filter);
			amountsPanel.add(amountsOpponentsPostflopFilter);
			amountsPanel.add(amountsPreflopFilter);
			amountsPanel.add(amountsPreflop2Filter);
			amountsPanel.add(amountsPostflopFilter);
			
			// Opponent filters are added before the player's own, so they appear above them in the
			// vertical layout.
			add(GuiUtils.createCenteredPanel(amountsPanel), BorderLayout.SOUTH);
		}
	}
	
	/**
	 * Refreshes the icon, button colour, button text and title from selectedStatistic. INFOS
	 * statistics use the message key prefix "statistics.name." and the category "-1" title. All
	 * others use "statistics." and the "stat" title.
	 */
	@Override
	public void updateDescription() {
		if (selectedStatistic != Statistic.unknown)
			getMenuToggle().setIcon(filteredIcon);
		else
			getMenuToggle().setIcon(notFilteredSquareIcon);
		
		if (selectedStatistic == Statistic.unknown) {
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText("");
			titleLabel.setText(I18NManager.getMessage("statistics.category.stat"));
		} else {
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			if (selectedStatistic.getStatisticType() == StatisticType.INFOS) {
				titleLabel.setText(I18NManager.getMessage("statistics.category.-1"));
				combo.setText(I18NManager.getMessage("statistics.name." + selectedStatistic));
			} else {
				titleLabel.setText(I18NManager.getMessage("statistics.category.stat"));
				combo.setText(I18NManager.getMessage("statistics." + selectedStatistic));
			}
		}
		// Re-adding centerPanel on each call is harmless: Swing first removes a component from its
		// current parent, and BorderLayout holds one component per region.
		add(centerPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Runs the superclass change handling first, then resyncs the icon, since the filtered state
	 * here depends only on selectedStatistic.
	 */
	@Override
	public void valueChanged() {
		super.valueChanged();
		if (selectedStatistic != Statistic.unknown)
			getMenuToggle().setIcon(filteredIcon);
		else
			getMenuToggle().setIcon(notFilteredSquareIcon);
	}
	
	/**
	 * Sets the statistic without touching sub-filter visibility or values, unlike setStatId. The
	 * label and text it sets are written again by updateDescription at the end, so that method's
	 * values are what remain.
	 */
	public void updateStatistic(Statistic statistic) {
		this.selectedStatistic = statistic;
		if (selectedStatistic == Statistic.unknown) {
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText("");
			titleLabel.setText(I18NManager.getMessage("statistics.category.-1"));
		} else {
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			if (selectedStatistic.getStatisticType() == StatisticType.INFOS) {
				titleLabel.setText(I18NManager.getMessage("statistics.category.-1"));
				combo.setText(I18NManager.getMessage("statistics.name." + selectedStatistic));
			} else {
				titleLabel.setText(I18NManager.getMessage("statistics.category.stat"));
				combo.setText(I18NManager.getMessage("statistics." + selectedStatistic));
			}
		}
		updateDescription();
	}
	
	/**
	 * Main way to change the statistic: it shows the sub-filters matching its amount detail types,
	 * then clears all six. Only the statistic argument is read in this method.
	 */
	public void setStatId(Statistic statistic, StatisticConfiguration fromProfile, boolean isNew) {
		
		// The superclass is notified before the state changes.
		super.valueChanged();
		
		System.err.println("setStatId " + statistic.name());
		
		selectedStatistic = statistic;
		// With no statistic, all six sub-filters are hidden whatever the detail types would say.
		if (selectedStatistic == Statistic.unknown) {
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText("");
			amountsPreflopFilter.setVisible(false);
			amountsPreflop2Filter.setVisible(false);
			amountsPostflopFilter.setVisible(false);
			amountsOpponentsPreflopFilter.setVisible(false);
			amountsOpponentsPreflop2Filter.setVisible(false);
			amountsOpponentsPostflopFilter.setVisible(false);
		} else {
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			// This text is provisional; updateDescription at the end rewrites it with the
			// INFOS-aware key.
			combo.setText(I18NManager.getMessage("statistics." + selectedStatistic));
			
			// At most one own-amount filter shows. For example, STATS_BY_AMOUNT_TURN_2 falls into
			// the flop/turn/river group and shows only the postflop filter, PREFLOP_3 shows only
			// the second preflop one, and any other type hides all three.
			StatisticDetailType typeAmount = statistic.getAmountDetailType();
			switch (typeAmount) {
			case STATS_BY_AMOUNT_PREFLOP_1:			amountsPreflopFilter.setVisible(true);
													amountsPreflop2Filter.setVisible(false);
													amountsPostflopFilter.setVisible(false); 
													break;

			case STATS_BY_AMOUNT_PREFLOP_2:
			case STATS_BY_AMOUNT_PREFLOP_3:			amountsPreflopFilter.setVisible(false);
													amountsPreflop2Filter.setVisible(true);
													amountsPostflopFilter.setVisible(false); 
													break;
													
			case STATS_BY_AMOUNT_FLOP_1:
			case STATS_BY_AMOUNT_FLOP_2:
			case STATS_BY_AMOUNT_FLOP_3:
			case STATS_BY_AMOUNT_TURN_1:
			case STATS_BY_AMOUNT_TURN_2:
			case STATS_BY_AMOUNT_TURN_3:
			case STATS_BY_AMOUNT_RIVER_1:
			case STATS_BY_AMOUNT_RIVER_2:
			case STATS_BY_AMOUNT_RIVER_3:			amountsPreflopFilter.setVisible(false);
													amountsPreflop2Filter.setVisible(false);
													amountsPostflopFilter.setVisible(true);
													break;

			default:								amountsPreflopFilter.setVisible(false);
													amountsPreflop2Filter.setVisible(false);
													amountsPostflopFilter.setVisible(false);
													break;
			}
			
			// The same mapping applied to the opponent detail type, controlling the three opponent
			// filters independently of the own-amount ones.
			StatisticDetailType typeAmountOpponents = statistic.getOpponentAmountDetailType();
			switch (typeAmountOpponents) {
				case STATS_BY_OPPONENT_AMOUNT_PREFLOP_1:		amountsOpponentsPreflopFilter.setVisible(true);
																amountsOpponentsPreflop2Filter.setVisible(false);
																amountsOpponentsPostflopFilter.setVisible(false);
																break;
				case STATS_BY_OPPONENT_AMOUNT_PREFLOP_2:
				case STATS_BY_OPPONENT_AMOUNT_PREFLOP_3:		amountsOpponentsPreflopFilter.setVisible(false);
																amountsOpponentsPreflop2Filter.setVisible(true);
																amountsOpponentsPostflopFilter.setVisible(false);
																break;

				case STATS_BY_OPPONENT_AMOUNT_FLOP_1:
				case STATS_BY_OPPONENT_AMOUNT_FLOP_2:
				case STATS_BY_OPPONENT_AMOUNT_FLOP_3:
				case STATS_BY_OPPONENT_AMOUNT_TURN_1:
				case STATS_BY_OPPONENT_AMOUNT_TURN_2:
				case STATS_BY_OPPONENT_AMOUNT_TURN_3:
				case STATS_BY_OPPONENT_AMOUNT_RIVER_1:
				case STATS_BY_OPPONENT_AMOUNT_RIVER_2:
				case STATS_BY_OPPONENT_AMOUNT_RIVER_3:			amountsOpponentsPreflopFilter.setVisible(false);
																amountsOpponentsPreflop2Filter.setVisible(false);
																amountsOpponentsPostflopFilter.setVisible(true);
																break;

				default:										amountsOpponentsPreflopFilter.setVisible(false);
																amountsOpponentsPreflop2Filter.setVisible(false);
																amountsOpponentsPostflopFilter.setVisible(false);
																break;
				}
			
		}
		
		// Loading an empty Properties resets every sub-filter, including hidden ones, so no
		// amounts linger from a previous statistic.
		amountsPreflopFilter.loadProperties(new Properties());
		amountsPreflop2Filter.loadProperties(new Properties());
		amountsPostflopFilter.loadProperties(new Properties());
		amountsOpponentsPreflopFilter.loadProperties(new Properties());
		amountsOpponentsPreflop2Filter.loadProperties(new Properties());
		amountsOpponentsPostflopFilter.loadProperties(new Properties());
		
		updateDescription();
	}
	
	/**
	 * Restores the statistic first through setStatId, which clears all sub-filters, and only then
	 * lets the matching sub-filter read props. Reversing the order would wipe the values just
	 * loaded.
	 */
	@Override
	public void loadProperties(Properties props) {
		
		// A missing key means no filter. A present value must parse as an int, or Integer.parseInt
		// throws NumberFormatException.
		if (props.containsKey(PROPERTY))
			setStatId(Statistic.get(Integer.parseInt(props.getProperty(PROPERTY))), null, false);
		else
			setStatId(Statistic.unknown, null, false);
		
		// Only the sub-filter for the restored statistic's detail type reads props; the others
		// stay at the cleared state from setStatId.
		StatisticDetailType typeAmount = selectedStatistic.getAmountDetailType();
		switch (typeAmount) {
			case STATS_BY_AMOUNT_PREFLOP_1:			amountsPreflopFilter.loadProperties(props);
													break;

			case STATS_BY_AMOUNT_PREFLOP_2:
			case STATS_BY_AMOUNT_PREFLOP_3:			amountsPreflop2Filter.loadProperties(props);
													break;
													
			case STATS_BY_AMOUNT_FLOP_1:
			case STATS_BY_AMOUNT_FLOP_2:
			case STATS_BY_AMOUNT_FLOP_3:
			case STATS_BY_AMOUNT_TURN_1:
			case STATS_BY_AMOUNT_TURN_2:
			case STATS_BY_AMOUNT_TURN_3:
			case STATS_BY_AMOUNT_RIVER_1:
			case STATS_BY_AMOUNT_RIVER_2:
			case STATS_BY_AMOUNT_RIVER_3:			amountsPostflopFilter.loadProperties(props);
													break;
		default:
													break;
		}
		
		StatisticDetailType typeAmountOpponent = selectedStatistic.getOpponentAmountDetailType();
		switch (typeAmountOpponent) {
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_1:		amountsOpponentsPreflopFilter.loadProperties(props);
															break;
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_2:
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_3:		amountsOpponentsPreflop2Filter.loadProperties(props);
															break;

			case STATS_BY_OPPONENT_AMOUNT_FLOP_1:
			case STATS_BY_OPPONENT_AMOUNT_FLOP_2:
			case STATS_BY_OPPONENT_AMOUNT_FLOP_3:
			case STATS_BY_OPPONENT_AMOUNT_TURN_1:
			case STATS_BY_OPPONENT_AMOUNT_TURN_2:
			case STATS_BY_OPPONENT_AMOUNT_TURN_3:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_1:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_2:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_3:			amountsOpponentsPostflopFilter.loadProperties(props);
															break;
		default:
															break;
		}
		updateDescription();
	}
	
	/**
	 * Mirrors loadProperties: it writes the statistic key, then lets only the visible-type
	 * sub-filters write their own keys into the same map.
	 */
	@Override
	public void saveProperties(Properties props) {
		// Removing the key when unknown makes a later loadProperties fall back to
		// Statistic.unknown instead of reading a stale value.
		if (selectedStatistic != Statistic.unknown)
			props.setProperty(PROPERTY, "" + selectedStatistic);
		else
			props.remove(PROPERTY);
		
		// Hidden sub-filters are not saved, so their keys are left as they already were in props.
		StatisticDetailType typeAmount = selectedStatistic.getAmountDetailType();
		switch (typeAmount) {
			case STATS_BY_AMOUNT_PREFLOP_1:			amountsPreflopFilter.saveProperties(props);
													break;

			case STATS_BY_AMOUNT_PREFLOP_2:
			case STATS_BY_AMOUNT_PREFLOP_3:			amountsPreflop2Filter.saveProperties(props);
													break;
													
			case STATS_BY_AMOUNT_FLOP_1:
			case STATS_BY_AMOUNT_FLOP_2:
			case STATS_BY_AMOUNT_FLOP_3:
			case STATS_BY_AMOUNT_TURN_1:
			case STATS_BY_AMOUNT_TURN_2:
			case STATS_BY_AMOUNT_TURN_3:
			case STATS_BY_AMOUNT_RIVER_1:
			case STATS_BY_AMOUNT_RIVER_2:
			case STATS_BY_AMOUNT_RIVER_3:			amountsPostflopFilter.saveProperties(props);
													break;
											default:
													break;
		}
		
		StatisticDetailType typeAmountOpponent = selectedStatistic.getOpponentAmountDetailType();
		switch (typeAmountOpponent) {
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_1:		amountsOpponentsPreflopFilter.saveProperties(props);
															break;
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_2:
			case STATS_BY_OPPONENT_AMOUNT_PREFLOP_3:		amountsOpponentsPreflop2Filter.saveProperties(props);
															break;

			case STATS_BY_OPPONENT_AMOUNT_FLOP_1:
			case STATS_BY_OPPONENT_AMOUNT_FLOP_2:
			case STATS_BY_OPPONENT_AMOUNT_FLOP_3:
			case STATS_BY_OPPONENT_AMOUNT_TURN_1:
			case STATS_BY_OPPONENT_AMOUNT_TURN_2:
			case STATS_BY_OPPONENT_AMOUNT_TURN_3:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_1:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_2:
			case STATS_BY_OPPONENT_AMOUNT_RIVER_3:			amountsOpponentsPostflopFilter.saveProperties(props);
															break;
		default:
															break;
		}
	}
	
	public boolean isAmounts() {
		return amounts;
	}
	
	public boolean isGlobal() {
		return global;
	}
	
	public boolean isInfosHud() {
		return infosHud;
	}
	
	/**
	 * Returns 0 here; being protected, it can be overridden to supply another profile id.
	 */
	protected int getProfileId() {
		return 0;
	}
}
