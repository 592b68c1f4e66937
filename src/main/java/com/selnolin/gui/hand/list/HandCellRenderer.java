/*
 * Renders every cell of a paged hand-history table. Swing calls getTableCellRendererComponent with
 * a hand value, and the method looks up the column's name by model index, then builds a fresh
 * label or panel for that column from the hand's fields. The session type and two application
 * parameters decide, per cell, whether an amount appears as money, chips or big blinds. The shown
 * helper decides the sign, so a value that rounds to zero gets no text or icon. In compact view,
 * street columns use setActionPanel, getOwnAmount and getAmountKey to list actions and bet sizes.
 * The static border helpers frame the street where showdown occurred.
 */
package com.selnolin.gui.hand.list;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.statistic.PieChartInfos;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.statistic.view.HandsStatisticPieChart;
import com.selnolin.gui.utils.ColorUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.VerticalLayout;

/**
 * The Class HandCellRenderer is used in PagingTable to show Hands
 */
public class HandCellRenderer implements TableCellRenderer, StatisticVariables,
	FilterVariables {

    // DateFormat for the schedule of hands
    public static DateFormat		dfSchedule		= DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

    /**
     * Shared formatters for the start date columns: full weekday, short weekday (used with
     * dfSchedule's long date and short time) and a 24-hour clock. SimpleDateFormat keeps mutable
     * state, so these shared instances are meant for use from one thread, as Swing rendering is.
     */
    public static DateFormat		dfDay			= new SimpleDateFormat("EEEE");

    public static DateFormat		dfDayShort		= new SimpleDateFormat("EEE");

    public static SimpleDateFormat	dfTimeShort		= new SimpleDateFormat("HH:mm:ss");

    // Columns names
    public static final String		BOOKMARK_COLUMN				= "hands.columns.bookmark";

    /**
     * Each column key is compared with PagingColumn.getName() of the model column to pick a
     * rendering branch; a column whose name matches none of the branches renders as the plain
     * empty label.
     */
    public static final String		NOTES_COLUMN				= "hands.columns.notes";

    public static final String		SITE_COLUMN					= "hands.columns.site";

    public static final String		VIEW_DATE_COLUMN			= "hands.columns.view_date";

    public static final String		DAY_OF_WEEK_COLUMN			= "hands.columns.day";

    public static final String		START_DATE_COLUMN			= "hands.columns.start_date";
    /**
     * Time-only variant of the start date, rendered with dfTimeShort, e.g. 21:05:09.
     */
    public static final String		START_SIMPLE_DATE_COLUMN	= "hands.columns.start_simple_date";

    public static final String		PLAYER_COLUMN				= "hands.columns.player";

    public static final String		FORMAT_COLUMN				= "hands.columns.game_format";

    public static final String		CATEGORY_COLUMN				= "hands.columns.category";

    public static final String		SITUATION_COLUMN			= "hands.columns.situation";
    public static final String		LEVEL_COLUMN				= "hands.columns.level";
    public static final String		BLINDS_COLUMN				= "hands.columns.blinds";
    /**
     * Its cell shows the starting stack, with the text colored by depth in big blinds.
     */
    public static final String		ZONE_COLUMN					= "hands.columns.nb_bb";
    public static final String		POSITION_COLUMN				= "hands.columns.position";

    public static final String		PREFLOP_COLUMN				= "hands.columns.preflop";
    public static final String		ACTION_PREFLOP_1_COLUMN		= "hands.columns.action_preflop1";
    public static final String		STARTINGHAND_COLUMN			= "hands.columns.profiling";

    public static final String		FLOP_COLUMN					= "hands.columns.flop";
    public static final String		ACTION_FLOP_1_COLUMN		= "hands.columns.action_flop1";

    public static final String		TURN_COLUMN					= "hands.columns.turn";
    public static final String		ACTION_TURN_1_COLUMN		= "hands.columns.action_turn1";

    public static final String		RIVER_COLUMN				= "hands.columns.river";
    public static final String		ACTION_RIVER_1_COLUMN		= "hands.columns.action_river1";

    public static final String		PERCENTAGE_COLUMN			= "hands.columns.percentage";

    public static final String		RESULTS_COLUMN				= "hands.columns.results";
    public static final String		POT_COLUMN					= "hands.columns.pot";
    /**
     * Resolved once through I18NManager when the class is loaded, then reused as prefixes in the
     * pot and results cells.
     */
    public static final String		BONUS_STRING				= I18NManager.getMessage("hands.columns.bonus");
    public static final String		POT_STRING					= I18NManager.getMessage("hands.columns.pot");
    public static final String		RAKE_STRING					= I18NManager.getMessage("hands.columns.rake");

    public static final String		NET_BB_COLUMN				= "hands.columns.netBB";
    public static final String		NET_EV_BB_COLUMN			= "hands.columns.netEvBB";
    /**
     * Shares the NET_EV_BB_COLUMN branch and only changes which value is read from the hand.
     */
    public static final String		LINE_EV_COLUMN				= "hands.columns.line_ev";
    public static final String		DIFF_EV_BB_COLUMN			= "hands.columns.diffEvBB";

    public static final String		BONUS_COLUMN				= "hands.columns.bonus";

    public static final String		HOUR_COLUMN					= "hands.columns.hour";
    public static final String		BUTTON_COLUMN				= "hands.columns.button";
    public static final String		SESSION_TYPE_COLUMN			= "hands.columns.session_type";

    /**
     * VILAIN_NAME_COLUMN shows the name and the count of other players as text; VILAIN_COLUMN
     * shows cards, and in compact view the name as well.
     */
    public static final String		VILAIN_NAME_COLUMN			= "hands.columns.vilain_name";
    public static final String		VILAIN_COLUMN				= "hands.columns.vilain";
    /**
     * Both vs-hero keys share one branch, and it leaves the cell empty for rows holding the hero's
     * own data.
     */
    public static final String		VS_HERO_COLUMN				= "hands.columns.vs_hero";
    public static final String		VS_HERO_EV_COLUMN			= "hands.columns.vs_hero_ev";

    /* Setting the default border of actions */
    public static final Border		checkBorder					= new MatteBorder(0, 0, 2, 0, blueColor.brighter());
    /**
     * Each action gets a 2-pixel bottom underline, which getBorderOfAction picks by move type.
     * Check and call are in blue, bet and raise in red, three-bet and four-bet-plus in the same
     * darker red, and fold in grey.
     */
    public static final Border		callBorder					= new MatteBorder(0, 0, 2, 0, blueColor);
    public static final Border		betBorder					= new MatteBorder(0, 0, 2, 0, redColor.brighter());
    public static final Border		raiseBorder					= new MatteBorder(0, 0, 2, 0, redColor);
    public static final Border		treeBetBorder				= new MatteBorder(0, 0, 2, 0, redColor.darker());
    public static final Border		FourBetPlusBorder			= new MatteBorder(0, 0, 2, 0, redColor.darker());
    public static final Border		foldBorder					= new MatteBorder(0, 0, 2, 0, greyColor);

    /**
     * Two pixels of top padding above the card rows in the street and villain cells.
     */
    public static final Border		topEmptyBorder				= new EmptyBorder(2, 0, 0, 0);

    /* Internal stuff */
    private static final Font		showDownFont				= (new JLabel()).getFont().deriveFont(9.5f);
    /**
     * Label prefixes for the diff-EV and vs-hero rows of the results cell: the message text
     * followed by ' : '.
     */
    private static final String		diffString					= I18NManager.getMessage("hands.columns.diffEvBB") + " : ";
    private static final String		vsHeroString				= I18NManager.getMessage("hands.columns.vs_hero") + " : ";
    /**
     * Left padding of 4 and right padding of 1 for the bookmark icon; rowNumberBorder pads the row
     * index by 6 on every side.
     */
    private static final Border		firstColumnBorder			= new EmptyBorder(0, 4, 0, 1);
    private static final Border		rowNumberBorder				= new EmptyBorder(6, 6, 6, 6);

    /**
     * Read only for isCompactView. Inside the render method, a local of the same name shadows it
     * with the table found by walking up the parents.
     */
    private PagingTable<SimplePokerHand>	pagingTable;

    /**
     * Must be called before the first render, because the compact lookup at the top of the render
     * method reads this field.
     */
    public void setPagingTable(PagingTable<SimplePokerHand> pagingTable) {
	this.pagingTable = pagingTable;
    }

    /**
     * Returns the amount as the cell would show it, so callers test its sign after rounding. For
     * session type 2 with the money option, bb times bigBlindForStat is rounded to cents: 2.5 bb
     * at 0.02 gives round(5.0)/100 = 0.05. For type 1 with the chips option it rounds to whole
     * chips, so 0.3 bb at 1 gives 0 and the cell stays blank. Otherwise bb goes through get1Float.
     */
    private static float shown(SimplePokerHand hand, float bb) {
	if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney())
	    return (float) (Math.round(bb * hand.getBigBlindForStat() * 100) / (float) 100);
	else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips())
	    return Math.round(bb * hand.getBigBlindForStat());
	else
	    return SelnolinUtils.get1Float(bb);
    }

    /**
     * Builds a new component on every call, so each cell's overridden getters capture that cell's
     * hand, row and selection. The value must be a SimplePokerHand: getSimpleHand() supplies the
     * displayed data, while the outer object's id marks the placeholder row. Branches that return
     * early build their own component; the others fill the shared editor label and reach the final
     * return.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value,
	    boolean isSelected, boolean hasFocus, final int row, int column) {
	// Compact view adds extra lines (player name, action rows, villain name) and reads site icons
	// from a different folder.
	final boolean compact = pagingTable.isCompactView();
	final SimplePokerHand content = (SimplePokerHand) value;
	final SimplePokerHand hand = content.getSimpleHand();
	final int category = hand.getCategory();
	final String currencyStr = I18NManager.getMessage("currency.logo." + hand.getCurrency());

	// Walks up from the JTable to the enclosing PagingTable. The loop has no other exit, so this
	// renderer may only be installed on a table nested in a PagingTable.
	Container parent = table.getParent();

	while (!(parent instanceof PagingTable)) {
	    parent = parent.getParent();
	}

	List<PagingColumn> columnIdentifiers = null;
	@SuppressWarnings("unchecked")
	PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;

	columnIdentifiers = pagingTable.getColumnsIdentifiers();
	// Converts the view index to the model index, so the name lookup still matches after the user
	// reorders columns; this cast requires the table to be a JXTable.
	column = ((JXTable) table).getColumnExt(column).getModelIndex();

	// Default label for simple text cells. Its getters are overridden instead of calling setters,
	// so the background always follows this call's selection state, and a placeholder row paints
	// black.
	JLabel editor = new JLabel() {
	    @Override
	    public boolean isOpaque() {
		return true;
	    }

	    @Override
	    public Color getBackground() {
		if (content.getId() == -1)
		    return Color.BLACK;
		if (isSelected)
		    return selectedLineColor;
		else if (row % 2 == 0)
		    return notSelectedLineColorOdd;
		else
		    return notSelectedLineColorOdd;
	    }

	    @Override
	    public Color getForeground() {
		return Color.WHITE;
	    }
	};

	// An id of -1 marks a placeholder row. Only its start date column gets the centered,
	// underlined text; its other cells stay blank on black.
	if (content.getId() == -1) {
	    if ((columnIdentifiers.get(column)).getName().equals(START_DATE_COLUMN)) {
		editor.setText("<html><u>Voir plus de mains</u></html>");
		editor.setHorizontalAlignment(SwingConstants.CENTER);
	    }
	} else {
	    // The row.number column is matched by a literal key and gets a dark blue label with the
	    // 1-based view row, so row 0 shows 1.
	    if ((pagingTable.getColumnsIdentifiers().get(column)).getName().equals("row.number")) {
		JLabel label = new JLabel("" + (row + 1)) {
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
	    } else if ((columnIdentifiers.get(column)).getName()
		    .equals(START_DATE_COLUMN)) {
		try {

		    // Copies the start date into a plain Date before formatting. The compact layout puts
		    // the player name between the bold date line and the session name, and any 'HUD:'
		    // marker is removed from the session name.
		    Date date = new Date(hand.getStartDate().getTime());
		    if (compact) {
			editor.setText("<html><b>" + dfDayShort.format(date) + " " + dfSchedule.format(date) + "</b><br>" + hand.getPlayerPseudo() + "<br>"
				+ hand.getSessionName().replace("HUD:", "") + "</html>");
		    } else {
			editor.setText("<html><b>" + dfDayShort.format(date) + " " + dfSchedule.format(date) + "</b><br>" + hand.getSessionName().replace("HUD:", "")
				+ "</html>");
		    }
		    editor.setHorizontalAlignment(JLabel.LEFT);
		} catch (Exception e) {
		    // A failure here, such as a null start date, is only logged; the editor is returned
		    // with whatever text it already had, possibly none.
		    SelnolinUtils.error("hand=" + hand);
		    SelnolinUtils.error("start_date=" + hand.getStartDate());
		}
		return editor;
	    } else if ((columnIdentifiers.get(column)).getName()
		    .equals(START_SIMPLE_DATE_COLUMN)) {
		try {
		    // Shows only the hour, minute and second of the start.
		    editor.setText("" + dfTimeShort.format(hand.getStartDate()));
		    editor.setHorizontalAlignment(JLabel.LEFT);
		} catch (Exception e) {
		    SelnolinUtils.error("start_date error:" + hand.getStartDate());
		}
		return editor;
	    }

	    else if ((columnIdentifiers.get(column)).getName()
		    .equals(CATEGORY_COLUMN)) {

		// A category of 0 or more gives a block filled with that category's color, with the
		// category name as tooltip; a negative category falls back to the empty editor.
		if (hand.getCategory() > -1) {
		    JLabel colorEditor = new JLabel() {
			@Override
			public boolean isOpaque() {
			    return true;
			}

			@Override
			public Color getBackground() {
				return SelnolinApplication.getHandService().getCategorisationColor(category);
			}
		    };
			colorEditor.setToolTipText(SelnolinApplication.getHandService().getCategorisationName(hand.getCategory()));
		    return colorEditor;

		} else {
		    return editor;
		}
	    }

	    else if (columnIdentifiers.get(column).getName()
		    .equals(BOOKMARK_COLUMN)) {
		// Both bookmark states show the matching icon and put the hand id in brackets after the
		// tooltip text, e.g. '...[1532]'.
		editor.setBorder(firstColumnBorder);
		editor.setHorizontalAlignment(JLabel.CENTER);
		if (hand.isBookmark()) {
		    editor.setToolTipText(I18NManager.getMessage("hands.tooltip.unbookmark") + "[" + hand.getId() + "]");
		    editor.setIcon(bookmarkIcon);

		} else {

		    editor.setToolTipText(I18NManager.getMessage("hands.tooltip.bookmark") + "[" + hand.getId() + "]");
		    editor.setIcon(noBookmarkIcon);
		}
		return editor;
	    } else if ((pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NOTES_COLUMN)) {

		editor.setHorizontalAlignment(JLabel.CENTER);
		editor.setToolTipText(I18NManager.getMessage("hands.tooltip.notes"));
		// Notes are fetched from the hand service only when the hand reports having some;
		// otherwise the generic notes tooltip stays and no icon is set.
		if (hand.hasNotes()) {
			String notes = SelnolinApplication.getHandService().getHandNotes(hand.getId());
			// Escaping & first keeps the later &lt; and &gt; entities from being escaped a second
			// time. Newlines become <br> only after escaping, so those tags survive. Notes longer
			// than 60 characters get a fixed 320-pixel body width, so the tooltip wraps instead of
			// growing into one long line.
			editor.setToolTipText("<html><body" + (notes.length() > 60 ? " style='width:320px'" : "") + ">"
					+ notes.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
					+ "</body></html>");
		    editor.setIcon(notesIcon);
		}
		return editor;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(SITE_COLUMN)) {
		// The icon file is named after the room type; compact view reads it from the 32x32 folder
		// and normal view from the base icons folder.
		if (compact) {
		    editor.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "sites/icons/32x32/" + hand.getRoomType() + ".png")));
		} else {
		    editor.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "sites/icons/" + hand.getRoomType() + ".png")));
		}
		return editor;

	    } else if (columnIdentifiers.get(column).getName()
		    .equals(FORMAT_COLUMN)) {
		// Two stacked icons: the player count sits at the bottom of the upper cell and the game
		// variant at the top of the lower cell, so they meet in the middle.
		JPanel panel = new JPanel(new GridLayout(2, 1, 0, 0)) {
		    @Override
		    public boolean isOpaque() {
			return true;
		    }

		    @Override
		    public Color getBackground() {
			if (isSelected)
			    return selectedLineColor;
			else if (row % 2 == 0)
			    return notSelectedLineColorOdd;
			else
			    return notSelectedLineColorOdd;
		    }
		};

		// Number of players
		JLabel nbPlayersLabel = new JLabel(XImageIcon.getIcon(new String("/images/"
			+ "sessions/format/nbplayers/" + hand.getNbPlayers() + ".png")), SwingConstants.CENTER);
		nbPlayersLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		panel.add(nbPlayersLabel);

		// Session Variant (NLH, PLH, ...)
		JLabel variantLabel = new JLabel(XImageIcon.getIcon(new String("/images/"
			+ "sessions/variant/" + hand.getGameVariant() + ".png")));
		variantLabel.setVerticalAlignment(SwingConstants.TOP);
		panel.add(variantLabel);

		return panel;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(SITUATION_COLUMN)) {
		String html = "<html><table cellspacing=4 cellpadding=0 border=0>";
		// The stack color follows the starting stack truncated to whole big blinds, so 23.7 bb is
		// looked up as 23.
		String stackColor = ColorUtils.getHTMLColorString(GuiUtils.getNbBBColor((int) hand.getBbStart()));

		// Blinds row: session type 1 uses the MTT shortcut formatter and adds the ante after a
		// slash only when it is positive, e.g. 100/200/25. Other types show small and big blind
		// followed by the currency symbol.
		if (hand.getSessionType() == 1) {
		    html += "<tr><td nowrap>" + SelnolinUtils.getNumberWithShortcutsMTT(hand.getSmallBlind()) + "/" + SelnolinUtils.getNumberWithShortcutsMTT(hand.getBigBlind())
			    + ((hand.getAnte() > 0) ? "/" + SelnolinUtils.getNumberWithShortcutsMTT(hand.getAnte()) : "") + "</td></tr>";
		} else {
		    html += "<tr><td nowrap>" + SelnolinUtils.getNumberWithShortcuts(hand.getSmallBlind()) + "/" + SelnolinUtils.getNumberWithShortcuts(hand.getBigBlind()) + " "
			    + currencyStr + "</td></tr>";
		}
		// The stack row uses the same three display modes as shown: currency for type 2 with the
		// money option, rounded chips for type 1 with the chips option, and big blinds otherwise.
		if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
		    html += "<tr><td nowrap style='font-size:11px;font-weight:bold;color:" + stackColor + "'>" + SelnolinUtils.getBigDecimal(hand.getBbStart() * hand.getBigBlindForStat()) + " "
			    + currencyStr + "</td></tr>";
		} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
		    html += "<tr><td nowrap style='font-size:11px;font-weight:bold;color:" + stackColor + "'>"
			    + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(hand.getBbStart() * hand.getBigBlindForStat())) + " " + "</td></tr>";

		} else {
		    html += "<tr><td nowrap style='font-size:11px;font-weight:bold;color:" + stackColor + "'>" + SelnolinUtils.getDecimal1Float(hand.getBbStart()) + " bb" + "</td></tr>";
		}
		// The position label comes from the by-position chart message keys, with the hand's
		// position value as suffix.
		html += "<tr><td nowrap>" + I18NManager.getMessage("statistics.charts.by_position.columns." + hand.getPlayerPosition()) + "</td></tr>";
		html += "</table></html>";
		editor.setText(html);

		return editor;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(LEVEL_COLUMN)) {

		editor.setHorizontalAlignment(SwingConstants.CENTER);
		// A level of 0 or below leaves the cell empty.
		editor.setText(hand.getLevel() > 0 ? String.valueOf(hand.getLevel()) : "");
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(BLINDS_COLUMN)) {

		editor.setHorizontalAlignment(SwingConstants.CENTER);
		// Session type 2 shows the blinds in currency. Every other type uses the MTT formatter and
		// puts the ante after a dash, unlike the slash used in the situation cell.
		if (hand.getSessionType() == 2)
		    editor.setText(SelnolinUtils.getNumberWithShortcuts(hand.getSmallBlind()) + "/" + SelnolinUtils.getNumberWithShortcuts(hand.getBigBlind()) + " " + currencyStr);
		else {
		    editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(hand.getSmallBlind()) + "/" + SelnolinUtils.getNumberWithShortcutsMTT(hand.getBigBlind()) +
				   ((hand.getAnte() > 0) ? "-" + SelnolinUtils.getNumberWithShortcutsMTT(hand.getAnte()) : ""));
		}
	    } else if (columnIdentifiers.get(column).getName().equals(ZONE_COLUMN)) {
		// Replaces the shared editor with one whose text color follows stack depth; it still falls
		// through to the final return.
		editor = new JLabel() {
		    @Override
		    public boolean isOpaque() {
			return true;
		    }

		    @Override
		    public Color getBackground() {
			if (content.getId() == -1)
			    return Color.BLACK;
			if (isSelected)
			    return selectedLineColor;
			else if (row % 2 == 0)
			    return notSelectedLineColorOdd;
			else
			    return notSelectedLineColorOdd;
		    }

		    @Override
		    public Color getForeground() {
			return GuiUtils.getNbBBColor((int) hand.getBbStart());
		    }
		};
		// Bold first, then 11 points; the second deriveFont keeps the bold style set by the first.
		editor.setFont(editor.getFont().deriveFont(Font.BOLD));
		editor.setFont(editor.getFont().deriveFont(11.0f));
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
		    editor.setText(SelnolinUtils.getBigDecimal(hand.getBbStart() * hand.getBigBlindForStat()) + " " + currencyStr);
		} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
		    // In chip mode the stack is rounded to whole chips before formatting: 12.5 bb at a 400
		    // big blind gives 5000.
		    editor.setText(SelnolinUtils.getNumberWithShortcuts(Math.round(hand.getBbStart() * hand.getBigBlindForStat())));
		} else {
		    editor.setText(SelnolinUtils.getDecimal1Float(hand.getBbStart()) + " bb");
		}
	    } else if (columnIdentifiers.get(column).getName().equals(POSITION_COLUMN)) {
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		editor.setText(I18NManager.getMessage("statistics.charts.by_position.columns." + hand.getPlayerPosition()));
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(STARTINGHAND_COLUMN)) {
		JPanel panel = new JPanel(new VerticalLayout(1)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		String filterName = "";
		PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
			HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);

		// The hole cards are reduced to a starting-hand group. StartingHandGroups picks the
		// group's color, given the color of the same group in a starting-hands pie chart, and that
		// color paints a 15-pixel stripe left of the cards.
		int group = StartingHandGroups.getGroup(new HoleCards(hand.getPlayerCard1(), hand.getPlayerCard2()).getNewValue());
		Color color = StartingHandGroups.getColor(group, infoHands.getColor(group));

		cardsPanel.setBorder(new MatteBorder(0, 15, 0, 0, color));

		panel.add(GuiUtils.createCenteredPanel(cardsPanel));

		// Hold'em shows two card images and other game types show four; each file is named by
		// getPlayerCardNum.
		if (hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
		    JLabel card1 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(1) + ".png")));
		    JLabel card2 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(2) + ".png")));

		    cardsPanel.add(card1);
		    cardsPanel.add(card2);
		} else {
		    JLabel card1 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(1) + ".png")));
		    JLabel card2 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(2) + ".png")));
		    JLabel card3 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(3) + ".png")));
		    JLabel card4 = new JLabel(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + hand.getPlayerCardNum(4) + ".png")));

		    cardsPanel.add(card1);
		    cardsPanel.add(card2);
		    cardsPanel.add(card3);
		    cardsPanel.add(card4);
		}
		// Only compact view adds the preflop action row under the cards.
		if (compact) {
		    setActionPanel(hand.getActionPreflop1(), hand.getActionPreflop2(),
			    hand.getAmountPreflop1(), hand, panel);
		}
		// Wraps the content in a centered panel that paints the row background, because the inner
		// panels are transparent.
		JPanel finalPanel = createCenteredPanel(panel, isSelected ? selectedLineColor : notSelectedLineColorOdd);

		// A showdown on this street draws the orange frame. In compact view the frame also carries
		// the hand's percentage as its title, and a negative percentage falls back to the plain
		// frame.
		if (hand.getShowDownStreet() == PokerVariables.Step.PREFLOP) {
		    if (compact) {
			finalPanel.setBorder(getShowDownBorder(hand.getPercentage()));
		    } else {
			finalPanel.setBorder(getShowDownBorder());
		    }

		} else {
		    finalPanel.setBorder(getNoShowDownBorder());
		}

		return finalPanel;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(FLOP_COLUMN)) {
		JPanel panel = new JPanel(new VerticalLayout(1)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};
		panel.add(cardsPanel);

		JLabel card1 = new JLabel();
		JLabel card2 = new JLabel();
		JLabel card3 = new JLabel();

		// Board cards show when the first flop action's id is at or above the unknown statistic's
		// id, or when the hand reached showdown; otherwise the three labels have no icon. A card
		// number of 0 is drawn with image -1.
		if (hand.getActionFlop1().getId() >= Statistic.unknown.getId()
			|| hand.isShowDown()) {
		    card1.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + (hand.getCardNum(1) != 0 ? hand.getCardNum(1) : -1) + ".png")));
		    card2.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + (hand.getCardNum(2) != 0 ? hand.getCardNum(2) : -1) + ".png")));
		    card3.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + (hand.getCardNum(3) != 0 ? hand.getCardNum(3) : -1) + ".png")));
		}
		cardsPanel.add(card1);
		cardsPanel.add(card2);
		cardsPanel.add(card3);
		cardsPanel.setBorder(topEmptyBorder);
		if (compact) {
		    setActionPanel(hand.getActionFlop1(), hand.getActionFlop2(),
			    hand.getAmountFlop1(), hand, panel);
		}
		JPanel finalPanel = createCenteredPanel(panel, isSelected ? selectedLineColor : notSelectedLineColorOdd);

		if (hand.getShowDownStreet() == PokerVariables.Step.FLOP) {
		    if (compact) {
			finalPanel.setBorder(getShowDownBorder(hand.getPercentage()));
		    } else {
			finalPanel.setBorder(getShowDownBorder());
		    }
		} else {
		    finalPanel.setBorder(getNoShowDownBorder());
		}

		return finalPanel;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(TURN_COLUMN)) {
		JPanel panel = new JPanel(new VerticalLayout(1)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};
		panel.add(cardsPanel);
		JLabel card4 = new JLabel("", SwingConstants.CENTER);
		// The turn card shows when the first turn action has turn type 1 or 2, or on showdown. The
		// label goes straight into the vertical panel, below the empty cards row.
		if (hand.getActionTurn1().getStatisticType() == StatisticType.TURN_1
			|| hand.getActionTurn1().getStatisticType() == StatisticType.TURN_2
			|| hand.isShowDown()) {
		    card4.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + (hand.getCardNum(4) != 0 ? hand.getCardNum(4) : -1) + ".png")));
		}
		panel.add(card4);

		if (compact) {
		    setActionPanel(hand.getActionTurn1(), hand.getActionTurn2(),
			    hand.getAmountTurn1(), hand, panel);
		}

		JPanel finalPanel = createCenteredPanel(panel, isSelected ? selectedLineColor : notSelectedLineColorOdd);

		if (hand.getShowDownStreet() == PokerVariables.Step.TURN) {
		    if (compact) {
			finalPanel.setBorder(getShowDownBorder(hand.getPercentage()));
		    } else {
			finalPanel.setBorder(getShowDownBorder());
		    }
		} else {
		    finalPanel.setBorder(getNoShowDownBorder());
		}

		return finalPanel;
	    } else if (columnIdentifiers.get(column).getName()
		    .equals(RIVER_COLUMN)) {
		JPanel panel = new JPanel(new VerticalLayout(1)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};
		panel.add(cardsPanel);

		JLabel card5 = new JLabel("", SwingConstants.CENTER);
		// Same rule as the turn, using the river types; here the card sits inside the cards row.
		if (hand.getActionRiver1().getStatisticType() == StatisticType.RIVER_1
			|| hand.getActionRiver1().getStatisticType() == StatisticType.RIVER_2
			|| hand.isShowDown()) {
		    card5.setIcon(XImageIcon.getIcon(new String("/images/"
			    + "cards/medium/" + (hand.getCardNum(5) != 0 ? hand.getCardNum(5) : -1) + ".png")));
		}

		cardsPanel.add(card5);

		if (compact) {
		    setActionPanel(hand.getActionRiver1(), hand.getActionRiver2(),
			    hand.getAmountRiver1(), hand, panel);
		}

		JPanel finalPanel = createCenteredPanel(panel, isSelected ? selectedLineColor : notSelectedLineColorOdd);

		if (hand.getShowDownStreet() == PokerVariables.Step.RIVER) {
		    if (compact) {
			finalPanel.setBorder(getShowDownBorder(hand.getPercentage()));
		    } else {
			finalPanel.setBorder(getShowDownBorder());
		    }
		} else {
		    finalPanel.setBorder(getNoShowDownBorder());
		}

		return finalPanel;
	    } else if (columnIdentifiers.get(column)
		    .getName().equals(PERCENTAGE_COLUMN)) {

		editor.setHorizontalAlignment(SwingConstants.CENTER);
		// A percentage is written only when the showdown street's id is at least preflop's and the
		// value is not negative; 63 gives '63 %'.
		if (hand.getShowDownStreet().getId() >= PokerVariables.Step.PREFLOP.getId()) {
		    if (hand.getPercentage() >= 0) {
			editor.setText(hand.getPercentage() + " %");
		    }
		}

	    } else if (columnIdentifiers.get(column).getName().equals(POT_COLUMN)) {

		editor.setHorizontalAlignment(SwingConstants.CENTER);
		// The raw pot is divided by the big blind for the bb views, so a pot of 12 at a 0.5 big
		// blind reads 24 bb; the money view prints the pot as it is. Rake is held in big blinds
		// and is multiplied by bigBlindForStat for money.
		float pot = hand.getPot();

		if (hand.getSessionType() == 2) {
		    float rakeInBB = hand.getPlayerRakeInBB();

		    // With positive rake the cell becomes two HTML lines, pot then rake; with no rake it
		    // is a single line.
		    if (rakeInBB > 0) {
			if (SelnolinApplication.getParametersService().isHandCashMoney()) {
			    editor.setText("<html>" + POT_STRING + " : " + SelnolinUtils.getBigDecimal(pot) + " " + currencyStr + "<br>"
				    + RAKE_STRING + " : " + SelnolinUtils.getBigDecimal(rakeInBB * hand.getBigBlindForStat(), 3) + " " + currencyStr + "</html>");
			} else {
			    editor.setText("<html>" + POT_STRING + " : " + SelnolinUtils.getDecimal1Float(pot / hand.getBigBlind()) + " bb<br>"
				    + RAKE_STRING + " : " + SelnolinUtils.getDecimal1Float(rakeInBB) + " bb</html>");
			}
		    } else {
			if (SelnolinApplication.getParametersService().isHandCashMoney()) {
			    editor.setText(POT_STRING + " : " + SelnolinUtils.getBigDecimal(pot) + " " + currencyStr);
			} else {
			    editor.setText(POT_STRING + " : " + SelnolinUtils.getDecimal1Float(pot / hand.getBigBlind()) + " bb");
			}
		    }
		} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
		    // Type 1 in chip mode prints the raw pot through the MTT formatter, with no currency
		    // and no bb suffix.
		    editor.setText(POT_STRING + " : " + SelnolinUtils.getNumberWithShortcutsMTT(pot));
		} else {
		    editor.setText(POT_STRING + " : " + SelnolinUtils.getDecimal1Float(pot / hand.getBigBlind()) + " bb");
		}
	    } else if (columnIdentifiers.get(column).getName().equals(NET_BB_COLUMN)) {
		// Text and icon appear only when the value, after rounding as shown does, is non-zero.
		// Gains get a leading + and the OK icon, losses the NOK icon, and a zero result leaves the
		// cell empty.
		float netBB = hand.getBbWon();

		editor.setHorizontalAlignment(SwingConstants.LEFT);
		editor.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (shown(hand, netBB) > 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText("+" + SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText("+" + SelnolinUtils.getNumberWithShortcuts(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText("+" + SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_OK_ICON);
		} else if (shown(hand, netBB) < 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText(SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText(SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_NOK_ICON);
		}
	    } else if (columnIdentifiers.get(column).getName().equals(NET_EV_BB_COLUMN) ||
		       columnIdentifiers.get(column).getName().equals(LINE_EV_COLUMN)) {
		// Picks line-EV or plain EV winnings by column name; the formatting then follows the same
		// rules as the net column.
		float netBB = columnIdentifiers.get(column).getName().equals(LINE_EV_COLUMN) ?
		    hand.getBbWonLineEv() : hand.getBbWonEv();

		editor.setHorizontalAlignment(SwingConstants.LEFT);
		editor.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (shown(hand, netBB) > 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText("+" + SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText("+" + SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_OK_ICON);
		} else if (shown(hand, netBB) < 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText(SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText(SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_NOK_ICON);
		}
	    } else if (columnIdentifiers.get(column).getName().equals(DIFF_EV_BB_COLUMN)) {
		// The EV difference, formatted with the same sign, unit and icon rules as the net column.
		float netBB = hand.getDiffEv();

		editor.setHorizontalAlignment(SwingConstants.LEFT);
		editor.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (shown(hand, netBB) > 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText("+" + SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText("+" + SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_OK_ICON);
		} else if (shown(hand, netBB) < 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText(SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			editor.setText(SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    editor.setIcon(GENERAL_NOK_ICON);
		}
	    } else if (columnIdentifiers.get(column).getName().equals(BONUS_COLUMN)) {
		// The bonus is a whole number of big blinds. The money view multiplies it by getBigBlind,
		// so 3 at 0.5 shows 1.5 with the currency; a bonus of zero or below leaves the cell empty.
		int bonus = hand.getBonus();

		editor.setHorizontalAlignment(SwingConstants.LEFT);
		editor.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (bonus > 0) {
		    if (SelnolinApplication.getParametersService().isHandCashMoney()) {
			editor.setText(SelnolinUtils.getBigDecimal(bonus * hand.getBigBlind()) + " " + currencyStr);
		    } else {
			editor.setText(bonus + " bb");
		    }
		    editor.setIcon(GENERAL_OK_ICON);
		}
	    } else if (columnIdentifiers.get(column).getName().equals(VS_HERO_COLUMN) ||
		    columnIdentifiers.get(column).getName().equals(VS_HERO_EV_COLUMN)) {

		// Rows holding the hero's own data leave both vs-hero cells empty.
		if (!hand.isHeroData()) {
		    float vsHero = columnIdentifiers.get(column).getName().equals(VS_HERO_EV_COLUMN) ?
			    hand.getBbWonVsHeroEv() : hand.getBbWonVsHero();
		    // The sign test uses the value reduced by get1Float, but the text is built from the
		    // unreduced value, so each branch resets vsHeroBB to vsHero. When the reduced value is
		    // 0 the text is cleared.
		    float vsHeroBB = SelnolinUtils.get1Float(vsHero);

		    editor.setHorizontalAlignment(SwingConstants.LEFT);
		    editor.setHorizontalTextPosition(SwingConstants.RIGHT);

		    if (SelnolinUtils.get1Float(vsHeroBB) > 0) {
			vsHeroBB = vsHero;
			if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			    editor.setText("+" + SelnolinUtils.getBigDecimal(vsHeroBB * hand.getBigBlindForStat()) + " " + currencyStr);
			} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			    editor.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(vsHeroBB * hand.getBigBlindForStat())));
			} else {
			    editor.setText("+" + SelnolinUtils.getDecimal1Float(vsHeroBB) + " bb");
			}
			editor.setIcon(GENERAL_OK_ICON);
		    } else if (SelnolinUtils.get1Float(vsHeroBB) < 0) {
			vsHeroBB = vsHero;
			if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			    editor.setText(SelnolinUtils.getBigDecimal(vsHeroBB * hand.getBigBlindForStat()) + " " + currencyStr);
			} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			    editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(Math.round(vsHeroBB * hand.getBigBlindForStat())));
			} else {
			    editor.setText(SelnolinUtils.getDecimal1Float(vsHeroBB) + " bb");
			}
			editor.setIcon(GENERAL_NOK_ICON);
		    } else {
			editor.setText("");
		    }
		}
	    } else if (columnIdentifiers.get(column)
		    .getName().equals(VILAIN_COLUMN)) {
		JPanel panel = new JPanel(new VerticalLayout(1));
		panel.setOpaque(false);

		// In compact view a known villain (id above 0) is named above the cards. A villain
		// category above 0 adds a 4-pixel left stripe in the HUD level color.
		if (compact && hand.getVilainId() > 0) {
		    JLabel vilainLbl = new JLabel(hand.getVilainPseudo(), SwingConstants.CENTER);

		    if (hand.getVilainCategory() > 0) {
			vilainLbl.setBorder(new MatteBorder(0, 4, 0, 0, SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig().getLevelColor(hand.getVilainCategory())));
		    }

		    panel.add(vilainLbl);
		}

		JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0)) {
		    @Override
		    public boolean isOpaque() {
			return false;
		    }
		};

		panel.add(cardsPanel);

		if (hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
		    JLabel card1 = new JLabel();
		    JLabel card2 = new JLabel();

		    // A villain card number of 0 or below is drawn with the image named 0.
		    if (hand.getVilainCardNum(1) > 0)
			card1.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(1) + ".png")));
		    else
			card1.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));
		    if (hand.getVilainCardNum(2) > 0)
			card2.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(2) + ".png")));
		    else
			card2.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));

		    cardsPanel.add(card1);
		    cardsPanel.add(card2);
		}

		else {
		    JLabel card1 = new JLabel();
		    JLabel card2 = new JLabel();
		    JLabel card3 = new JLabel();
		    JLabel card4 = new JLabel();

		    if (hand.getVilainCardNum(1) > 0)
			card1.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(1) + ".png")));
		    else
			card1.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));
		    if (hand.getVilainCardNum(2) > 0)
			card2.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(2) + ".png")));
		    else
			card2.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));
		    if (hand.getVilainCardNum(3) > 0)
			card3.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(3) + ".png")));
		    else
			card3.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));
		    if (hand.getVilainCardNum(4) > 0)
			card4.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + hand.getVilainCardNum(4) + ".png")));
		    else
			card4.setIcon(XImageIcon.getIcon(new String("/images/"
				+ "cards/medium/" + 0 + ".png")));

		    cardsPanel.add(card1);
		    cardsPanel.add(card2);
		    cardsPanel.add(card3);
		    cardsPanel.add(card4);
		}

		// Showdown players beyond the main villain appear as a bold '+N' after the cards, and they
		// also add a tooltip listing every showdown player.
		int otherVilains = hand.getOtherVilainsCount();

		if (otherVilains > 0) {
		    JLabel otherVilainsLbl = new JLabel("+" + otherVilains);
		    otherVilainsLbl.setFont(otherVilainsLbl.getFont().deriveFont(Font.BOLD));
		    cardsPanel.add(otherVilainsLbl);
		}

		cardsPanel.setBorder(topEmptyBorder);
		panel.setBorder(topEmptyBorder);

		// The transparent content panel is centered at its preferred size inside an opaque panel
		// that paints the row background.
		JPanel globalPanel = new JPanel(new GridBagLayout()) {
		    @Override
		    public boolean isOpaque() {
			return true;
		    }

		    @Override
		    public Color getBackground() {
			if (isSelected)
			    return selectedLineColor;
			else if (row % 2 == 0)
			    return notSelectedLineColorOdd;
			else
			    return notSelectedLineColorOdd;
		    }
		};

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		c.gridx = 0;
		c.gridy = 0;

		globalPanel.add(panel, c);

		if (otherVilains > 0) {
		    globalPanel.setToolTipText(getShowdownTooltip(hand));
		}
		return globalPanel;
	    } else if (columnIdentifiers.get(column).getName().equals(VILAIN_NAME_COLUMN)) {
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		int otherVilains = hand.getOtherVilainsCount();
		// The text is the villain's name followed by '+N' when others showed down, e.g. 'name +2'.
		// With no known villain only '+2' remains, or nothing. A category above 0 adds a 15 by 15
		// colored icon.
		String otherVilainsText = otherVilains > 0 ? "+" + otherVilains : "";
		if (hand.getVilainId() > 0) {
		    editor.setText(hand.getVilainPseudo() + (otherVilains > 0 ? " " + otherVilainsText : ""));

		    if (hand.getVilainCategory() > 0) {
			editor.setIcon(new ColoredImageIcon(SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig().getLevelColor(hand.getVilainCategory()), 15, 15, 10));
		    }
		} else {
		    editor.setText(otherVilainsText);
		}
		if (otherVilains > 0) {
		    editor.setToolTipText(getShowdownTooltip(hand));
		}

	    } else if (columnIdentifiers.get(column).getName().equals(RESULTS_COLUMN)) {

		// Stacks up to four rows, 4 pixels apart: net result, diff EV, vs-hero and pot. Each row
		// follows the same sign and unit rules as the matching single column.
		JPanel panel = new JPanel(new VerticalLayout(4)) {
		    @Override
		    public boolean isOpaque() {
			return true;
		    }

		    @Override
		    public Color getBackground() {
			if (isSelected)
			    return selectedLineColor;
			else if (row % 2 == 0)
			    return notSelectedLineColorOdd;
			else
			    return notSelectedLineColorOdd;
		    }
		};

		float netBB = hand.getBbWon();
		JLabel netLabel = new JLabel();
		netLabel.setHorizontalAlignment(SwingConstants.LEFT);
		netLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (shown(hand, netBB) > 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			netLabel.setText("+" + SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			netLabel.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			netLabel.setText("+" + SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    netLabel.setIcon(GENERAL_OK_ICON);
		} else if (shown(hand, netBB) < 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			netLabel.setText(SelnolinUtils.getBigDecimal(netBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			netLabel.setText(SelnolinUtils.getNumberWithShortcutsMTT(Math.round(netBB * hand.getBigBlindForStat())));
		    } else {
			netLabel.setText(SelnolinUtils.getDecimal1Float(netBB) + " bb");
		    }
		    netLabel.setIcon(GENERAL_NOK_ICON);
		}
		panel.add(netLabel);

		float diffEvBB = hand.getDiffEv();
		JLabel diffEvLabel = new JLabel();
		diffEvLabel.setHorizontalAlignment(SwingConstants.LEFT);
		diffEvLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (shown(hand, diffEvBB) > 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			diffEvLabel.setText(diffString + "+" + SelnolinUtils.getBigDecimal(diffEvBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			diffEvLabel.setText(diffString + "+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(diffEvBB * hand.getBigBlindForStat())));
		    } else {
			diffEvLabel.setText(diffString + "+" + SelnolinUtils.getDecimal1Float(diffEvBB) + " bb");
		    }
		    diffEvLabel.setIcon(GENERAL_OK_ICON);
		} else if (shown(hand, diffEvBB) < 0) {
		    if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			diffEvLabel.setText(diffString + SelnolinUtils.getBigDecimal(diffEvBB * hand.getBigBlindForStat()) + " " + currencyStr);
		    } else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			diffEvLabel.setText(diffString + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(diffEvBB * hand.getBigBlindForStat())));
		    } else {
			diffEvLabel.setText(diffString + SelnolinUtils.getDecimal1Float(diffEvBB) + " bb");
		    }
		    diffEvLabel.setIcon(GENERAL_NOK_ICON);
		}
		panel.add(diffEvLabel);

		// Hero rows get an empty label in the vs-hero slot, so the pot line stays in the fourth
		// position.
		if (hand.isHeroData()) {
		    panel.add(new JLabel());
		} else {
		    // Here the value is already reduced by get1Float before display, unlike the vs-hero
		    // column, which prints the unreduced value.
		    float vsHeroBB = SelnolinUtils.get1Float(hand.getBbWonVsHero());
		    JLabel vsHeroLabel = new JLabel();
		    vsHeroLabel.setHorizontalAlignment(SwingConstants.LEFT);
		    vsHeroLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		    if (SelnolinUtils.get1Float(vsHeroBB) > 0) {
			if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			    vsHeroLabel.setText(vsHeroString + "+" + SelnolinUtils.getBigDecimal(vsHeroBB * hand.getBigBlindForStat()) + " " + currencyStr);
			} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			    vsHeroLabel.setText(vsHeroString + "+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(vsHeroBB * hand.getBigBlindForStat())));
			} else {
			    vsHeroLabel.setText(vsHeroString + "+" + SelnolinUtils.getDecimal1Float(vsHeroBB) + " bb");
			}
			vsHeroLabel.setIcon(GENERAL_OK_ICON);
		    } else if (SelnolinUtils.get1Float(vsHeroBB) < 0) {
			if (hand.getSessionType() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
			    vsHeroLabel.setText(vsHeroString + SelnolinUtils.getBigDecimal(vsHeroBB * hand.getBigBlindForStat()) + " " + currencyStr);
			} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
			    vsHeroLabel.setText(vsHeroString + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(vsHeroBB * hand.getBigBlindForStat())));
			} else {
			    vsHeroLabel.setText(vsHeroString + SelnolinUtils.getDecimal1Float(vsHeroBB) + " bb");
			}
			vsHeroLabel.setIcon(GENERAL_NOK_ICON);
		    }
		    panel.add(vsHeroLabel);
		}

		float potInBB;
		JLabel potLabel = new JLabel();
		potLabel.setBorder(new EmptyBorder(0, 0, 5, 0));

		// The pot is first converted to big blinds and, for money, converted back with
		// bigBlindForStat. With pot 12, big blind 0.5 and bigBlindForStat 0.5, that gives 24 bb,
		// then 12 in currency.
		potInBB = hand.getPot() / hand.getBigBlind();

		// Session type 2 branches on rake above 0 and bonus above 0. The bonus line comes first,
		// and pot and rake share a line separated by ' - '.
		if (hand.getSessionType() == 2) {
		    float rakeInBB = hand.getPlayerRakeInBB();

		    if (rakeInBB > 0) {
			if (SelnolinApplication.getParametersService().isHandCashMoney()) {
			    if (hand.getBonus() > 0) {
				potLabel.setText("<html>" + BONUS_STRING + " : " + SelnolinUtils.getBigDecimal(hand.getBonus() * hand.getBigBlind()) + " " + currencyStr + "<br>" + POT_STRING + " : "
					+ SelnolinUtils.getBigDecimal(potInBB * hand.getBigBlindForStat()) + " " + currencyStr + " - " + RAKE_STRING + " : "
					+ SelnolinUtils.getBigDecimal(rakeInBB * hand.getBigBlindForStat()) + " " + currencyStr + "</html>");
			    } else {
				potLabel.setText("<html>" + POT_STRING + " : " + SelnolinUtils.getBigDecimal(potInBB * hand.getBigBlindForStat()) + " " + currencyStr + " - " + RAKE_STRING + " : "
					+ SelnolinUtils.getBigDecimal(rakeInBB * hand.getBigBlindForStat()) + " " + currencyStr + "</html>");
			    }
			} else {
			    if (hand.getBonus() > 0) {
				potLabel.setText("<html>" + BONUS_STRING + " : " + hand.getBonus() + " bb<br>" + POT_STRING + " : " + SelnolinUtils.getDecimal1Float(potInBB) + " bb - " + RAKE_STRING
					+ " : " + SelnolinUtils.getDecimal1Float(rakeInBB) + " bb</html>");
			    } else {
				potLabel.setText("<html>" + POT_STRING + " : " + SelnolinUtils.getDecimal1Float(potInBB) + " bb - " + RAKE_STRING + " : " + SelnolinUtils.getDecimal1Float(rakeInBB) + " bb"
					+ "</html>");
			    }
			}
		    } else {
			if (SelnolinApplication.getParametersService().isHandCashMoney()) {
			    if (hand.getBonus() > 0) {
				potLabel.setText("<html>" + BONUS_STRING + " : " + SelnolinUtils.getBigDecimal(hand.getBonus() * hand.getBigBlind()) + " " + currencyStr + "<br>" + POT_STRING + " : "
					+ SelnolinUtils.getBigDecimal(potInBB * hand.getBigBlindForStat()) + " " + currencyStr + "</html>");
			    } else {
				potLabel.setText(POT_STRING + " : " + SelnolinUtils.getBigDecimal(potInBB * hand.getBigBlindForStat()) + " " + currencyStr);
			    }
			} else {
			    if (hand.getBonus() > 0) {
				potLabel.setText("<html>" + BONUS_STRING + " : " + hand.getBonus() + " bb<br>" + POT_STRING + " : " + SelnolinUtils.getDecimal1Float(potInBB) + " bb" + "</html>");
			    } else {
				potLabel.setText(POT_STRING + " : " + SelnolinUtils.getDecimal1Float(potInBB) + " bb");
			    }
			}
		    }
		} else if (hand.getSessionType() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
		    // Chip mode turns the bb pot back into whole chips before the MTT formatter.
		    potLabel.setText(POT_STRING + " : " + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(potInBB * hand.getBigBlindForStat())));
		} else {
		    potLabel.setText(POT_STRING + " : " + SelnolinUtils.getDecimal1Float(potInBB) + " bb");
		}

		panel.add(potLabel);
		return panel;
	    } else if ((pagingTable.getColumnsIdentifiers().get(column)).getName().equals("general.columns.open")) {
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		editor.setIcon(actionsIcon);
		editor.setToolTipText(I18NManager.getMessage("general.columns.open.tooltip"));
	    }
	}
	// Every branch without its own return ends here, including the placeholder row and columns
	// that match no key.
	return editor;
    }

    /**
     * Builds an HTML tooltip table with one row per showdown player: position, name, card images,
     * and the bb won. The hand's main villain is shown in bold. Names are escaped for &, < and >,
     * in that order, before going into the markup.
     */
    private static String getShowdownTooltip(SimplePokerHand hand) {
	// Hold'em players have two cards; every other game type has four.
	int nbCards = hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM ? 2 : 4;
	StringBuilder tooltip = new StringBuilder("<html><table cellspacing=0 cellpadding=2>");

	for (SimplePokerHand.ShowdownPlayer player : hand.getShowdownPlayers()) {
	    String pseudo = player.getPseudo().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

	    tooltip.append("<tr><td nowrap>");
	    // A position of 0 or below leaves the first cell empty.
	    if (player.getPosition() > 0) {
		tooltip.append(I18NManager.getMessage("filter.navigation.position.btn." + player.getPosition()));
	    }

	    tooltip.append("</td><td nowrap>").append(player.getPlayerId() == hand.getVilainId() ? "<b>" + pseudo + "</b>" : pseudo).append("</td><td nowrap>");

	    for (int index = 1; index <= nbCards; index++) {
		// Each card image is found as a classpath resource and embedded by its URL; a card with no
		// image file is skipped.
		URL card = XImageIcon.class.getResource("/images/" + "cards/medium/" + player.getCardNum(index) + ".png");
		if (card != null)
		    tooltip.append("<img width=21 height=29 src='").append(card).append("'>");
	    }
	    // Only a positive result gets a leading '+', followed by the formatted value and ' bb'.
	    tooltip.append("</td><td nowrap align=right>").append(player.getBbWon() > 0 ? "+" : "").append(SelnolinUtils.getDecimal1Float(player.getBbWon())).append(" bb</td></tr>");
	}

	return tooltip.append("</table></html>").toString();
    }

    /**
     * Adds a centered row to panel with up to two action blocks, 8 pixels apart. Each block shows
     * the localized move name above its colored underline, and below it either the bet-size
     * message or a blank line, so every block keeps two rows. The street's first amount is passed
     * for both actions as the fallback used by getOwnAmount.
     */
    private void setActionPanel(Statistic action1, Statistic action2, Amount streetAmount1,
	    SimplePokerHand hand, JPanel panel) {

	JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 0)) {
	    @Override
	    public boolean isOpaque() {
		return false;
	    }
	};

	panel.add(GuiUtils.createCenteredPanel(actionPanel));
	if (action1.isNotEmpty()) {
	    JLabel actionLabel = new JLabel("", SwingConstants.CENTER);
	    ActionMoveType type = action1.getActionMoveType();
	    actionLabel.setBorder(getBorderOfAction(type));
	    actionLabel.setText(I18NManager.getMessage("action." + type));

	    JPanel actionDetailsPanel = new JPanel(new VerticalLayout()) {
		@Override
		public boolean isOpaque() {
		    return false;
		}
	    };
	    actionPanel.add(actionDetailsPanel);
	    actionDetailsPanel.add(actionLabel);

	    // Finds the recorded amount that belongs to this action; AMOUNT0 means none and gives the
	    // blank line.
	    Amount amount1 = getOwnAmount(action1, hand, streetAmount1);

	    // The message key is the prefix from getAmountKey followed by the Amount constant's text.
	    if (type.isAmountable() && amount1 != Amount.AMOUNT0) {
		actionDetailsPanel.add(GuiUtils.createCenteredPanel(new JLabel(I18NManager.getMessage(getAmountKey(action1) + amount1))));
	    } else {
		actionDetailsPanel.add(GuiUtils.createCenteredPanel(new JLabel(" ")));
	    }
	}

	if (action2.isNotEmpty()) {
	    JLabel actionLabel = new JLabel("", SwingConstants.CENTER);
	    ActionMoveType type = action2.getActionMoveType();
	    actionLabel.setBorder(getBorderOfAction(type));
	    actionLabel.setText(I18NManager.getMessage("action." + type));

	    JPanel actionDetailsPanel = new JPanel(new VerticalLayout()) {
		@Override
		public boolean isOpaque() {
		    return false;
		}
	    };
	    actionPanel.add(actionDetailsPanel);
	    actionDetailsPanel.add(actionLabel);

	    Amount amount2 = getOwnAmount(action2, hand, streetAmount1);

	    if (type.isAmountable() && amount2 != Amount.AMOUNT0) {
		actionDetailsPanel.add(GuiUtils.createCenteredPanel(new JLabel(I18NManager.getMessage(getAmountKey(action2) + amount2))));
	    } else {
		actionDetailsPanel.add(GuiUtils.createCenteredPanel(new JLabel(" ")));
	    }
	}
    }

    /**
     * Maps the action's amount detail type to the matching amount stored on the hand, three per
     * street. For any other detail type, BET, CBET and DONK moves take the street's first amount
     * passed in; all other moves get AMOUNT0.
     */
    private static Amount getOwnAmount(Statistic action, SimplePokerHand hand, Amount streetAmount1) {
	switch (action.getAmountDetailType()) {
	    case STATS_BY_AMOUNT_PREFLOP_1:
		return hand.getAmountPreflop1();
	    case STATS_BY_AMOUNT_PREFLOP_2:
		return hand.getAmountPreflop2();
	    case STATS_BY_AMOUNT_PREFLOP_3:
		return hand.getAmountPreflop3();
	    case STATS_BY_AMOUNT_FLOP_1:
		return hand.getAmountFlop1();
	    case STATS_BY_AMOUNT_FLOP_2:
		return hand.getAmountFlop2();
	    case STATS_BY_AMOUNT_FLOP_3:
		return hand.getAmountFlop3();
	    case STATS_BY_AMOUNT_TURN_1:
		return hand.getAmountTurn1();
	    case STATS_BY_AMOUNT_TURN_2:
		return hand.getAmountTurn2();
	    case STATS_BY_AMOUNT_TURN_3:
		return hand.getAmountTurn3();
	    case STATS_BY_AMOUNT_RIVER_1:
		return hand.getAmountRiver1();
	    case STATS_BY_AMOUNT_RIVER_2:
		return hand.getAmountRiver2();
	    case STATS_BY_AMOUNT_RIVER_3:
		return hand.getAmountRiver3();
	    default: {
		ActionMoveType move = action.getActionMoveType();
		if (move == ActionMoveType.BET || move == ActionMoveType.CBET || move == ActionMoveType.DONK) {
		    return streetAmount1;
		} else {
		    return Amount.AMOUNT0;
		}
	    }
	}
    }

    /**
     * Picks the message key prefix for a bet size. The first preflop amount has its own prefix,
     * the second and third preflop amounts share another, and every postflop type and any other
     * detail type use the postflop prefix.
     */
    private static String getAmountKey(Statistic action) {
    	switch (action.getAmountDetailType()) {
		    case STATS_BY_AMOUNT_PREFLOP_1:
			return "hands.columns.amount_preflop.";
		    case STATS_BY_AMOUNT_PREFLOP_2:
		    case STATS_BY_AMOUNT_PREFLOP_3:
			return "hands.columns.amount_preflop2.";
		    case STATS_BY_AMOUNT_FLOP_1:
		    case STATS_BY_AMOUNT_FLOP_2:
		    case STATS_BY_AMOUNT_FLOP_3:
		    case STATS_BY_AMOUNT_TURN_1:
		    case STATS_BY_AMOUNT_TURN_2:
		    case STATS_BY_AMOUNT_TURN_3:
		    case STATS_BY_AMOUNT_RIVER_1:
		    case STATS_BY_AMOUNT_RIVER_2:
		    case STATS_BY_AMOUNT_RIVER_3:
			return "hands.columns.amount_postflop.";
		    default:
			return "hands.columns.amount_postflop.";
		}
	}

    /**
     * For a percentage of 0 or more, returns a new orange line border titled with the value, e.g.
     * '63%'. The title uses the 9.5-point font and sits at the leading side, just above the bottom
     * edge. A negative percentage returns the shared padded frame instead.
     */
    public static Border getShowDownBorder(int percentage) {
	if (percentage >= 0) {

	    TitledBorder border = new TitledBorder(new LineBorder(orangeColor, 1), percentage + "%");
	    border.setTitleJustification(TitledBorder.LEADING);
	    border.setTitlePosition(TitledBorder.ABOVE_BOTTOM);
	    border.setTitleFont(showDownFont);
	    border.setTitleColor(orangeColor);

	    return border;
	} else {
	    return getShowDownBorder();
	}
    }

    /**
     * One shared instance: 6 pixels of empty space outside a 1-pixel orange line. It is static, so
     * it is set when the class loads, before any render can call getShowDownBorder.
     */
    private static final Border	showdownBorder	= BorderFactory.createCompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(orangeColor, 1));

    public static Border getShowDownBorder() {
	return showdownBorder;
    }

    /**
     * Returns a new 1-pixel line in noColor with an empty title on each call, framing street cells
     * where showdown did not happen.
     */
    public static Border getNoShowDownBorder() {
	TitledBorder border = new TitledBorder(new LineBorder(noColor, 1), "");

	border.setTitleColor(noColor);

	return border;
    }

    /**
     * Maps a move type to its underline. LIMP shares the call underline, and any type not listed,
     * such as BET, CBET or DONK, gets the bet underline.
     */
    public static Border getBorderOfAction(ActionMoveType action) {
	switch (action) {
	    case RAISE:
		return raiseBorder;
	    case THREE_BET:
		return treeBetBorder;
	    case FOUR_BETPLUS:
		return FourBetPlusBorder;
	    case CALL:
	    case LIMP:
		return callBorder;
	    case FOLD:
		return foldBorder;
	    case CHECK:
		return checkBorder;
	    default:
		return betBorder;
	}
    }

    /**
     * Centers one component at its preferred size: GridBagLayout with fill NONE and a single cell
     * places the child in the middle. The background stays fixed to the color given when the panel
     * is made.
     */
    private JPanel createCenteredPanel(final Component componentToCenter, final Color color) {
	JPanel panel = new JPanel(new GridBagLayout()) {
	    @Override
	    public boolean isOpaque() {
		return true;
	    }

	    @Override
	    public Color getBackground() {
		return color;
	    }
	};

	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0;
	c.gridwidth = GridBagConstraints.REMAINDER;

	c.gridx = 0;
	c.gridy = 0;

	panel.add(componentToCenter, c);
	return panel;
    }
}
