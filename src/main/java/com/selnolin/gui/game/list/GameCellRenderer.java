/*
 * Renders each cell of the paged session table. Every call takes the SimplePokerGame row value,
 * looks up the column's name in the PagingTable's identifiers at the model index, and builds a new
 * Swing component for that column. Most columns fill one JLabel whose background follows the
 * selection. Some return their own JPanel or JLabel instead, holding two stacked rows, card images
 * or a category colour. The PagingTable must be set through setPagingTable before the first paint,
 * because both the compact-view flag and the column names are read from it.
 */
package com.selnolin.gui.game.list;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.statistic.PieChartInfos;
import com.selnolin.gui.statistic.view.HandsStatisticPieChart;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.SpaceKoMultipliers;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Cell renderer for a JXTable of SimplePokerGame rows. The icon constants and GameSpecialty used
 * below are not declared here and are reached through the FilterVariables interface. No component
 * is reused: every call builds its components from scratch.
 */
public class GameCellRenderer implements TableCellRenderer, FilterVariables {
	/**
	 * Static formatters are shared by every instance. DateFormat objects are not synchronized, so
	 * they depend on all rendering running on one thread, as Swing rendering on the event thread
	 * does. This one formats a long date with a short time in the default locale.
	 */
	public static DateFormat dfSchedule = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
	/**
	 * Full weekday name for the day-of-week column. The short form below starts the compact date
	 * cell.
	 */
	public static DateFormat dfDay = new SimpleDateFormat("EEEE");
	public static DateFormat dfDayShort = new SimpleDateFormat("EEE");
	/**
	 * Six pixels of padding on every side of the row-number label.
	 */
	private static final Border rowNumberBorder = new EmptyBorder(6, 6, 6, 6);
	/**
	 * Localized once, when the class loads. A language change made afterwards does not reach the
	 * hand-count suffix of the compact date cell.
	 */
	private static final String nbHandsStr = I18NManager.getMessage("sessions.columns.nbhands");

	/**
	 * Supplies the compact-view flag and the column identifiers. It must be set through
	 * setPagingTable before any cell renders, or the first line of getTableCellRendererComponent
	 * throws a NullPointerException.
	 */
	private PagingTable<SimplePokerGame> pagingTable;
	/**
	 * Fixed at construction. Only the starting-stack column reads it, and it selects chip
	 * formatting when the value is 1. Every other column reads the game's own session type
	 * instead.
	 */
	private final int sessionType;
	
	public GameCellRenderer(int sessionType) {
		this.sessionType = sessionType;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
		final boolean compact = getPagingTable().isCompactView();
		
		// JTable passes a view index, which changes when the user drags columns around. Converting
		// it to the model index keeps the later lookups into getColumnsIdentifiers pointing at the
		// right column definition, wherever that column is currently displayed.
		column = ((JXTable)table).getColumnExt(column).getModelIndex();
		
		// The default component for most columns. It overrides the getters instead of calling
		// setters, so opacity, white text and the selection-dependent background hold even if
		// something later calls setBackground. Even and odd rows get the same colour.
		JLabel editor = new JLabel() {
		    @Override
		    public boolean isOpaque() {
		    	return true;
		    }
		    
		    @Override
		    public Color getBackground() {
		    	if (isSelected) {
		    		return ColorVariables.selectedLineColor;
		    	} else {
		    		if (row%2 == 0) {
		    			return ColorVariables.notSelectedLineColor;
		    		}
		    		
		    		return ColorVariables.notSelectedLineColor;
		    	}
		    }
		    
		    @Override
		    public Color getForeground() {
				return Color.WHITE;
		    }
		};

		// The model must hold SimplePokerGame values; any other type fails here with a
		// ClassCastException.
		final SimplePokerGame game = (SimplePokerGame)value;
		
		// Games are initialized lazily on their first paint, before any getter below is read. Once
		// isInited reports true, the call is skipped.
		if (!game.isInited()) {
			game.init();
		}
		// The currency text comes from the message key "currency.logo." followed by the game's
		// currency value. It is appended to every money amount below.
		final String currency = I18NManager.getMessage("currency.logo." + game.getCurrency());
		
		// The row-number column returns its own label with a dark-blue background that ignores
		// selection. It shows the 1-based row, so row 0 displays 1.
		if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("row.number")) {
			JLabel label = new JLabel(((row+1) + "")) {
				@Override
				public boolean isOpaque() {
					return true;
				}

				@Override
				public Color getBackground() {
					return ColorVariables.darkBlueColor;
				}
				
				@Override
				public Color getForeground() {
					return Color.WHITE;
				}
			};
			label.setBorder(rowNumberBorder);
			return label;
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.problem")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			
			// A game with session type 2 never shows the warning, even when it has a data problem.
			// The same value 2 selects the blind-based formatting in the rake and name columns.
			if (game.getSessionType() != 2 && game.hasDataProblem()) {
				editor.setIcon(GENERAL_WARNING_ICON);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.site")) {
			// Compact rows use getBigIcon; normal rows use getIcon.
			if (compact) {
				editor.setIcon(game.getBigIcon());
			} else {
				editor.setIcon(game.getIcon());
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.day_of_week")) {
			editor.setHorizontalAlignment(SwingConstants.RIGHT);
			
			// Builds a plain Date from the start time's milliseconds for the formatter.
			Date date = new Date(game.getStartDate().getTime());
			
			// Right-aligned full day name, followed by two spaces of padding.
			editor.setText(dfDay.format(date) + "  ");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.date")) {
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			
			final Date date = new Date(game.getStartDate().getTime());
			final Date dateBegin = new Date(game.getStartDate().getTime());
			final Date dateEnd = new Date(game.getEndDate().getTime());
			
			// The duration is an absolute difference, so an end date that comes before the start
			// date still gives a positive length.
			long timeMS = dateEnd.getTime() - dateBegin.getTime();
			if (timeMS < 0) {
				timeMS = -timeMS;
			}			
			
			// Sixty seconds are added before the split, so every duration shows at least one
			// minute. For example, 90,000 ms gives 150 s, which prints 2 minutes with 30 s left
			// over; timeStr is then not empty, so the seconds are dropped. 3,540,000 ms (59 min)
			// gives exactly 3600 s, which is not above 3600, so it prints 60 minutes.
			long timeSec = (timeMS/1000) + 60;
			String timeStr = "";
			// Hours appear only above 3600 s. For example, 3630 s prints 1 hour; the 30 s left are
			// less than a minute, so no minute part follows.
			if (timeSec > 60*60) {
				timeStr += (timeSec/3600) + I18NManager.getMessage("general.time.min.hour") + " ";
				timeSec = timeSec%3600;
			}
			if (timeSec >= 60) {
				timeStr += (timeSec/60) + I18NManager.getMessage("general.time.min.minute") + " ";
				timeSec = timeSec%60;
			}
			if (timeSec > 0 && timeStr.isEmpty()) {
				timeStr += (timeSec) + "s ";
			}
			
			// Compact text is HTML on two lines: first the bold short day plus the full date and
			// time, then the duration, a dash and the hand count with its localized suffix.
			if (compact) {
				editor.setText("<html><strong>" + dfDayShort.format(date) + " " + dfSchedule.format(date) + "</strong><br>" + timeStr + " - " + game.getNbHands() + " " + nbHandsStr + "</html>");	
			} else {
				editor.setText(dfSchedule.format(date));
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.time_spent")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			
			final Date dateBegin = new Date(game.getStartDate().getTime());
			final Date dateEnd = new Date(game.getEndDate().getTime());
			
			long timeMS = dateEnd.getTime() - dateBegin.getTime();
			if (timeMS < 0) {
				timeMS = -timeMS;
			}			
		
			// Same duration rule as the date column: the absolute difference plus 60 s, then hours
			// above 3600 s and whole minutes. A zero-length session therefore reads 1 minute.
			long timeSec = (timeMS/1000) + 60;
			String timeStr = "";
			if (timeSec > 60*60) {
				timeStr += (timeSec/3600) + I18NManager.getMessage("general.time.min.hour") + " ";
				timeSec = timeSec%3600;
			}
			if (timeSec >= 60) {
				timeStr += (timeSec/60) + I18NManager.getMessage("general.time.min.minute") + " ";
				timeSec = timeSec%60;
			}
			if (timeSec > 0 && timeStr.isEmpty()) {
				timeStr += (timeSec) + "s ";
			}
			
			editor.setText(timeStr);
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.nbhands")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			editor.setText(game.getNbHands() + "");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.game_format_and_variant")) {
			// Two-row grid with the seat-count icon pinned to the top cell and the variant icon to
			// the bottom cell. The panel repeats the editor's background rules so it matches the
			// row when selected.
			JPanel panel = new JPanel(new GridLayout(2,1,0,0)) {
				@Override
				public boolean isOpaque() {
					return true;
				}
				
				@Override
				public Color getBackground() {
					if (isSelected) {
						return ColorVariables.selectedLineColor;
					} else {
						if (row%2 == 0) {
							return ColorVariables.notSelectedLineColor;
						}
						
						return ColorVariables.notSelectedLineColor;
					}
				}
			};
			
			// The image path is built from the seat count. For example, 6 seats loads
			// /images/sessions/format/nbplayers/6.png. The variant path below uses the variant's
			// string form.
			JLabel nbSeatsLabel = new JLabel(XImageIcon.getIcon(new String("/images/sessions/format/nbplayers/" + game.getNbSeats() +".png")), SwingConstants.CENTER);
			nbSeatsLabel.setVerticalAlignment(SwingConstants.TOP);
			panel.add(nbSeatsLabel);
			
			JLabel variantLabel = new JLabel(XImageIcon.getIcon(new String("/images/sessions/variant/" + game.getGameVariant() +".png")));
			variantLabel.setVerticalAlignment(SwingConstants.BOTTOM);
			panel.add(variantLabel);

			return panel;
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.game_format")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			editor.setIcon(XImageIcon.getIcon("/images/sessions/format/nbplayers/" + game.getNbSeats() + ".png"));
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.game_variant")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			editor.setIcon(XImageIcon.getIcon("/images/sessions/variant/" + game.getGameVariant() + ".png"));
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.structure_type_and_special_type")) {
			// Both rows are always filled. When the structure type is -1 or the specialty is
			// UNKNOWN, an empty label takes that row, so the other icon keeps its position.
			JPanel panel = new JPanel(new GridLayout(2,1,0,0)) {
				@Override
				public boolean isOpaque() {
					return true;
				}
				
				@Override
				public Color getBackground() {
					if (isSelected) {
						return ColorVariables.selectedLineColor;
					} else {
						if (row%2 == 0) {
							return ColorVariables.notSelectedLineColor;
						}
						
						return ColorVariables.notSelectedLineColor;
					}
				}
			};
			
			if (game.getStructureType() != -1) {
				panel.add(new JLabel(XImageIcon.getIcon(new String("/images/sessions/structure/" + game.getStructureType() +".png"))));
			} else {
				panel.add(new JLabel(""));
			}

			if (game.getGameSpecialty() != GameSpecialty.UNKNOWN) {
				panel.add(new JLabel(XImageIcon.getIcon(new String("/images/sessions/specialty/" + game.getGameSpecialty() +".png"))));
			} else {
				panel.add(new JLabel(""));
			}
			
			return panel;
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.structure_type")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Unlike the combined column above, this column also hides the structure icon for
			// session type 2.
			if (game.getStructureType() != -1 && game.getSessionType() != 2) {
				editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/structure/" + game.getStructureType() +".png")));
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.special_type")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			if (game.getGameSpecialty() != GameSpecialty.UNKNOWN) {
				editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + game.getGameSpecialty() +".png")));
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.rake")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// A negative rake prints "-".
			if (game.getRake() >= 0) {
				if (game.getSessionType() == 2) {
					editor.setText("" + SelnolinUtils.getDecimalFloat(game.getRake(), 2) + " " + currency);
				} else {
					if (game.getNbRebuys() > 0) {
						// The rebuy rake is the rebuy scaled by the rake's share of the buy-in.
						// For example, buy-in 11, rake 1 and two rebuys of 11 give 11 * (1/11) =
						// 1. The cell shows the rake and currency, then "+ 2x" and the formatted
						// 1.
						editor.setText("" + SelnolinUtils.getDecimalFloat(game.getRake(), 2) + " " + currency + " " + "+" + " " + game.getNbRebuys() + "x" + SelnolinUtils.getDecimalFloat(game.getRebuy() * (game.getRake()/game.getBuyInWithRake())));
					} else {
						editor.setText("" + SelnolinUtils.getDecimalFloat(game.getRake(), 2) + " " + currency);
					}
				}
			} else {
				editor.setText("-");
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.finish")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			if (compact) {
				// In compact view, when the field size or the finishing place exceeds 10000, the
				// place and the player count are stacked in two rows instead of one line.
				if (game.getNbPlayers() > 10000 || game.getFinish() > 10000) {
					JPanel panel = new JPanel(new GridLayout(2,1,0,0)) {
						@Override
						public boolean isOpaque() {
							return true;
						}
						
						@Override
						public Color getBackground() {
							if (isSelected) {
								return ColorVariables.selectedLineColor;
							} else {
								if (row%2 == 0) {
									return ColorVariables.notSelectedLineColor;
								}
								
								return ColorVariables.notSelectedLineColor;
							}
						}
					};
					
					// Place rule, shared by all three finish layouts: a positive finish prints
					// when the count is zero or negative, or when the finish does not exceed the
					// count. A finish above the count prints "?", and anything else prints "-".
					// Examples: 3 of 9 prints 3, 12 of 9 prints "?", 0 of 9 prints "-", and 0 with
					// a count of -20 prints "?" because 0 > -20.
					if (game.getFinish() > 0 && (game.getNbPlayers() <= 0 || game.getFinish() <= game.getNbPlayers())) {
						panel.add(new JLabel("<html><b>" + game.getFinish() + "</b></html>"));
					} else if (game.getFinish() > game.getNbPlayers()) {
						panel.add(new JLabel("<html><b>?</b></html>"));
					} else {
						panel.add(new JLabel("<html><b>-</b></html>"));
					}

					// Count rule: a count above 1 prints the number, and a count below -1 prints
					// "≥" with the negated value, so -20 gives "≥ 20". The values -1, 0 and 1
					// print "-".
					if (game.getNbPlayers() > 1) {
						panel.add(new JLabel("/ " + game.getNbPlayers()));
					} else if (game.getNbPlayers() < -1) {
						panel.add(new JLabel("/ ≥ " + (-game.getNbPlayers())));
					} else {
						panel.add(new JLabel("/ -"));
					}
					return panel;
				} else {
					// The single-line compact form builds its text in pieces through getText, then
					// wraps it in html at the end so the bold tags render. For example, 3 of 9
					// becomes <html><b>3</b> / 9</html>.
					if (game.getFinish() > 0 && (game.getNbPlayers() <= 0 || game.getFinish() <= game.getNbPlayers())) {
						editor.setText("<b>" + game.getFinish() + "</b>");
					} else if (game.getFinish() > game.getNbPlayers()) {
						editor.setText("<b>?</b>");
					} else {
						editor.setText("<b>-</b>");
					}

					if (game.getNbPlayers() > 1) {
						editor.setText(editor.getText() + " / " + game.getNbPlayers());
					} else if (game.getNbPlayers() < -1) {
						editor.setText(editor.getText() + " / ≥ " + (-game.getNbPlayers()));
					} else {
						editor.setText(editor.getText() + " / -");
					}
					
					editor.setText("<html>" + editor.getText() + "</html>");
				}
			} else {
				// Non-compact view shows only the place, without the player count.
				if (game.getFinish() > 0 && (game.getNbPlayers() <= 0 || game.getFinish() <= game.getNbPlayers())) {
					editor.setText("" + game.getFinish());
				} else if (game.getFinish() > game.getNbPlayers()) {
					editor.setText("?");
				} else {
					editor.setText("-");
				}
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.gain")) {
			// With a bounty, the gain label goes in the top row of a two-row panel, and a "KO="
			// line with the total bounty goes below it.
			if (game.getTotalBounty() > 0) {
				JPanel panel = new JPanel(new GridLayout(2,1,0,0)) {
					@Override
					public boolean isOpaque() {
						return true;
					}
					
					@Override
					public Color getBackground() {
						if (isSelected) {
							return ColorVariables.selectedLineColor;
						} else {
							if (row%2 == 0) {
								return ColorVariables.notSelectedLineColor;
							}
							
							return ColorVariables.notSelectedLineColor;
						}
					}
				};
				
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
			    // The sign tests use get2Float of the gain. A positive value gets the OK icon.
			    // Exactly zero gets the disabled icon when the game has a data problem and the NOK
			    // icon otherwise. A negative value sets neither text nor icon, so the label stays
			    // blank.
			    if (SelnolinUtils.get2Float(game.getGain()) > 0) {
			    	editor.setText(SelnolinUtils.getDecimalFloat(game.getGain(), 2) + " " + currency);
			    	editor.setIcon(GENERAL_OK_ICON);
			    } else if (SelnolinUtils.get2Float(game.getGain()) == 0) {
			    	editor.setText(SelnolinUtils.getDecimalFloat(game.getGain(), 2) + " " + currency);
			    	if (game.hasDataProblem()) {
			    		editor.setIcon(GENERAL_DISABLED_ICON);
					} else {
				    	editor.setIcon(GENERAL_NOK_ICON);
					}
			    }
			    
			    panel.add(editor);
			    
			    JLabel bounty = new JLabel();
			    bounty.setHorizontalAlignment(SwingConstants.LEFT);
			    bounty.setHorizontalTextPosition(SwingConstants.RIGHT);
		    	bounty.setText("KO=" + SelnolinUtils.getDecimalFloat(game.getTotalBounty(), 2) + " " + currency);

			    panel.add(bounty);
			    
			    return panel;
			} else {
				// Same gain rules as the bounty branch, applied to the editor alone.
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
			    if (SelnolinUtils.get2Float(game.getGain()) > 0) {
			    	editor.setText(SelnolinUtils.getDecimalFloat(game.getGain(), 2) + " " + currency);
			    	editor.setIcon(GENERAL_OK_ICON);
			    } else if (SelnolinUtils.get2Float(game.getGain()) == 0) {
			    	editor.setText(SelnolinUtils.getDecimalFloat(game.getGain(), 2) + " " + currency);
			    	if (game.hasDataProblem()) {
			    		editor.setIcon(GENERAL_DISABLED_ICON);
					} else {
				    	editor.setIcon(GENERAL_NOK_ICON);
					}
			    }
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.diff_ev")) {
			// The difference between actual and expected net chips, passed through get2Float.
			// Positive values get a leading "+" and the OK icon, negative values get the NOK icon,
			// and zero leaves the cell empty.
			float amountDiff = SelnolinUtils.get2Float(game.getNetChips() - game.getNetChipsEV());
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setHorizontalTextPosition(SwingConstants.RIGHT);
		    if (amountDiff > 0) {
				editor.setText("+" + SelnolinUtils.getDecimalFloat(amountDiff, 2) + " " + currency);
				editor.setIcon(GENERAL_OK_ICON);
			} else if (amountDiff < 0) {
				editor.setText("" + SelnolinUtils.getDecimalFloat(amountDiff, 2) + " " + currency);
				editor.setIcon(GENERAL_NOK_ICON);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.netgain_vshero")) {
			// Filled only for games that are not hero data; for hero data the cell stays blank.
			// Zero prints the amount with the disabled icon.
			if (!game.isHeroData()) {
				float amountNet = game.getNetChipsVsHero();
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
			    if (amountNet > 0) {
					editor.setText("+" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_OK_ICON);
				} else if (amountNet < 0) {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_NOK_ICON);
				} else {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_DISABLED_ICON);
				}
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.netgain")) {
			float amountNet = game.getNetGain();
			
			// With a data problem the amount is still printed, but always with the disabled icon
			// and never a leading "+", whatever its sign.
			if (!game.hasDataProblem()) {
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
			    if (amountNet > 0) {
					editor.setText("+" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_OK_ICON);
				} else if (amountNet < 0) {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_NOK_ICON);
				} else {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_DISABLED_ICON);
				}
			} else {
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
				editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
				editor.setIcon(GENERAL_DISABLED_ICON);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.netchips")) {
			float amountNet = game.getNetChips();
			
			if (!game.hasDataProblem()) {
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
			    if (amountNet > 0) {
					// Chip counts are rounded to whole numbers before getNumberWithShortcutsMTT
					// formats them. A data problem switches the output to two decimals with the
					// disabled icon.
					editor.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(amountNet)));
					editor.setIcon(GENERAL_OK_ICON);
				} else if (amountNet < 0) {
					editor.setText("" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(amountNet)));
					editor.setIcon(GENERAL_NOK_ICON);
				} else {
					editor.setText("" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(amountNet)));
					editor.setIcon(GENERAL_DISABLED_ICON);
				}
			} else {
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
				editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2));
				editor.setIcon(GENERAL_DISABLED_ICON);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.evchips")) {
			// Expected chips are shown with zero decimals and marked by sign like net chips, but
			// this column does not check for data problems.
			float amountNet = game.getNetChipsEV();
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setHorizontalTextPosition(SwingConstants.RIGHT);
		    if (amountNet > 0) {
				editor.setText("+" + SelnolinUtils.getDecimalFloat(amountNet, 0));
				editor.setIcon(GENERAL_OK_ICON);
			} else if (amountNet < 0) {
				editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 0));
				editor.setIcon(GENERAL_NOK_ICON);
			} else {
				editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 0));
				editor.setIcon(GENERAL_DISABLED_ICON);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.netgain_ev")) {
			// Shows getNetChipsEV with the currency suffix. With a data problem the label is only
			// centred and stays empty.
			if (!game.hasDataProblem()) {
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.setHorizontalTextPosition(SwingConstants.RIGHT);
				
				float amountNet = game.getNetChipsEV();
				
			    if (amountNet > 0) {
					editor.setText("+" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_OK_ICON);
				} else if (amountNet < 0) {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_NOK_ICON);
				} else {
					editor.setText("" + SelnolinUtils.getDecimalFloat(amountNet, 2) + " " + currency);
					editor.setIcon(GENERAL_DISABLED_ICON);
				}
			} else {
				editor.setHorizontalAlignment(SwingConstants.CENTER);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.name")) {
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// Session type 2 rows show the HTML name and, in compact view, the blinds on a second
			// table row. A big blind equal to 0.05f is written as 0.02/0.05 instead of being read
			// from getSbCashGame.
			if (game.getSessionType() == 2) {
				String html = "";
				if (compact) {
					if (game.getBbCashGame() == 0.05f) {
						html = "<html><table cellspacing=0 cellpadding=0 border=0><tr><td nowrap>" + game.getHTMLName() + "</td></tr>" +
								"<tr><td>0.02/0.05" + " " + currency + "</td></tr>" +
								"</table></html>";		
					} else {
						html = "<html><table cellspacing=0 cellpadding=0 border=0><tr><td nowrap>" + game.getHTMLName() + "</td></tr>" +
								"<tr><td>" + SelnolinUtils.getDecimalFloat(game.getSbCashGame(), 2) + "/" + "" + SelnolinUtils.getDecimalFloat(game.getBbCashGame(), 2) + " " + currency + "</td></tr>" +
								"</table></html>";							
					}
				} else {
					html = "<html><table cellspacing=0 cellpadding=0 border=0><tr><td nowrap>" + game.getHTMLName() + "</td></tr>" +
							"</table></html>";
				}
				editor.setText(html);
			} else {
				// For other session types, compact view adds an italic second row with the buy-in,
				// rebuys, prize pool and field size. That row is built only when the buy-in is not
				// negative, and the cell and table are closed in either case.
				String html = "<html><table cellspacing=0 cellpadding=0 border=0><tr><td nowrap>" + game.getHTMLName();
				if (compact) {
					html += "</td></tr><tr><td>";
					if (game.getBuyInWithRake() >= 0) {
						html += "<i>";
						
						// A zero buy-in in play money prints the currency.-2 message instead of an
						// amount. With rake, the buy-in is split into net plus rake, so 11 with a
						// rake of 1 prints 10.00+1.00 followed by the currency.
						if (game.getBuyInWithRake() == 0 && game.getCurrency() == PokerVariables.Currency.PLAYMONEY) {
							html += " " + I18NManager.getMessage("currency.-2"); 
						} else if (game.getRake() > 0) {
							html += " " + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake()-game.getRake(), 2) + "+" + SelnolinUtils.getDecimalFloat(game.getRake(), 2) + " " + currency; 
						} else {
							html += " " + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake(), 2) + " " + currency; 
						}
				
						int nbRebuysAddons = game.getNbRebuys();
						if (nbRebuysAddons > 0) {
							// A rebuy of 0 is shown at the full buy-in. Otherwise, when there is
							// rake, the rebuy is split in the same ratio as the buy-in: a rebuy of
							// 11 with buy-in 11 and rake 1 prints the parts 10 and 1.
							if (game.getRebuy() == 0) {
								html += "&nbsp; + " + nbRebuysAddons + "x" + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake());
							} else {
								if (game.getRake() > 0) {
									String rebuyRake = SelnolinUtils.getDecimalFloat(game.getRebuy() * (game.getRake()/game.getBuyInWithRake()));
									html += "&nbsp; + " + nbRebuysAddons + "x" + SelnolinUtils.getDecimalFloat(game.getRebuy() - game.getRebuy()*(game.getRake()/game.getBuyInWithRake()));
									html += "+" + rebuyRake;
								} else {
									html += "&nbsp; + " + nbRebuysAddons + "x" + SelnolinUtils.getDecimalFloat(game.getRebuy());
								}
							}
						}
						
						if (game.getPrizepool() > 0) {
							html += " - " + I18NManager.getMessage("sessions.columns.prizepool") + " : " + SelnolinUtils.getDecimalFloat(game.getPrizepool()) + " " + currency; 
						}
						
						// Player count: 2 or more prints the count, below -1 prints a lower bound
						// plus the unknown-count message, and anything else prints only the
						// unknown-count message.
						if (game.getNbPlayers() >= 2) {
							html += " - (" + game.getNbPlayers() + " " + I18NManager.getMessage("sessions.columns.nbplayers") + ")";				
						} else if (game.getNbPlayers() < -1) {
							html += " - (" + "≥ " + (-game.getNbPlayers()) + " " + I18NManager.getMessage("sessions.columns.nbplayers") + ", " + I18NManager.getMessage("sessions.columns.nbplayers.unknown") + ")";						
						} else {
							html += " - (" + I18NManager.getMessage("sessions.columns.nbplayers.unknown") + ")";												
						}
						
						html += "</i>";
					}						
				}
				html += "</td></tr>";
				
				html += "</table></html>";
				editor.setText(html);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.buyin")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			String html = "";
			// Shows the buy-in including rake, with no net/rake split, plus any rebuys; a rebuy of
			// 0 is shown at the full buy-in. A negative buy-in prints "-".
			if (game.getBuyInWithRake() >= 0) {		
				if (game.getBuyInWithRake() == 0 && game.getCurrency() == PokerVariables.Currency.PLAYMONEY) {
					html += " " + I18NManager.getMessage("currency.-2"); 
				} else {
					html += " " + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake(), 2) + " " + currency; 
				}

				int nbRebuysAddons = game.getNbRebuys();
				if (nbRebuysAddons > 0) {
					if (game.getRebuy() == 0) {
						html += " + " + nbRebuysAddons + "x" + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake());
					} else {
						html += " + " + nbRebuysAddons + "x" + SelnolinUtils.getDecimalFloat(game.getRebuy());
					}
				}
			} else {
				html += "-";
			}
		    editor.setText(html);
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.amount_global")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Printed only when the game has no data problem and the amount is positive.
			if (!game.hasDataProblem() && game.getAmountGlobal() > 0) {
				editor.setText(SelnolinUtils.getDecimalFloat(game.getAmountGlobal(), 2) + " " + currency);
			} else {
				editor.setText("-");
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.prizepool")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// A prize pool of zero or less leaves the cell empty.
			if (game.getPrizepool() > 0) {
		    	editor.setText(SelnolinUtils.getDecimalFloat(game.getPrizepool()) + " " + currency);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.nbplayers")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Same count rule as the name column, so -1, 0 and 1 all print "-".
			if (game.getNbPlayers() >= 2) {
				editor.setText("" + game.getNbPlayers());				
			} else if (game.getNbPlayers() < -1) {
				editor.setText("≥ " + (-game.getNbPlayers()));						
			} else {
				editor.setText("-");						
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.limit")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// The small blind is derived as half the big blind, so 0.50 gives 0.25/0.50. The name
			// column instead reads getSbCashGame.
			editor.setText(SelnolinUtils.getDecimalFloat(game.getBbCashGame()/2, 2) + "" + "/" + "" + SelnolinUtils.getDecimalFloat(game.getBbCashGame(), 2) + " " + currency);
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.category")) {
			
			// A category of 0 or above gets its own label, whose background is asked from the game
			// service on every paint and ignores selection. A category of -1 or lower falls
			// through to the blank editor.
			if (game.getCategory() > -1) {
				JLabel colorEditor = new JLabel() {
				    @Override
				    public boolean isOpaque() {
				    	return true;
				    }
				    
				    @Override
				    public Color getBackground() {
				    	return SelnolinApplication.getGameService().getCategorisationColor(game.getCategory());
				    }
				    
				};
				
				return colorEditor;
			}	
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.bookmark")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Both states show an icon: one for bookmarked games, another for the rest.
			if (game.isBookmark()) {
				editor.setIcon(bookmarkIcon);
			} else {
				editor.setIcon(noBookmarkIcon);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.notes")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			if (game.hasNotes()) {
				editor.setIcon(notesIcon);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("filter.starting_stack.chips")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Uses the renderer's constructor session type, not the game's. A value of 1 gives
			// chip shortcuts; anything else gives a two-decimal amount with the currency.
			if (getSessionType() == 1) {
				editor.setText("" + SelnolinUtils.getNumberWithShortcuts(game.getHeroStartingStack()));
			} else {
				editor.setText(SelnolinUtils.getDecimalFloat(game.getHeroStartingStack(), 2) + " " + currency);
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().startsWith("sessions.columns.level_")) {
			// The level columns share one prefix, and the suffix picks the value: "start" reads
			// getLevelStart, "entry" reads getLevelEntry, and any other suffix reads getLevelEnd.
			// A level of 0 or below shows nothing.
			final String name = ((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName();
			final int level = name.endsWith("start") ? game.getLevelStart() : (name.endsWith("entry") ? game.getLevelEntry() : game.getLevelEnd()); 
				
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			editor.setText(level > 0 ? String.valueOf(level) : "");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.space_ko")) {
			final SpaceKoMultipliers spaceKo = game.getSpaceKo();
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// A game without SpaceKoMultipliers shows an empty cell.
			editor.setText(spaceKo != null ? spaceKo.getColumnText() : "");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.spin_x")) {
			final float spinX = game.getSpinX();
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// The multiplier text appears only for a positive value.
			editor.setText(spinX > 0 ? SimplePokerGame.getSpinXText(spinX) : "");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("general.columns.open")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// The action icon is shown on every row.
			editor.setIcon(actionsIcon);
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("sessions.columns.last_hand")) {
			// The last-hand cell is a left-aligned flow row holding the hero's hole cards and a
			// percentage label.
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0)) {
				@Override
				public boolean isOpaque() {
					return true;
				}
				
				@Override
				public Color getBackground() {
					if (isSelected) {
						return ColorVariables.selectedLineColor;
					} else {
						if (row%2 == 0) {
							return ColorVariables.notSelectedLineColor;
						}
						
						return ColorVariables.notSelectedLineColor;
					}
				}
			};
			
			// The game's single SimplePokerHand; every card and percentage value below comes from
			// it.
			final SimplePokerHand hand = game.getSimpleHand();

			// The cards panel is not opaque, so the outer panel's row colour shows through behind
			// the cards.
			JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0))  {
				@Override
				public boolean isOpaque() {
					return false;
				}
				
				@Override
				public Color getBackground() {
					if (isSelected) {
						return ColorVariables.selectedLineColor;
					} else {
						if (row%2 == 0) {
							return ColorVariables.notSelectedLineColor;
						}
						
						return ColorVariables.notSelectedLineColor;
					}
				}
			};
			panel.add(cardsPanel);
			
			final String filterName = "";
			// Built only to supply the default colour for a starting-hand group, passing empty
			// filter names.
			PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName, HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
			
			// The first two hole cards decide the group, including in four-card variants. The
			// group colour becomes a 15-pixel stripe along the left edge of the cards panel.
			int group = StartingHandGroups.getGroup(new HoleCards(hand.getPlayerCard1(), hand.getPlayerCard2()).getNewValue());
			Color color = StartingHandGroups.getColor(group, infoHands.getColor(group));
			
			cardsPanel.setBorder(new MatteBorder(0, 15, 0, 0, color));
			
			// Hold'em shows two cards and every other game type shows four. Compact view loads
			// medium card images by card number; normal view shows card strings.
			if (game.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				if (!compact) {
					JLabel card1 = new JLabel(hand.getPlayerCardString(1));
					JLabel card2 = new JLabel(hand.getPlayerCardString(2));
					cardsPanel.add(card1);
					cardsPanel.add(card2);
				} else {
					JLabel card1 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(1) +".png")));
					JLabel card2 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(2) +".png")));
					cardsPanel.add(card1);
					cardsPanel.add(card2);
				}
			} else {
				if (!compact) {
					JLabel card1 = new JLabel(hand.getPlayerCardString(1));
					JLabel card2 = new JLabel(hand.getPlayerCardString(2));
					JLabel card3 = new JLabel(hand.getPlayerCardString(3));
					JLabel card4 = new JLabel(hand.getPlayerCardString(4));
					cardsPanel.add(card1);
					cardsPanel.add(card2);
					cardsPanel.add(card3);
					cardsPanel.add(card4);
				} else {
					JLabel card1 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(1) +".png")));
					JLabel card2 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(2) +".png")));
					JLabel card3 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(3) +".png")));
					JLabel card4 = new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + hand.getPlayerCardNum(4) +".png")));
					cardsPanel.add(card1);
					cardsPanel.add(card2);
					cardsPanel.add(card3);
					cardsPanel.add(card4);
				}
			}
			
			JLabel percentageLabel = new JLabel("", SwingConstants.LEFT);
			panel.add(percentageLabel);
			// A fixed 50x22 preferred size, so the label takes the same width whether or not a
			// percentage is set.
			percentageLabel.setPreferredSize(new Dimension(50, 22));
			
			// The percentage is shown only when the showdown street's id is at least the preflop
			// id and the percentage is not negative. Otherwise the label stays empty but still
			// takes its width.
			if (hand.getShowDownStreet().getId() >= PokerVariables.Step.PREFLOP.getId() && hand.getPercentage() >= 0) {
				percentageLabel.setText(hand.getPercentage() + "%");
			}
			
			return panel;
		}

		// Returned by every branch that only configured the editor, including unmatched column
		// names, which render as an empty row-coloured cell.
		return editor;
	}
	
	/**
	 * Read at the start of every render for the compact-view flag.
	 */
	public PagingTable<SimplePokerGame> getPagingTable() {
		return pagingTable;
	}

	/**
	 * Must be called before the table first paints; the renderer reads the column identifiers
	 * through this reference on every cell.
	 */
	public void setPagingTable(PagingTable<SimplePokerGame> pagingTable) {
		this.pagingTable = pagingTable;
	}

	public int getSessionType() {
		return sessionType;
	}
}
