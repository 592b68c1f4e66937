/*
 * Renders aggregated GameResult rows of a paged results table. Each call builds a fresh opaque
 * JLabel, finds the enclosing PagingTable, maps the view column to its model index and picks a
 * formatting branch by that column identifier's name. The name column is decoded through
 * filterType, which says how the row's index value is read: a packed date, a limit level, a seat
 * count, a player, and so on. getTableCellRendererText repeats the same branches as plain text,
 * without icons and mostly without currency suffixes. setTotal and setFilterType hold state that
 * every render reads, and sessionType is fixed at construction.
 */
package com.selnolin.gui.game.result;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Icons such as GENERAL_OK_ICON and filteredIcon, and colours such as redColor, are used here
 * without qualification and are not declared in this class, so they come from the implemented
 * ResultsVariables and FilterVariables interfaces.
 */
public class GameResultCellRenderer implements TableCellRenderer, ResultsVariables, FilterVariables
{
	/** Session type */
	private final int sessionType;
	
	/**
	 * Denominator of the percentage column: each row's session count is divided by it, so it must
	 * hold the grand total for the table before rendering; it starts at 0.
	 */
	private int total = 0;
	/**
	 * Chooses how the name column reads a row's index value. Negative values select the date
	 * groupings (-1 day, -2 week, -3 month), and positive codes select lookups such as limits
	 * (20), seats (21) or players (29). A code with no branch leaves the name cell empty.
	 */
	private int filterType;
	
	public int getFilterType() {
		return filterType;
	}

	/**
	 * Read again on every render of the name column and of its text form, so a new value shows
	 * only after the table repaints.
	 */
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	/**
	 * The formatters are static: they are built once when the class loads and are shared by every
	 * instance and by both rendering methods.
	 */
	protected static SimpleDateFormat dfDay = new SimpleDateFormat("EEE dd MMM yyyy");
	/**
	 * The week pattern comes from the message bundle at class load, so it reflects the language
	 * active at that moment.
	 */
	protected static SimpleDateFormat dfWeek = new SimpleDateFormat(I18NManager.getMessage("result.df.week"));
	protected static SimpleDateFormat dfMonth = new SimpleDateFormat("MMMM yyyy");

    public static SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm");
	
    /**
     * Constructor
     * 
     * @param sessionType
     */
	public GameResultCellRenderer(int sessionType) {
        super();
        this.sessionType = sessionType;
    }
	
    /**
     * Get number of decimals to be displayed for EV Chips
     * 
     * @return the number of decimals
     */
    private int getEvChipsDecimals() {
        // Looked up from the parameters service on each call rather than cached, so a changed
        // setting shows on the next repaint; 0 decimals when the property is absent.
        return SelnolinApplication.getParametersService().getPropertyInt("display.decimals.evChips", 0);
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent()
	 */
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Cell component
        final boolean isSelectedV = isSelected;
        // The anonymous label below reads the selection flag and row index through these final
        // copies, because its overridden methods run later, when Swing paints it.
        final int rowV = row;

        // A new label per call means no state carries over between cells; every text, icon, border
        // and font set below applies to this one cell only.
        JLabel editor = new JLabel() {
            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.JComponent#isOpaque()
             */
            @Override
			public boolean isOpaque() {
                // Forcing opacity makes Swing fill the cell with getBackground, which a plain
                // JLabel would not paint.
                return true;
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.Component#getBackground()
             */
            @Override
			public Color getBackground() {
                // Selected line
                if (isSelectedV) {
                    // Selection takes precedence over row parity; the colour is asked for at paint
                    // time, not stored on the label.
                    return ColorVariables.selectedLineColor;
                }
                // Not selected line
                else {
                    // Even line
                    if (rowV % 2 == 0) {
                        // Even and odd rows both return notSelectedLineColor, so all unselected
                        // rows share one background.
                        return ColorVariables.notSelectedLineColor;
                    }
                    // Odd line
                    else {
                        return  ColorVariables.notSelectedLineColor;
                    }
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.Component#getForeground()
             */
            @Override
            public Color getForeground() {
                // Selected line
                if (isSelectedV) {
                    // Every branch returns white and the label's stored foreground is never
                    // consulted, so the text colour stays white whatever is set on the label
                    // later.
                    return Color.WHITE;
                }
                // Not selected line
                else {
                    // Even line
                    if (rowV % 2 == 0) {
                        return Color.WHITE;
                    }
                    // Odd line
                    else {
                        return Color.WHITE;
                    }
                }
            }
        };

		// Any failure inside is logged by the catch below, including a missing PagingTable
		// ancestor or a failed cast, and the label is returned with whatever was set so far.
		try {
			Container parent = table.getParent();
			// Climbs from the JTable through its containers until a PagingTable is found. If none
			// exists, the walk reaches null, the next getParent call throws, and the catch below
			// handles it.
			while (!(parent instanceof PagingTable)) {
				parent = parent.getParent();
			}
			// The cast is unchecked; only the paging table's list of column identifiers is used
			// from it.
			PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;
			
            // Converts the view index to the model index, so reordered or hidden columns still
            // find their own identifier. The table must therefore be a JXTable, or the cast throws
            // into the catch.
            column = ((JXTable)table).getColumnExt(column).getModelIndex(); 
			
			// A null value skips every branch and yields an empty label that still shows the row
			// background.
			if (value != null) {
				// Cell values are expected to be GameResult; any other type throws here and ends
				// in the catch with an empty label.
				GameResult result = (GameResult) value;

				// Share of the table's sessions. For example, 25 sessions with a total of 200
				// gives 25 * 100 / 200 = 12.5, shown with 2 decimals and a percent sign. The 100f
				// makes the division floating point, so a total of 0 does not throw.
				if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.percentage")){
				    editor.setText(SelnolinUtils.getDecimalFloat(result.getNbSessions()*100f / getTotal(), 2) + " " + "%");
				    editor.setHorizontalAlignment(SwingConstants.CENTER);
				    return editor;
				}
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbsessions")){
				    editor.setText(result.getNbSessions() + "");
				    editor.setHorizontalAlignment(SwingConstants.CENTER);
				    return editor;
				}
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbentries")){
				    editor.setHorizontalAlignment(SwingConstants.CENTER);
				    // Average number of entrants per session, counted only over sessions that
				    // recorded players; for example, 90 players over 10 such sessions shows 9. The
				    // guard avoids a division by zero and shows a dash instead.
				    if (result.getNbSessionsWithPlayers() > 0) {
				        editor.setText(Math.round(result.getNbPlayers() / result.getNbSessionsWithPlayers()) + "");
				    }
				    else {
				        editor.setText("-");
				    }
				    return editor;
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbhands")){
				    editor.setText(result.getNbHands() + "");
				    editor.setHorizontalAlignment(SwingConstants.CENTER);
				    return editor;
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.net")){
				    // Money columns align right and put the text to the left of the icon, so the
				    // sign icon sits at the cell's right edge.
				    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
				    editor.setHorizontalTextPosition(SwingConstants.LEFT);

					// Without hands there is nothing to total, so a dash replaces the amount and
					// no icon is set.
					if (result.getNbHands() > 0) {
	                    // The sign picks the icon: a positive amount gets the OK icon and an
	                    // explicit plus, and a negative one gets the NOK icon and keeps its own
	                    // minus sign. The currency text from the parameters service follows the
	                    // amount.
	                    if (result.getNetGain() > 0) {
	                        editor.setIcon(GENERAL_OK_ICON);
	                        editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getNetGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
	                        return editor;
	                    }
	                    else if (result.getNetGain() < 0) {
	                        editor.setIcon(GENERAL_NOK_ICON);
	                        editor.setText(SelnolinUtils.getDecimalFloat(result.getNetGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
	                        return editor;
	                    }
	                    else {
	                        // Exactly zero gets the disabled icon, so break-even rows are told
	                        // apart from wins and losses.
	                        editor.setIcon(GENERAL_DISABLED_ICON);
	                        editor.setText(SelnolinUtils.getDecimalFloat(result.getNetGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
	                        return editor;
	                    }
					}
					else {
                        editor.setText("-");
	                    return editor;
					}
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.netev")) {
                    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
                    editor.setHorizontalTextPosition(SwingConstants.LEFT);

                    // Same three-way sign rules and hand guard as the net column, applied to the
                    // EV-adjusted gain.
                    if (result.getNbHands() > 0) {
                        if (result.getNetEvGain() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                        else if (result.getNetEvGain() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                        else {
                            editor.setIcon(GENERAL_DISABLED_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                    }
                    else {
                        editor.setText("-");
                        return editor;
                    }
				}
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.net100")) {
                    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
                    editor.setHorizontalTextPosition(SwingConstants.LEFT);

                    // Same sign rules again, applied to the per-hundred net figure; the amount
                    // still carries the currency text.
                    if (result.getNbHands() > 0) {
                        if (result.getNet100() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getNet100(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                        else if (result.getNet100() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNet100(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                        else {
                            editor.setIcon(GENERAL_DISABLED_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNet100(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                            return editor;
                        }
                    }
                    else {
                        editor.setText("-");
                        return editor;
                    }
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.evChips")) {
                    
                    // Chip EV has no currency suffix and uses the configurable decimal count. No
                    // alignment is set in the non-empty cases, so the label keeps JLabel's default
                    // leading alignment, while the dash alone is centred.
                    if (result.getNbHands() > 0) {
                        if (result.getEvChipsPerGame() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(), getEvChipsDecimals()));
                            return editor;
                        }
                        else if (result.getEvChipsPerGame() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(), getEvChipsDecimals()));
                            return editor;
                        }
                        else {
                            editor.setIcon(GENERAL_DISABLED_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(), getEvChipsDecimals()));
                            return editor;
                        }
                    }
                    else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                        return editor;
                    }
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.netvshero")){
                    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
                    editor.setHorizontalTextPosition(SwingConstants.LEFT);
                    
                    // Unlike the other money columns, a zero here gives empty text and no icon.
                    // None of these branches return, so control falls through to the italic check
                    // further down.
                    if (result.getNbHands() > 0) {
                        if (result.getNetVsHero() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getNetVsHero(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else if (result.getNetVsHero() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNetVsHero(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else {
                            editor.setText("");
                        }
                    }
                    else {
                        editor.setText("-");
                    }
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.rake_rate")){
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    // The rake rate is shown only when some buy-in was paid; this guard is on
                    // total buy-ins, not on hands.
                    if (result.getTotalBuyins() > 0) {
                        editor.setText(SelnolinUtils.getDecimalFloat(result.getRakeRate(), 2) + " %");
                        return editor;
                    }
                    else {
                        editor.setText("-");
                        return editor;
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.rake")){

                    // Rake uses the getDecimalFloat overload without a decimals argument, so its
                    // rounding is that overload's default.
                    if (result.getNbHands() > 0) {
                        editor.setText(SelnolinUtils.getDecimalFloat(result.getRake()) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        return editor;
                    }
				    else {
                        editor.setText("-");
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        return editor;
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.name")){
				    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
				    editor.setHorizontalTextPosition(SwingConstants.LEFT);

					// Negative filter types are the date groupings. The row index packs the date
					// as a number, which the switch unpacks into Calendar fields.
					if (filterType < 0) {
					    
						// Label (left border adds a space before the label)
					    editor.setBorder(new EmptyBorder(0,5,0,0));
					    
					    String text;
						// Date dependent filter types
						switch (filterType) {
   	    					// Week
   	    					case -2: 
   	    					{
   	    						// Week grouping packs year * 100 + week: an index of 12345 gives
   	    						// week 45 and year 123.
   	    						int week = result.getIndexInt() % 100;
	                            int year = result.getIndexInt() / 100;

	                            Calendar calWeek = Calendar.getInstance();
	                            calWeek.set(Calendar.YEAR, year);
	                            calWeek.set(Calendar.WEEK_OF_YEAR, week);
	                            // Day 2 is Calendar.MONDAY. Setting WEEK_OF_YEAR and DAY_OF_WEEK
	                            // after the year makes Calendar resolve the date from them, so the
	                            // label shows that week's Monday. Zeroing the time fields keeps
	                            // the current clock out of the result.
	                            calWeek.set(Calendar.DAY_OF_WEEK, 2);
	                            calWeek.set(Calendar.HOUR_OF_DAY, 0);
	                            calWeek.set(Calendar.MINUTE, 0);
	                            calWeek.set(Calendar.SECOND, 0);
	                            calWeek.set(Calendar.MILLISECOND, 0);
							    
	                            text = dfWeek.format(calWeek.getTime());
	                            
	                            break;
	                        }
							// Month
							case -3:
			                {
							    // Month grouping packs year * 100 + month: an index of 12307 gives
							    // month 7 and year 123.
							    int month = result.getIndexInt() % 100;
							    int year = result.getIndexInt() / 100;
							    
							    Calendar calMonth = Calendar.getInstance();
							    calMonth.set(Calendar.YEAR, year);
							    // Calendar months count from 0, so the stored 1-based month is
							    // shifted down; day 1 anchors the label to the start of the month.
							    calMonth.set(Calendar.MONTH, month - 1);
							    calMonth.set(Calendar.DAY_OF_MONTH, 1);
                                calMonth.set(Calendar.HOUR_OF_DAY, 0);
                                calMonth.set(Calendar.MINUTE, 0);
                                calMonth.set(Calendar.SECOND, 0);
                                calMonth.set(Calendar.MILLISECOND, 0);
							    
							    text = dfMonth.format(calMonth.getTime());
							    
							    break;
			                }
							// Day
							case -1:
			                {
							    // Day grouping packs year * 10000 + month * 100 + day: an index of
							    // 1230517 gives year 123, remainder 517, month 5 and day 17.
							    int year = result.getIndexInt() / 10000;
							    int tmp = result.getIndexInt() % 10000;
							    int month = tmp / 100;
							    int day = tmp % 100;
							    
							    Calendar calDay = Calendar.getInstance();
							    calDay.set(Calendar.YEAR, year);
							    calDay.set(Calendar.MONTH, month - 1);
							    calDay.set(Calendar.DAY_OF_MONTH, day);
							    calDay.set(Calendar.HOUR_OF_DAY, 0);
                                calDay.set(Calendar.MINUTE, 0);
                                calDay.set(Calendar.SECOND, 0);
                                calDay.set(Calendar.MILLISECOND, 0);
							    
							    text = dfDay.format(calDay.getTime());
							    
							    break;
			                }
			                
							// Any other negative code prints the raw index.
							default:
			                {
			                    text = "" + result.getIndexInt();
			                }
						}
						

						editor.setText(text);
						// Every date grouping gets the same filtered icon, with the text padded by
						// the 5-pixel left border set before the switch.
						editor.setIcon(filteredIcon);
						return editor;
					}
					else if (filterType == 20) {
					    // Label
					    editor.setText(SelnolinApplication.getGameService().getLimitsconfiguration(getSessionType()).getLevelName(result.getIndexInt()) + " " + SelnolinApplication.getParametersService().getCurrencyText());
					    
						// Icones
						int limit = 1;
						// The level index picks one of four limit icons: 3 and below map to 1, 4
						// and 5 to 2, 6 to 8 to 3, and 9 upward to 4. For example, level 7 loads
						// /images/sessions/limit/3.png. The text is the level name from the
						// session type's limit configuration, followed by the currency text.
						if (result.getIndexInt() <= 3) {
						    limit = 1;
						}
						else if (result.getIndexInt() <= 5) {
						    limit = 2;
						}
						else if (result.getIndexInt() <= 8) {
						    limit = 3;
						}
						else {
						    limit = 4;
						}
						editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/limit/" + limit + ".png")));
						
						return editor;
					}
					else if (filterType == 50) {
					    // Label
					    editor.setText("L" + result.getIndexInt());
					    // Filter 50 shows the index prefixed with L and sets no icon.
					    return editor;
					}
					else if (filterType == 21) {
						// Text
					    editor.setText(I18NManager.getMessage("filter.navigation.seats.cbx." + result.getIndexInt()));
						// Icones
			            editor.setIcon(XImageIcon.getIcon(new String("/images/resultsHands/" + result.getIndexInt() + ".png")));
			            // Seat, structure, specialty and site groupings share one pattern: the
			            // same index completes both a message key for the text and an image path
			            // for the icon.
			            return editor;
					}
					else if (filterType == 22) {
						// Text
					    editor.setText(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + result.getIndexInt()));
						// Icones
			            editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/structure/" + result.getIndexInt() + ".png")));
			            return editor;
					}
                    else if (filterType == 40) {
                        // Text
                        editor.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + result.getIndexInt()));
                        // Icones
                        editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + result.getIndexInt() + ".png")));
                        return editor;
                    }
                    else if (filterType == 36) {
                        // Text
                        editor.setText(getCategoryText(result.getIndexInt()) + "   "); // space before the color border
                        // Border
                        editor.setBorder(new MatteBorder(0, 0, 0, 15, getCategoryColor(result.getIndexInt())));
                        // Category rows draw a 15-pixel stripe on the right in the category's
                        // colour, and the three trailing spaces keep the text off that stripe.
                        // Negative category values get a fixed message as text.
                        return editor;
                    }
					else if (filterType == 43) {
						// Text
					    editor.setText(I18NManager.getMessage("sites." + result.getIndexInt() + ".name"));
						// Icones
			            editor.setIcon(XImageIcon.getIcon(new String("/images/sites/icons/" + result.getIndexInt() + ".png")));
			            return editor;
					}
					else if (filterType == 31) {
					    int hour = result.getIndexInt();
                        // Text
					    editor.setText(I18NManager.getMessage("filter.hour.btn." +hour));
						// Icones
						int schedule = 1;
						// The hour picks one of four schedule icons: 5 to 10 gives 1, 11 to 16
						// gives 2, 17 to 22 gives 3, and 23 or 0 to 4 falls to 4. For example,
						// hour 14 loads schedule icon 2.
						if (hour >= 5 && hour <= 10){
						    schedule = 1;
						}
						else if (hour >= 11 && hour <= 16){
						    schedule = 2;
						}
						else if (hour >= 17 && hour <= 22){
						    schedule = 3;
						}
						else {
						    schedule = 4;
						}
		                editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/schedules/" + schedule + ".png")));
			            return editor;
					}
					else if (filterType == 30) {
					    // Here the index is already the schedule number, so it is used directly
					    // for both the icon path and the message key, sharing the icons of the
					    // hour grouping above.
					    int schedule = result.getIndexInt();
						// Icones
		                editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/schedules/" + schedule + ".png")));
			            // Text
					    editor.setText(I18NManager.getMessage("legend.session.schedules." + schedule));
			            return editor;
					}
					else if (filterType == 32) {
					    editor.setText(I18NManager.getMessage("filter.day." + result.getIndexInt()));
                        // Day-of-week, entries, place and finish groupings only translate the
                        // index through a message key and use the generic filtered icon.
                        editor.setIcon(filteredIcon);
                        return editor;
					}
					else if (filterType == 26) {
					    editor.setText(I18NManager.getMessage("filter.navigation.entries.cbx." + result.getIndexInt()));
						// Icones
		                editor.setIcon(filteredIcon);
			            return editor;
					}
					else if (filterType == 25) {
					    editor.setText(I18NManager.getMessage("filter.navigation.place.cbx." + result.getIndexInt()));
						// Icones
		                editor.setIcon(filteredIcon);
			            return editor;

					}
                    else if (filterType == 42) {
                        // The index is the finish category, as the finish filter numbers it.
                        editor.setText(I18NManager.getMessage("results.columns.finish."+result.getIndexInt()));
                        // Icones
                        editor.setIcon(filteredIcon);
                        return editor;
                    }
                    else if (filterType == 29) {
                        // The index is a player id; both the text and the icon come from the
                        // player the service returns.
                        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(result.getIndexInt());
                        editor.setText(player.getPseudo());
                        // Icones
                        editor.setIcon(player.getIcon());
                        return editor;
                    }
                    else if (filterType == 44) {
                        PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(result.getIndexInt());
                        // Alias id 0 shows a dash instead of the pseudo with an @ prefix; no icon
                        // is set in either case.
                        if (alias.getId() == 0) {
                            editor.setText("-");
                        }
                        else {
                            editor.setText("@"+alias.getPseudo());
                        }
                        // Return editor
                        return editor;
                    }
                    else if (filterType == 38) {
                        // Text
                        String text = "";
                        // Prize pool grouping: the flag marks a zero prize pool, which is shown as
                        // an unknown-prize-pool message instead of an amount.
                        boolean empty = false;
                        // Integer value
                        if (result.getIndexFloat() % 1 == 0) {
                            // A whole value such as 25.0 prints through the int form as 25, while
                            // 2.5 keeps its fraction; the % 1 test tells the two apart.
                            text = String.valueOf(result.getIndexInt());
                            if(result.getIndexInt() == 0) {
                                empty = true;
                            }
                        }
                        // Float value
                        else {
                            text = String.valueOf(result.getIndexFloat());
                            if(result.getIndexFloat() == 0) {
                                empty = true;
                            }
                        }
                        if (!empty) {
                            editor.setText(text + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else {
                            editor.setText(I18NManager.getMessage("filter.navigation.prizepool.unknown"));
                        }
                        editor.setIcon(filteredIcon);
                        return editor;
                    }
					else if (filterType == 46) {
						// Text
					    editor.setText(SimplePokerGame.getSpinXText(result.getIndexFloat()));
			            // The text comes from SimplePokerGame.getSpinXText applied to the float
			            // index, with the generic filtered icon.
			            editor.setIcon(filteredIcon);
			            return editor;
					}
					else if (filterType == 39) {
						// Text
					    editor.setText(I18NManager.getMessage("filter.navigation.last_hand_percentage."+result.getIndexInt())+" %");
			            // The percentage bucket label gets a percent sign appended here, but not
			            // in the plain-text method.
			            editor.setIcon(filteredIcon);
			            return editor;
					}
                    else if (filterType == 51) {
                        // Text
                    
                        if (getSessionType() == 1) {
                            // Session type 1 shows the value with number shortcuts and no
                            // currency; any other session type shows 2 decimals followed by the
                            // currency text.
                            editor.setText(""+SelnolinUtils.getNumberWithShortcuts(result.getIndexFloat()));
                        }
                        else {
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getIndexFloat(), 2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        editor.setIcon(filteredIcon);
                        return editor;
                    }
                    else if (filterType == 53 || filterType == 54 || filterType == 55) {
                        // Text
                        editor.setText(result.getIndexInt() == 0 ? I18NManager.getMessage("hands.repartition.level.unknown"): I18NManager.getMessage("hands.columns.level")+" " + result.getIndexInt());
                        // Level groupings 53, 54 and 55 share one branch: index 0 shows the
                        // unknown-level message, and any other index shows the level label
                        // followed by the number.
                        editor.setIcon(filteredIcon);
                        return editor;
                    }
                    // A filter type with no branch returns the label with only the alignment set,
                    // so the name cell is blank.
                    return editor;
				}
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.roi")){
				    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
				    editor.setHorizontalTextPosition(SwingConstants.LEFT);
				    // ROI is shown only when buy-ins were paid. getROI returns an int, printed
				    // with a percent sign and no decimals.
				    if (result.getTotalBuyins() > 0) {
					    int ROI = result.getROI();
	                    
	                    // Unlike the net columns, zero ROI counts as a gain and takes the OK icon.
	                    if (ROI >= 0) {
	                        editor.setIcon(GENERAL_OK_ICON);
	                    }
	                    else {
	                        editor.setIcon(GENERAL_NOK_ICON);
	                    }
	                    editor.setText(ROI+"%");
				    }
				    else {
				        editor.setText("-");
				        editor.setHorizontalAlignment(SwingConstants.CENTER);
				    }
				    // This branch returns before the shared italic check below, so it repeats that
				    // check: filter-44 rows with index 0 are set in italics.
				    if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
				        editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
				    }
                    return editor;
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_buyin")){
				    
				    editor.setHorizontalAlignment(SwingConstants.CENTER); 
	                // Average buy-in and the columns after it do not return inside their branch.
	                // They fall through to the shared italic check and then to the final return.
	                if (result.getNbSessions() > 0) {
	                    editor.setText(SelnolinUtils.getDecimalFloat(result.getAverageBuyIn()) + " " + SelnolinApplication.getParametersService().getCurrencyText());
	                }
	                else {
	                    editor.setText("-");
	                }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_net")){
				    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
				    editor.setHorizontalTextPosition(SwingConstants.LEFT);
                    // Same three-way sign rules and hand guard as the net column, applied to the
                    // average net per session.
                    if (result.getNbHands() > 0) {
                        if (result.getAverageNet() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getAverageNet(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else if (result.getAverageNet() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getAverageNet(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else {
                            editor.setIcon(GENERAL_DISABLED_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getAverageNet(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                    }
                    else {
                        editor.setText("-");
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_time")){
				    editor.setHorizontalAlignment(SwingConstants.CENTER); 
                    // Average time arrives preformatted from the result; only the empty case is
                    // handled here.
                    if (result.getNbSessions() > 0) {
                        editor.setText(result.getAverageTimeStr());
                    }
                    else {
                        editor.setText("-");
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.hourly_net")){
				    editor.setHorizontalAlignment(SwingConstants.RIGHT); 
				    editor.setHorizontalTextPosition(SwingConstants.LEFT);
				    // Hourly net follows the net column's sign and icon rules.
				    if (result.getNbHands() > 0) {
                        if (result.getNetHourly() > 0) {
                            editor.setIcon(GENERAL_OK_ICON);
                            editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getNetHourly(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else if (result.getNetHourly() < 0) {
                            editor.setIcon(GENERAL_NOK_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNetHourly(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                        else {
                            editor.setIcon(GENERAL_DISABLED_ICON);
                            editor.setText(SelnolinUtils.getDecimalFloat(result.getNetHourly(),2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        }
                    }
                    else {
                        editor.setText("-");
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.hourly_nbhands")){
				    editor.setHorizontalAlignment(SwingConstants.CENTER); 
                    // Hands per hour needs at least one session; otherwise a dash is shown.
                    if (result.getNbSessions() > 0) {
                        editor.setText("" + result.getNbHandsHourly());
                    }
                    else {
                        editor.setText("-");
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.itm")){
				    editor.setHorizontalAlignment(SwingConstants.CENTER);
				    // The ITM percentage arrives from the result as a ready string.
				    if (result.getNbSessions() > 0) {
                        editor.setText(result.getPourcentITM());
                    }
                    else {
                        editor.setText("-");
                    }
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.roi")){
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    if (result.getRoi() > 0) {
                        if (isSelectedV) {
                            editor.setForeground(blackColor);
                        }
                        else {
                            editor.setForeground(blueColor);
                        }
                        editor.setText("+"+SelnolinUtils.getDecimalFloat(result.getRoi(),1)+" %");
                    }
                    else if (result.getRoi() < 0) {
                        editor.setForeground(redColor);
                        editor.setText(SelnolinUtils.getDecimalFloat(result.getRoi(),1)+" %");
                    }
                    else {
                        editor.setText("-");
                    }
                }
				else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.amount_global")){
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    // Total buy-ins are shown only when there are sessions, with 2 decimals and
                    // the currency text.
                    if (result.getNbSessions() > 0) {
                        editor.setText(SelnolinUtils.getDecimalFloat(result.getTotalBuyins(), 2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                    }
                    else {
                        editor.setText("-");
                    }
                }
                else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.gain")){
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    // Only a positive raw gain is shown; zero or negative gives a dash.
                    if (result.getRawGain() > 0) {
                        editor.setText(SelnolinUtils.getDecimalFloat(result.getRawGain(), 2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                    }
                    else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }
                
				// Italic font for the pseudo result without alias
                if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
                    // Reached by the branches that did not return and by unmatched column names:
                    // filter-44 rows with index 0 get an italic copy of the current font.
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                    return editor;
                }
				
			}
			
		} catch (Exception e) {
			// Errors are logged here and do not propagate into Swing's painting; the label built
			// so far is still returned.
			SelnolinUtils.error(e.getMessage(), e);
		}

		// Return editor
		return editor;
	}

	/**
	 * @return the sessionType
	 */
	public int getSessionType() {
		return sessionType;
	}

    /**
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(int total) {
        // Must be called with the table's total session count before the percentage column
        // renders, since both the label and the text method divide by it.
        this.total = total;
    }

    /**
     * Returns the same cell content as plain text for a given row and model-mapped column, needing
     * only the paging table rather than a JTable. Icons, colours and most currency and percent
     * suffixes are left out. An unknown column yields an empty string.
     */
    public String getTableCellRendererText(PagingTable<GameResult> pagingTable, GameResult result, int column) {
        StringBuffer text = new StringBuffer();
        try {
            // Same view-to-model mapping as the renderer, taken from the paging table's own
            // JXTable.
            column = pagingTable.getTable().getColumnExt(column).getModelIndex(); 
            
            // Same share as the label, for example 12.5 for 25 of 200 sessions, with a trailing
            // space but no percent sign.
            if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.percentage")){
                text.append(SelnolinUtils.getDecimalFloat(result.getNbSessions()*100f / getTotal(), 2) + " ");
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbsessions")){
                text.append(result.getNbSessions() + "");
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbentries")){
                if (result.getNbSessionsWithPlayers() > 0) {
                    // Same entrant average and zero guard as the label.
                    text.append(Math.round(result.getNbPlayers() / result.getNbSessionsWithPlayers()));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.nbhands")){
                text.append(result.getNbHands() + "");
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.net")){
                // Net, EV, per-hundred, average and hourly amounts keep the plus sign for gains
                // but drop the currency text.
                if (result.getNbHands() > 0) {
                    if (result.getNetGain() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getNetGain(),2));
                    }
                    else if (result.getNetGain() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetGain(),2));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetGain(),2));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.netev")) {
                if (result.getNbHands() > 0) {
                    if (result.getNetEvGain() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2));
                    }
                    else if (result.getNetEvGain() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetEvGain(),2));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.net100")) {
                if (result.getNbHands() > 0) {
                    if (result.getNet100() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getNet100(),2));
                    }
                    else if (result.getNet100() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNet100(),2));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNet100(),2));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.evChips")) {
                if (result.getNbHands() > 0) {
                    if (result.getEvChipsPerGame() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(),getEvChipsDecimals()));
                    }
                    else if (result.getEvChipsPerGame() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(),getEvChipsDecimals()));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getEvChipsPerGame(),getEvChipsDecimals()));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.netvshero")){
                // Zero net against the hero appends nothing, matching the empty label.
                if (result.getNbHands() > 0) {
                    if (result.getNetVsHero() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getNetVsHero(),2));
                    }
                    else if (result.getNetVsHero() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetVsHero(),2));
                    }
                    else {
                        text.append("");
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.rake_rate")){
                // Rake rate with 2 decimals but without the percent sign.
                if (result.getTotalBuyins() > 0) {
                    text.append(SelnolinUtils.getDecimalFloat(result.getRakeRate(), 2));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.rake")){

                if (result.getNbHands() > 0) {
                    text.append(SelnolinUtils.getDecimalFloat(result.getRake()));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.name")){

                // Date groupings unpack the index exactly as in the renderer.
                if (filterType < 0) {
                    
                    // Date dependent filter types
                    switch (filterType) {
                        // Week
                        case -2: 
                        {
                            int week = result.getIndexInt() % 100;
                            int year = result.getIndexInt() / 100;

                            Calendar calWeek = Calendar.getInstance();
                            calWeek.set(Calendar.YEAR, year);
                            calWeek.set(Calendar.WEEK_OF_YEAR, week);
                            calWeek.set(Calendar.DAY_OF_WEEK, 2);
                            calWeek.set(Calendar.HOUR_OF_DAY, 0);
                            calWeek.set(Calendar.MINUTE, 0);
                            calWeek.set(Calendar.SECOND, 0);
                            calWeek.set(Calendar.MILLISECOND, 0);
                            
                            text.append(dfWeek.format(calWeek.getTime()));
                            
                            break;
                        }
                        // Month
                        case -3:
                        {
                            int month = result.getIndexInt() % 100;
                            int year = result.getIndexInt() / 100;
                            
                            Calendar calMonth = Calendar.getInstance();
                            calMonth.set(Calendar.YEAR, year);
                            calMonth.set(Calendar.MONTH, month - 1);
                            calMonth.set(Calendar.DAY_OF_MONTH, 1);
                            calMonth.set(Calendar.HOUR_OF_DAY, 0);
                            calMonth.set(Calendar.MINUTE, 0);
                            calMonth.set(Calendar.SECOND, 0);
                            calMonth.set(Calendar.MILLISECOND, 0);
                            
                            text.append(dfMonth.format(calMonth.getTime()));
                            
                            break;
                        }
                        // Day, formatted according to locale
                        case -1:
                        {
                            int year = result.getIndexInt() / 10000;
                            int tmp = result.getIndexInt() % 10000;
                            int month = tmp / 100;
                            int day = tmp % 100;
                            
                            Calendar calDay = Calendar.getInstance();
                            calDay.set(Calendar.YEAR, year);
                            calDay.set(Calendar.MONTH, month - 1);
                            calDay.set(Calendar.DAY_OF_MONTH, day);
                            calDay.set(Calendar.HOUR_OF_DAY, 0);
                            calDay.set(Calendar.MINUTE, 0);
                            calDay.set(Calendar.SECOND, 0);
                            calDay.set(Calendar.MILLISECOND, 0);
                            
                            // The day grouping here formats through
                            // SelnolinUtils.formatDateForLocale with the current locale, instead
                            // of the dfDay pattern used for the label.
                            text.append(SelnolinUtils.formatDateForLocale(calDay.getTime(), I18NManager.getCurrentLocale()));
                            
                            break;
                        }
                        
                        default:
                        {
                            // Any other negative code falls back to the raw index.
                            text.append("" + result.getIndexInt());
                        }
                    }
                    
                } else if (filterType == 20) {
                    // Label
                    text.append(SelnolinApplication.getGameService()
                            .getLimitsconfiguration(getSessionType()).getLevelName(result.getIndexInt()));
                } else if (filterType == 50) {
                    // Label
                    text.append("L" + result.getIndexInt());
                } else if (filterType == 21) {
                    // Text
                    text.append(I18NManager.getMessage("filter.navigation.seats.cbx." + result.getIndexInt()));
                } else if (filterType == 22) {
                    // Text
                    text.append(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + result.getIndexInt()));
                } else if (filterType == 40) {
                    // Text
                    text.append(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + result.getIndexInt()));
                } else if (filterType == 36) {
                    // Text
                    text.append(getCategoryText(result.getIndexInt()));
                } else if (filterType == 43) {
                    // Text
                    text.append(I18NManager.getMessage("sites." + result.getIndexInt() + ".name"));
                } else if (filterType == 31) {
                    // Hour and schedule groupings give only their translated text; the renderer's
                    // icon buckets have no text counterpart.
                    int hour = result.getIndexInt();
                    // Text
                    text.append(I18NManager.getMessage("filter.hour.btn." + hour));
                } else if (filterType == 30) {
                    int schedule = result.getIndexInt();
                    text.append(I18NManager.getMessage("legend.session.schedules." + schedule));
                } else if (filterType == 32) {
                    text.append(I18NManager.getMessage("filter.day." + result.getIndexInt()));
                } else if (filterType == 26) {
                    text.append(I18NManager.getMessage("filter.navigation.entries.cbx." + result.getIndexInt()));
                } else if (filterType == 25) {
                    text.append(I18NManager.getMessage("filter.navigation.place.cbx." + result.getIndexInt()));
                } else if (filterType == 42) {
                    text.append(I18NManager
                            .getMessage("results.columns.finish." + result.getIndexInt()));
                } else if (filterType == 29) {
                    PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(
                            result.getIndexInt());
                    // Player lookup as in the renderer, keeping only the pseudo.
                    text.append(player.getPseudo());
                } else if (filterType == 44) {
                    PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(
                            result.getIndexInt());
                    // Alias id 0 gives a dash; otherwise the pseudo gets an @ prefix.
                    if (alias.getId() == 0) {
                        text.append("-");
                    } else {
                        text.append("@" + alias.getPseudo());
                    }
                } else if (filterType == 38) {
                    // Text
                    // Integer value
                    if (result.getIndexFloat() % 1 == 0) {
                        // Uses the same whole-number test as the label but has no zero case, so a
                        // zero pool prints 0 rather than the unknown message.
                        text.append(String.valueOf(result.getIndexInt()));
                    }
                    // Float value
                    else {
                        text.append(String.valueOf(result.getIndexFloat()));
                    }
                }

                else if (filterType == 46) {
                    // Text
                    text.append(SimplePokerGame.getSpinXText(result.getIndexFloat()));
                } else if (filterType == 39) {
                    // Text
                    text.append(I18NManager.getMessage("filter.navigation.last_hand_percentage."+ result.getIndexInt()));
                }
                else if (filterType == 51) {
                    // Text
                
                    if (getSessionType() == 1) {
                        // For session types other than 1, this is the one name branch that keeps
                        // the currency text, matching the label.
                        text.append(""+SelnolinUtils.getNumberWithShortcuts(result.getIndexFloat()));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getIndexFloat(), 2) + " "+ SelnolinApplication.getParametersService().getCurrencyText());
                    }
                }
                else if (filterType == 53 || filterType == 54 || filterType == 55) {
                    // Text
                    text.append(result.getIndexInt() == 0 ? I18NManager.getMessage("hands.repartition.level.unknown"): I18NManager.getMessage("hands.columns.level")+" " + result.getIndexInt());
                }
                
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.roi")){
                // The int ROI, without a percent sign.
                if (result.getTotalBuyins() > 0) {
                    int ROI = result.getROI();
                    text.append(ROI);
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_buyin")){


                // Average buy-in through the default-decimals overload, without currency.
                if (result.getNbSessions() > 0) {
                    text.append(SelnolinUtils.getDecimalFloat(result.getAverageBuyIn()));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_net")){

                if (result.getNbHands() > 0) {
                    if (result.getAverageNet() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getAverageNet(),2));
                    }
                    else if (result.getAverageNet() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getAverageNet(),2));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getAverageNet(),2));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.average_time")){
                if (result.getNbSessions() > 0) {
                    // Preformatted average time, as in the label.
                    text.append(result.getAverageTimeStr());
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.hourly_net")){
                if (result.getNbHands() > 0) {
                    if (result.getNetHourly() > 0) {
                        text.append("+"+SelnolinUtils.getDecimalFloat(result.getNetHourly(),2));
                    }
                    else if (result.getNetHourly() < 0) {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetHourly(),2));
                    }
                    else {
                        text.append(SelnolinUtils.getDecimalFloat(result.getNetHourly(),2));
                    }
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.hourly_nbhands")){
                if (result.getNbSessions() > 0) {
                    text.append("" + result.getNbHandsHourly());
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.itm")){
                if (result.getNbSessions() > 0) {
                    // The ITM string is copied as is.
                    text.append(result.getPourcentITM());
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("hands.results.column.roi")){
                if (result.getRoi() > 0) {
                    text.append("+"+SelnolinUtils.getDecimalFloat(result.getRoi(),1));
                }
                else if (result.getRoi() < 0) {
                    text.append(SelnolinUtils.getDecimalFloat(result.getRoi(),1));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.amount_global")){
                if (result.getNbSessions() > 0) {
                    // Total buy-ins with 2 decimals and no currency.
                    text.append(SelnolinUtils.getDecimalFloat(result.getTotalBuyins(), 2));
                }
                else {
                    text.append("-");
                }
            }
            else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("results.columns.gain")){
                if (result.getRawGain() > 0) {
                    // Positive raw gain only; otherwise a dash.
                    text.append(SelnolinUtils.getDecimalFloat(result.getRawGain(), 2));
                }
                else {
                    text.append("-");
                }
            }
        } catch (Exception e) {
            // Logged and swallowed; whatever was appended before the failure is still returned.
            SelnolinUtils.error(e.getMessage(), e);
        }

        // Return text
        return text.toString();
    }

    /**
     * Maps a category value to its name. Non-negative values come from the game service's
     * categorisation names, and any negative value reads the fixed categories_sessions.-1 message.
     */
    private String getCategoryText(int value) {
        String text;
        if (value >= 0) {
            text = SelnolinApplication.getGameService().getCategorisationName(value);
        }
        else {
            text = I18NManager.getMessage("categories_sessions.-1");
        }
        return text;
    }

    /**
     * Both branches ask the game service for the colour of the value, negative values included.
     * The result paints the category stripe in the name column.
     */
    private Color getCategoryColor(int value) {
        Color color;
        if (value >= 0) {
            color = SelnolinApplication.getGameService().getCategorisationColor(value);
        }
        else {
            color = SelnolinApplication.getGameService().getCategorisationColor(value);
        }
        return color;
    }
}
