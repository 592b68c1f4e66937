/*
 * Renders the folder column of an import-details paging table as a three-line HTML label. The
 * label shows the folder name in bold, its parent path, and either file and folder counts or a
 * not-found message, next to a 32-pixel folder icon. The renderer climbs to the enclosing
 * PagingTable so it can map the cell's column to a column identifier. Any other column, or a null
 * value, gets an empty label.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class FoldersCellRenderer implements TableCellRenderer, GlobalVariables {

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // A null cell value skips all work and falls through to the empty label at the end; a
        // non-null value is cast to PokerFile, so it must be one.
        if (value != null) {

        	//on recupere le dossier
        	final File folder = ((PokerFile)value).getFile();

        	//on cherche la pagingtable
    		Container parent = table.getParent();
    		// Walks up the container chain from the JTable until it reaches the PagingTable that
    		// holds the column definitions; the cast below depends on the loop stopping only at a
    		// PagingTable.
    		while (!(parent instanceof PagingTable)) {
    			parent = parent.getParent();
    		}
    		// The view column index is converted to a model index before the lookup, so reordered
    		// or hidden columns still match the right entry in getColumnsIdentifiers().
    		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>)parent;

            //on recupere l'index reel de la colonne
            column = ((JXTable)table).getColumnExt(column).getModelIndex();
            
            //si il s'agit de la colonne du nom du fichier
    		if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("imports.details.columns.folder")) {

                // The background follows selection and row parity: selected rows get a darker
                // brand color, even rows dark grey, and odd rows the table's own background. For
                // example, row 3 when unselected shows the table background. isOpaque is forced
                // true so that this background is actually painted.
                JLabel editor = new JLabel(){
                	public boolean isOpaque(){
                		return true;
                	}

                	public Color getBackground() {
                		if (isSelected){
                			return ColorVariables.selnolinColor.darker();
                		}else if (row % 2 == 0){
                			return ColorVariables.darkGreyColor;
                		}
                		return table.getBackground();
                	}

                	// Every branch returns white, so the text colour is the same on all three
                	// backgrounds.
                	public Color getForeground(){
                		if (isSelected){
                			return Color.WHITE;
                		}else if (row % 2 == 0){
                			return Color.WHITE;
                		}
                		return Color.WHITE;
                	}
                };
                // A five-pixel left inset keeps the icon off the cell edge.
                editor.setBorder(new EmptyBorder(0, 5, 0, 0));
                // configure
                String counts = folder.exists() ? ""+((PokerFile)value).getNbFiles()+" "+I18NManager.getMessage("tabs.5.nb_files")+" - "+((PokerFile)value).getNbFolders()+" "+I18NManager.getMessage("tabs.5.nb_folders") : I18NManager.getMessage("tabs.5.folder_not_found");
                // The bold name, the absolute parent path and the italic counts string from the
                // line above each sit on their own line. For an existing folder with 12 files and
                // 3 subfolders, the counts read like "12 files - 3 folders" in the localized
                // words.
                editor.setText("<html><strong>"+folder.getName()+"</strong><br>"+folder.getParentFile().getAbsolutePath()+"<br><i>"+counts+"</i></html>");
                editor.setIcon(XImageIcon.getIcon("/images/import/folder-32x32.png"));
                editor.setIconTextGap(7);
                return editor;

    		}
        }
        // Returned for null values and for every column other than the folder column, so those
        // cells draw blank.
        return new JLabel();
    }
}
