/*
 * Renders cells of a helpers table nested in a PagingTable, choosing the content from the name of
 * the column's identifier. A cell shows the helper name, an edit, duplicate or delete icon on the
 * selected row, or a row of boxed seat counts for the table sizes whose default hud is this
 * helper. The background follows selection and row parity, and the text of non-deletable helpers
 * is dimmed. The int given at construction is inserted into the i18n keys of the option texts.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXTable;

public class HelpersCellRenderer implements TableCellRenderer, GlobalVariables{

	public static final String NAME_COLUMN = "helpers.columns.name";
	public static final String DEFAULTS_COLUMN = "helpers.columns.defaults";
	public static final String EDIT_COLUMN = "helpers.columns.edit";
	public static final String DUPLICATE_COLUMN = "helpers.columns.duplicate";
	public static final String DELETE_COLUMN = "helpers.columns.delete";
	
	public static SimpleDateFormat dfDay = new SimpleDateFormat("EEE dd MMM yy");
	public static SimpleDateFormat dfSchedule = new SimpleDateFormat("HH:mm");
	
	/**
	 * The tab number is placed inside the message keys: tab 4 gives "tabs.4.options.edit".
	 */
	private final int tab;
	
	public HelpersCellRenderer(int tab) {
		this.tab = tab;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Every cell value must be a Helper, otherwise this cast throws ClassCastException.
		final Helper helper = (Helper) value;
		
		// The loop's only exit is finding a PagingTable ancestor, so the table must be nested in
		// one; reaching a null parent would throw.
		Container container = table.getParent();
		while( !(container instanceof PagingTable) )
			container = container.getParent();
		
		List<PagingColumn> columnIdentifiers = null;
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) container;
		// This list is indexed by model index, so the view column is converted below through
		// JXTable, which means the table must be a JXTable. After columns are moved, view column 0
		// can map to a different model column.
		columnIdentifiers = pagingTable.getColumnsIdentifiers();
		
		// since we sort the tables, we have to know the real model index
        column = ((JXTable) table).getColumnExt(column).getModelIndex();
		
		// The background is computed on every paint. Selected rows get the selection color;
		// otherwise rows 0, 2, 4 use one color and rows 1, 3, 5 the odd color. isOpaque() returns
		// true because a JLabel does not paint its background by default.
		JLabel editor = new JLabel(){
			@Override
			public boolean isOpaque() {
				return true;
			}
			@Override
			public Color getBackground(){
				// selected
				if( isSelected )
					return ColorVariables.selectedLineColor;
				// even line
				else if( row % 2 == 0 )
					return ColorVariables.notSelectedLineColor;
				// odd line
				else
					return ColorVariables.notSelectedLineColorOdd;
			}
			
			@Override
			public Color getForeground(){
				// Helpers that cannot be deleted are drawn in a darker white.
				if( helper.isDeleteable() )
					return Color.WHITE;
				else
					return Color.WHITE.darker();
			}
		};
		
    	// Sets the content (text or icon) depending on the column.
    	if( columnIdentifiers.get(column).getName().equals(NAME_COLUMN) ){
    		editor.setHorizontalAlignment(SwingConstants.LEFT);
    		// The leading space pads the name away from the cell edge.
    		editor.setText(" "+helper.getName());
    	}
    	
    	else if( columnIdentifiers.get(column).getName().equals(EDIT_COLUMN) ){
    		editor.setHorizontalAlignment(SwingConstants.CENTER);
    		// The icon and tooltip appear only on the selected row; other rows leave the cell
    		// empty but colored.
    		if( isSelected ){
	    		editor.setIcon(editIcon);
	    		editor.setToolTipText(getEditText());
    		}
    	}
    	
    	else if( columnIdentifiers.get(column).getName().equals(DUPLICATE_COLUMN) ){
    		editor.setHorizontalAlignment(SwingConstants.CENTER);
    		if( isSelected ){
	    		editor.setIcon(copyIcon);
	    		editor.setToolTipText(getDuplicateText());
    		}
    	}
		
    	else if( columnIdentifiers.get(column).getName().equals(DELETE_COLUMN) ){
	    	editor.setHorizontalAlignment(SwingConstants.CENTER);

	    	boolean deleteable =  helper.isDeleteable();
	    	// Delete is offered only when the helper is deletable, so a selected non-deletable
	    	// helper shows an empty delete cell.
	    	if( isSelected && deleteable ){
	    		editor.setIcon(deleteIcon);
	    		editor.setToolTipText(getDeleteText());
    		}
		}
		
		else if( columnIdentifiers.get(column).getName().equals(DEFAULTS_COLUMN) ){
			// This column returns a panel instead of the label, using the same background rule.
			JPanel panel = new JPanel( new HorizontalLayout(5)){
				@Override
				public boolean isOpaque() {
					return true;
				}
				@Override
				public Color getBackground(){
					// selected
					if( isSelected )
						return ColorVariables.selectedLineColor;
					// even line
					else if( row % 2 == 0 )
						return ColorVariables.notSelectedLineColor;
					// odd line
					else
						return ColorVariables.notSelectedLineColorOdd;
				}
			};
			panel.setBorder( new EmptyBorder(2,0,2,0));

			// one label for each table size this helper is the default hud of
			for( int nbSeats=2; nbSeats<=10; nbSeats++){
				int helperId = SelnolinApplication.getHUDService().getDefaultHudId(nbSeats);
				if( helperId == helper.getId() ) {
					JLabel label = new JLabel(""+nbSeats, SwingConstants.CENTER);
					label.setFont( label.getFont().deriveFont(Font.BOLD));
					label.setPreferredSize( new Dimension(18, 25));
					label.setForeground(Color.WHITE);
					label.setBorder(new LineBorder(Color.WHITE, 1));
					panel.add(label);
				}
			}
			return panel;
		}

		// Reached for the name, edit, duplicate and delete columns, and for any unmatched column
		// name, which yields an empty colored label.
		return editor;
	}
	
	/**
	 * Each key joins the tab number with a fixed suffix. This renderer itself uses only the edit,
	 * duplicate and delete texts.
	 */
	protected String getEditText(){
		return I18NManager.getMessage("tabs."+tab+".options.edit");
	}
	
	protected String getDoubleClickEditText(){
		return I18NManager.getMessage("tabs."+tab+".options.doubleclick.edit");
	}
	
	protected String getSelectableText(){
		return I18NManager.getMessage("tabs."+tab+".options.selectable");
	}
	
	protected String getDuplicateText(){
		return I18NManager.getMessage("tabs."+tab+".options.duplicate");
	}
	
	public String getDeleteText(){
		return I18NManager.getMessage("tabs."+tab+".options.delete");
	}
	
	protected String getCreateText(){
		return I18NManager.getMessage("tabs."+tab+".options.create");
	}
}
