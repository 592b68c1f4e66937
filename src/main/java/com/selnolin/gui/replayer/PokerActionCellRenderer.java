/*
 * Renders each row of the replayer action log as a Swing component, built fresh on every call. It
 * climbs from the JTable to the enclosing PagingTable to find which logical column is drawn, then
 * chooses by column name and row kind. Hand header rows get card icons or a description with a
 * coloured net result, street rows get hero or board cards, show rows get the shown cards, and
 * other actions get localized text with an amount. The hand passed to setHand supplies the
 * fallback big blind, session type, currency and hero. Each component it returns paints opaque on
 * a background that is brighter for street rows.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class PokerActionCellRenderer implements TableCellRenderer, StatisticVariables {

	/**
	 * Text colours for the net result of a header row: the first for a positive net, the next for
	 * a negative one; a net of zero stays white.
	 */
	private static final Color NET_WON_COLOR = new Color(88, 130, 250);
	private static final Color NET_LOST_COLOR = new Color(250, 88, 88);
	
	/**
	 * Hand shown in the log. ReplayerLogsPanel sets it on each reload, before the rows are drawn.
	 * While it is null, getAmountText returns empty text.
	 */
	private PokerHand hand;

	/**
	 * @return the hand
	 */
	public PokerHand getHand() {
		return hand;
	}

	/**
	 * Returns the amount suffix, which starts with a space. It returns empty text when no hand is
	 * set or the amount is zero or negative, so such actions show only their name.
	 */
	private String getAmountText(PokerAction action) {
		if (hand == null || action.getAmount() <= 0) {
			return "";
		} else {
			// A raise whose step is known shows the step's amount on the table for this action
			// rather than the action's raw amount. Every other action uses getAmount.
			float amount = action.getEventType() == HandEventType.RAISE && action.getStep() != null ? action.getStep().getAmountOnTable(action) : action.getAmount();
			// In BB mode the amount is divided by the big blind of the action's own hand. For example, 150 with a
			// big blind of 100 gives 1.5 BB.
			if (WebReplayer.isBbMode())
				return " " + SelnolinUtils.getDecimal1Float(amount / (action.getStep() != null && action.getStep().getHand() != null ? action.getStep().getHand().getBigBlindOfHand() : hand.getBigBlindOfHand())) + " " + "BB";
			else
				// session type 2: the amount is shown with the currency logo
				return " " + SelnolinUtils.getDecimalFloat(amount) + (hand.getSessionType() == 2 ? " " + I18NManager.getMessage("currency.logo." + hand.getCurrency()) : "");
		}
	}

	/**
	 * @param hand the hand to set
	 */
	public void setHand(PokerHand hand) {
		this.hand = hand;
	}

	@Override
	public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The table must sit inside a PagingTable, because the loop has no other exit. The column
		// definitions come from that PagingTable.
		Container parent = table.getParent();
		while (!(parent instanceof PagingTable)) {
			parent = parent.getParent();
		}
		PagingTable<PokerAction> pagingTable = (PagingTable)parent;
		// Turns the view index into the model index, so the name lookup below still matches when
		// columns are moved or hidden.
		column = ((JXTable)table).getColumnExt(column).getModelIndex();
		final PokerAction action = (PokerAction)value;
		// The colours are overridden instead of set, so isSelected and hasFocus never change the
		// look. Only whether the row is a street (STEP) row matters.
		JLabel editor = new JLabel() {
		    @Override
			public boolean isOpaque() {
		        return true;
		    }
		    @Override
			public Color getBackground() {
		        if (action.getEventType() == HandEventType.STEP) {
		            return ColorVariables.notSelectedLineColor.brighter();
		        } else {
		            return ColorVariables.notSelectedLineColor;
		        }
		    }
		    @Override
			public Color getForeground() {
		    	return Color.WHITE;
		    }
		};
		// Street rows use bold 11-point text and all other rows use 13-point.
		if (action.getEventType() == HandEventType.STEP) {
		    editor.setFont(editor.getFont().deriveFont(11f));
		    editor.setFont(editor.getFont().deriveFont(Font.BOLD));
		} else {
		    editor.setFont(editor.getFont().deriveFont(13f));
		}
		if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals("replayer.logs.columns.name")) {
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// A header row in the name column is returned as a panel of the header's cards, laid
			// out left to right with 2-pixel gaps, instead of as the label.
			if (action instanceof HandHeaderAction) {
				JPanel panel = newRowPanel(action, new FlowLayout(FlowLayout.LEFT, 2, 0));
				for (PokerCard card : ((HandHeaderAction)action).getCards()) {
					JLabel lcard = new JLabel();
					lcard.setIcon(getScaledIcon(card.getNum()));
					panel.add(lcard);
				}
				final JPanel globalPanel = newRowPanel(action, new BorderLayout(0, 0));
				globalPanel.add(GuiUtils.createCenteredPanel(panel), BorderLayout.WEST);
				globalPanel.setBorder(new EmptyBorder(0, 4, 0, 0));
				return globalPanel;
			} else if (action.getEventType() == HandEventType.STEP) {
				// The street label is looked up in messages by the step's id.
				editor.setText(I18NManager.getMessage("replayer.step." + action.getStep().getId()));
			} else if (action.getPlayer() != null) {
				// If the parameter to show pseudos is on, the real pseudo is shown. Otherwise the
				// hero, found by comparing pseudos with the hand's hero, gets the hero label, and
				// everyone else gets "player" plus the seat number. This path needs a hand with a
				// hero.
				if (SelnolinApplication.getParametersService().isReplayerShowPseudos()) {
					editor.setText(action.getPlayer().getPseudo());
				} else if (action.getPlayer().getPseudo().equals(getHand().getHero().getPseudo())) {
					editor.setText(I18NManager.getMessage("huds.default.hero"));
				} else {
					editor.setText(I18NManager.getMessage("hands.columns.player") + " " + action.getPlayer().getSeat());
				}
			}
		} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals("replayer.logs.columns.description")) {
			// Description column.
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			if (action instanceof HandHeaderAction) {
				HandHeaderAction header = (HandHeaderAction)action;
				editor.setText(header.getDescription());
				JPanel globalPanel = newRowPanel(action, new BorderLayout(0, 0));
				globalPanel.add(editor, BorderLayout.CENTER);
				// The net is optional. A trailing ".0" is dropped before the space, so 2.0 gives
				// "+2 bb", 2.5 gives "+2.5 bb", and 0.0 gives "0 bb" in white.
				if (header.getNetBb() != null) {
				    float net = header.getNetBb();
				    JLabel netLabel = new JLabel(((net > 0 ? "+" : "") + net + " bb").replace(".0 ", " "));
    				netLabel.setFont(editor.getFont());
    				netLabel.setForeground(net > 0 ? NET_WON_COLOR : net < 0 ? NET_LOST_COLOR : Color.WHITE);
    				globalPanel.add(netLabel, BorderLayout.EAST);
				}
				// The right padding keeps the net label off the cell edge.
				globalPanel.setBorder(new EmptyBorder(0, 0, 0, 6));
				return globalPanel;
			} else if (action.getEventType() == HandEventType.STEP) {
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0)) {
				    @Override
					public boolean isOpaque() {
				        return true;
				    }
				    @Override
					public Color getBackground() {
				        if (action.getEventType() == HandEventType.STEP) {
				            return ColorVariables.notSelectedLineColor.brighter();
				        } else {
				            return ColorVariables.notSelectedLineColor;
				        }
				    }
				};
				List<PokerCard> cards = new ArrayList<PokerCard>();
				// The step's own hand wins over the renderer's hand, as in getAmountText.
				PokerHand rowHand = action.getStep().getHand() != null ? action.getStep().getHand() : hand;
				List<PokerCard> board = rowHand.getCards();
				// Preflop shows the hero's hole cards, or nothing if there is no hero. Flop, turn
				// and river show the first 3, 4 or 5 board cards, capped by the board size, so a
				// turn row with only 3 board cards shows those 3. Any other step shows nothing.
				switch (action.getStep().getStep()) {
					case PREFLOP:
						cards = rowHand.getHero() != null ? rowHand.getHero().getCards() : cards;
						break;
					case FLOP:
						cards = board.subList(0, Math.min(3, board.size()));
						break;
					case TURN:
						cards = board.subList(0, Math.min(4, board.size()));
						break;
					case RIVER:
						cards = board.subList(0, Math.min(5, board.size()));
						break;
				}
				for (PokerCard card : cards) {
					JLabel lcard = new JLabel();
					lcard.setIcon(getScaledIcon(card.getNum()));
					panel.add(lcard);
				}
				JPanel globalPanel = new JPanel(new BorderLayout(0, 0)) {
				    @Override
					public boolean isOpaque() {
				        return true;
				    }
				    @Override
					public Color getBackground() {
				        if (action.getEventType() == HandEventType.STEP) {
				            return ColorVariables.notSelectedLineColor.brighter();
				        } else {
				            return ColorVariables.notSelectedLineColor;
				        }
				    }
				};
				globalPanel.add(GuiUtils.createCenteredPanel(panel), BorderLayout.WEST);
				globalPanel.setBorder(new EmptyBorder(0, 4, 0, 0));
				return globalPanel;
			} else if (action.getEventType() == HandEventType.SHOW) {
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0)) {
				    @Override
					public boolean isOpaque() {
				        return true;
				    }
				    @Override
					public Color getBackground() {
				        if (action.getEventType() == HandEventType.STEP) {
				            return ColorVariables.notSelectedLineColor.brighter();
				        } else {
				            return ColorVariables.notSelectedLineColor;
				        }
				    }
				};
				// The shown player's cards follow the label. This branch needs the action to have
				// a player.
				panel.add(editor);
				for (PokerCard card : action.getPlayer().getCards()) {
					JLabel lcard = new JLabel();
					lcard.setIcon(getScaledIcon(card.getNum()));
					panel.add(lcard);
				}
				JPanel globalPanel = new JPanel(new BorderLayout(0, 0)) {
				    @Override
					public boolean isOpaque() {
				        return true;
				    }
				    @Override
					public Color getBackground() {
				        if (action.getEventType() == HandEventType.STEP) {
				            return ColorVariables.notSelectedLineColor.brighter();
				        } else {
				            return ColorVariables.notSelectedLineColor;
				        }
				    }
				};
				globalPanel.add(GuiUtils.createCenteredPanel(panel), BorderLayout.WEST);
				return globalPanel;
			} else {
				// Other rows get the localized name keyed by the event type, followed by the
				// amount suffix.
				editor.setText(I18NManager.getMessage("replayer.actions." + action.getEventType()) + getAmountText(action));
				// The tooltip holds the statistic's short label, its name and, on a second line,
				// its description, wrapped in HTML so the line break is drawn.
				if (action.getStatistic() != null) {
					editor.setToolTipText("<html>" + I18NManager.getMessage("statistics." + action.getStatistic()) + " : " + I18NManager.getMessage("statistics.name." + action.getStatistic()) + "<br>" + I18NManager.getMessage("statistics.description." + action.getStatistic()) + "</html>");
				}
			}
		}
		// The label is returned for name-column rows and for description rows that no branch
		// turned into a panel. A column with any other name gets a styled label with no text.
		return editor;
	}

	/**
	 * Builds a panel with the same opaque background rule as the label, so header panels match the
	 * rest of their row.
	 */
	private JPanel newRowPanel(final PokerAction action, LayoutManager layout) {
		return new JPanel(layout) {
		    @Override
			public boolean isOpaque() {
		        return true;
		    }
		    @Override
			public Color getBackground() {
		        if (action.getEventType() == HandEventType.STEP) {
		            return ColorVariables.notSelectedLineColor.brighter();
		        } else {
		            return ColorVariables.notSelectedLineColor;
		        }
		    }
		};
	}
	
	/**
	 * Loads the medium card image for the card number, scaled to 16×22 so it fits a 30-pixel row.
	 */
	private ImageIcon getScaledIcon(int num) {
		return GuiUtils.getScaledIcon("/images/cards/medium/" + num + ".png", 16, 22);
	}

}
