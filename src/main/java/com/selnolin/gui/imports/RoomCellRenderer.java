/*
 * Renders each cell of the rooms table as a freshly built JLabel whose content depends on which
 * PagingColumn the cell falls in, taking the Room from the cell value. Colors are computed on
 * demand by overriding the label's getters: selected rows get the selection color, others the
 * normal line color, and text is white for activated rooms and grey otherwise. The column name is
 * resolved by walking up from the JTable to its enclosing PagingTable.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class RoomCellRenderer implements TableCellRenderer, GlobalVariables {

	/**
	 * Names compared with PagingColumn.getName() to choose how a cell is drawn; a column matching
	 * none of them, nor general.columns.open, gets a label with no text or icon.
	 */
	public static final String KEY_COLUMN_SITE = "imports.columns.site";
	public static final String KEY_COLUMN_SESSIONS = "imports.columns.sessions";
	public static final String KEY_COLUMN_HANDS = "imports.columns.hands";
	public static final String KEY_COLUMN_FOLDERS = "imports.columns.folders";
	public static final String KEY_COLUMN_STATE = "imports.columns.state";

	/**
	 * dfDay prints day, month, year and 24-hour time; dfSchedule prints only hours and minutes.
	 */
	public static DateFormat dfDay = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static SimpleDateFormat dfSchedule = new SimpleDateFormat("HH:mm");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
		final Room site = (Room) value;

		JLabel editor = new JLabel() {
			// Forced opaque so the computed background is actually painted.
			@Override
			public boolean isOpaque() {
				return true;
			}

			@Override
			public Color getBackground() {
				if (isSelected) {
					return ColorVariables.selectedLineColor;
				} else if (row % 2 == 0) {
					return ColorVariables.notSelectedLineColor;
				}
				return ColorVariables.notSelectedLineColor;
			}

			@Override
			public Color getForeground() {
				if (site.isActivated()) {
					return Color.WHITE;
				}
				return ColorVariables.greyColor;
			}
		};

		int sid = site.getId();
		// A room id of -1 gets a 2-pixel blue top border; in the site column this border is
		// replaced by the padding border set below.
		if (sid == -1) {
			editor.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, blueColor));
		}

		// find the enclosing paging table to resolve the column identifiers
		Container parent = table.getParent();
		while (parent != null && !(parent instanceof PagingTable<?>)) {
			parent = parent.getParent();
		}
		// The table must sit inside a PagingTable; column is used directly as an index into its
		// identifiers list.
		@SuppressWarnings("unchecked")
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;

		if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(KEY_COLUMN_SITE)) {
			editor.setIcon(GuiUtils.getBigIcon(site));
			editor.setIconTextGap(10);
			editor.setBorder(new EmptyBorder(0, 10, 0, 0));

			editor.setText("<html><strong>" + site.getName() + "</strong><br>" + site.getDescription() + "</html>");
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(KEY_COLUMN_SESSIONS)) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);

			// Zero or negative counts show a dash instead of a number.
			if (site.getNbSessions() > 0) {
				editor.setText("" + site.getNbSessions());
			} else {
				editor.setText("-");
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(KEY_COLUMN_HANDS)) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);

			if (site.getNbHands() > 0) {
				editor.setText("" + site.getNbHands());
			} else {
				editor.setText("-");
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(KEY_COLUMN_FOLDERS)) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);

			// With no folders the cell stays blank, unlike the dash used for sessions and hands.
			if (site.getHandHistoryFolders().size() > 0) {
				editor.setText("" + site.getHandHistoryFolders().size());
			}
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(KEY_COLUMN_STATE)) {
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setIcon(GuiUtils.getStateIcon(site));
			// The legend key is built from the state, so a state s looks up tabs.5.1.legend.s.
			editor.setText(I18NManager.getMessage("tabs.5.1.legend." + GuiUtils.getState(site)));
		} else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals("general.columns.open")) {
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			editor.setIcon(actionsIcon);
		}

		return editor;
	}
}
