/*
 * Renders every cell of the player list as a fresh opaque label built from the row's
 * SimplePokerPlayer. It finds the enclosing PagingTable and maps the view column to its model
 * index. That index's PagingColumn name is then compared with the key constants below to choose
 * the alignment, text, icon, tooltip and border. Borders for new-list and hero players are set
 * first, and only the category column adds to them. Any exception inside that lookup is logged,
 * and the label is returned as far as it got.
 */
package com.selnolin.gui.player.list;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class PlayerCellRenderer implements TableCellRenderer, GlobalVariables {
	
	/**
	 * Both tooltip texts are looked up once, when the class loads, and shared by every render
	 * call.
	 */
	private static String messageOpenPlayer = I18NManager.getMessage("players.tooltips.open_player");
	private static String notesMessage = I18NManager.getMessage("players.tooltip.notes");
	/**
	 * Medium-style date format of the default locale, shared by all renders and used only by the
	 * last-date column.
	 */
	public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.MEDIUM);
	
	/**
	 * Each constant is a message key that is matched against PagingColumn.getName() to pick a
	 * column's rendering.
	 */
	public static final String persoColumn = "players.columns.perso";
	public static final String siteColumn = "players.columns.site";
	public static final String pseudoColumn = "players.columns.pseudo";
	public static final String bookmarkColumn = "players.columns.bookmark";
	public static final String notesColumn = "players.columns.notes";
	/**
	 * Resolves to "players.columns.notes.text", a separate column that shows the note text with no
	 * icon.
	 */
	public static final String notesTextColumn = notesColumn + ".text";
	public static final String lastdateColumn = "tabs.mypoker.filters.lastdate";
	public static final String nbhandsColumn = "players.columns.nbhands";
	public static final String nbgamesColumn = "players.columns.nbgames";
	public static final String vpipColumn = "players.columns.nbhandsVPIP";
	public static final String pfrColumn = "players.columns.nbhandsPFR";
	public static final String afColumn = "players.columns.nbhandsAF";
	public static final String wColumn = "players.columns.nbhandsW";
	public static final String viewDateColumn = "players.columns.view_date";
	public static final String categoryColumn = "players.columns.category"; 
	public static final String bb_Column = "players.columns.bb100";
	public static final String bb_ev_Column = "players.columns.bb100ev";
	public static final String amountNet_Column = "players.columns.amountNet";
	

	@SuppressWarnings("serial")
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, boolean hasFocus, final int row, int column) {
		// The cast happens outside the try block, so a cell value that is not a SimplePokerPlayer
		// throws to the caller instead of being logged.
		final SimplePokerPlayer player = (SimplePokerPlayer) value;
		
		// A new label is made per call, so icons, tooltips and borders never carry over between
		// cells. Opacity and background are computed at paint time from the captured selection
		// state and row.
		JLabel editor = new JLabel()  {
			public boolean isOpaque() {
			    return true;
			} 
			public Color getBackground() {
				if (isSelected) {
					return ColorVariables.selectedLineColor;
				} else if (row % 2 == 0) {
					return ColorVariables.notSelectedLineColor;
				} else {
					return ColorVariables.notSelectedLineColor;
				}
	    	}
		 };

		 
		editor.setForeground(Color.WHITE);
		
		if (player.isNewList()) {
			editor.setBorder(new MatteBorder(4, 0, 0, 0, orangeColor));
		}

		// setBorder replaces the border, so a hero who is also new shows only this blue underline
		// and not the orange top line.
		if (player.isHero()) {
			editor.setBorder(new MatteBorder(0, 0, 2, 0, blueColor));
		}
		try {
			Container parent = table.getParent();
			// Walks up the Swing hierarchy to the enclosing PagingTable, whose column identifiers
			// name the columns. If there is none, parent stays null and the lookup below fails
			// inside the try, where the error is logged.
			while (parent != null && !(parent instanceof PagingTable<?>)) {
				parent = parent.getParent();
			}
			@SuppressWarnings("unchecked")
			PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;
			// The JXTable view index is turned into a model index, so the identifier lookup still
			// matches after the user reorders or hides columns.
			column = ((JXTable) table).getColumnExt(column).getModelIndex();
			
			if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(persoColumn)){
				editor.setHorizontalAlignment(JLabel.CENTER);
				if (player.isOnHuds()) {
					editor.setIcon(statisticsIcon);
				} else {
					editor.setIcon(null);
				}
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(notesColumn)){
				editor.setHorizontalAlignment(JLabel.LEFT);
				if (player.hasNotes()) {
					editor.setIcon(notesIcon);
					editor.setText(player.getNotes());
				} else {
					editor.setToolTipText(I18NManager.getMessage("players.tooltip.notes"));
				}
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(notesTextColumn)){
				editor.setHorizontalAlignment(JLabel.CENTER);
				editor.setToolTipText(notesMessage);
				editor.setText(player.getNotes());
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(siteColumn)){
				editor.setHorizontalAlignment(JLabel.CENTER);
				editor.setIcon(player.getIcon());
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bookmarkColumn)){
				editor.setHorizontalAlignment(JLabel.CENTER);
				if (player.isBookmark()) {
					editor.setToolTipText(I18NManager.getMessage("sessions.tooltip.unbookmark"));
					editor.setIcon(bookmarkIcon);
				} else {
					editor.setToolTipText(I18NManager.getMessage("sessions.tooltip.bookmark"));
					editor.setIcon(noBookmarkIcon);
				}
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(pseudoColumn)){
				editor.setHorizontalAlignment(JLabel.LEFT);
				editor.setToolTipText(messageOpenPlayer);
				editor.setText(player.getPseudo());
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(categoryColumn)){
				// Only a positive category gets the 14-pixel coloured bar on the left and the
				// indented name. For a hero, a compound border keeps the blue underline, because a
				// plain setBorder would replace it.
				if (player.getCategory() > 0) {
					if (player.isHero()) {
						editor.setBorder(BorderFactory.createCompoundBorder(
								new MatteBorder(0, 0, 2, 0, blueColor), 
								new MatteBorder(0, 14, 0, 0, SelnolinApplication.getHudDisplayService().getCategorisationColor(player.getCategory()))));
	
					} else {
						editor.setBorder(new MatteBorder(0, 14, 0, 0, SelnolinApplication.getHudDisplayService().getCategorisationColor(player.getCategory())));
					}
					editor.setText("   " + SelnolinApplication.getHudDisplayService().getCategorisationName(player.getCategory()));
				} 
				// The tooltip is set whatever the category value, including zero.
				editor.setToolTipText(SelnolinApplication.getHudDisplayService().getCategorisationName(player.getCategory()));
			}  else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(lastdateColumn)) {
				editor.setHorizontalAlignment(JLabel.LEFT);
				// The played date is copied by its millisecond time and formatted with dfDay. The
				// two trailing spaces pad the left-aligned text.
				Date date = new Date(player.getDatePlayed().getTime());
				editor.setText(dfDay.format(date) + "  ");
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(nbhandsColumn)) {
				// Zero or negative hand counts are shown as "-" rather than as a number.
				if (player.getNbHands() > 0) {
					editor.setHorizontalAlignment(JLabel.CENTER);
					editor.setText(SelnolinUtils.formatWithSpaces(player.getNbHands()));
				} else {
					editor.setHorizontalAlignment(JLabel.CENTER);
					editor.setText("-");
				}
			} else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(nbgamesColumn)) {
				if (player.getNbGames() > 0) {
					editor.setHorizontalAlignment(JLabel.CENTER);
					editor.setText(SelnolinUtils.formatWithSpaces(player.getNbGames()));
				} else {
					editor.setHorizontalAlignment(JLabel.CENTER);
					editor.setText("-");
				}
			}  else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(amountNet_Column)) {
				// The net amount is gated on the hand count, not on the amount itself. A player
				// with no hands gets "-" even if an amount is stored.
				if (player.getNbHands() > 0) {
					editor.setHorizontalAlignment(JLabel.LEFT);
					// Places the text to the right of the result icon inside the left-aligned
					// label.
					editor.setHorizontalTextPosition(JLabel.RIGHT);
					float result = player.getAmountNet();

					// The icon follows the sign of the amount: positive gets OK, negative gets
					// NOK, and exactly zero gets the disabled icon.
					if (result > 0) {
						editor.setIcon(GENERAL_OK_ICON);
					} else if (result < 0) {
						editor.setIcon(GENERAL_NOK_ICON);
					} else {
						editor.setIcon(GENERAL_DISABLED_ICON);
					}
					// Large values are clamped to fixed text. For example, 12500 shows ">9999 "
					// followed by the currency, and -10000 shows "<-9999 " followed by the
					// currency.
					if (result >= 10000) {
						editor.setText(">9999 " + SelnolinApplication.getParametersService().getCurrencyText());
					} else if (result <= -10000) {
						editor.setText("<-9999 " + SelnolinApplication.getParametersService().getCurrencyText());
					} else if (result != 0) { // Zero amounts stay blank
						editor.setText(SelnolinUtils.getDecimalFloat(result, 2) + " " + SelnolinApplication.getParametersService().getCurrencyText());
					}
				} else {
					editor.setHorizontalAlignment(JLabel.CENTER);
					editor.setText("-");
				}
			} else {
				// Columns not matched above get only a bold 14-point font here, with no text or
				// icon.
				editor.setFont(editor.getFont().deriveFont(Font.BOLD));
				editor.setFont(editor.getFont().deriveFont(14f));
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		return editor;
	}
}
