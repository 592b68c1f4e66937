/*
 * Extends the Swing file chooser with a fixed, non-resizable 900 by 600 dialog. Hidden files are
 * shown, every file is accepted whatever filter is set, and all its lists and tables, including
 * ones added later, show selected text in white. approveSelection records that the user confirmed.
 * When the dialog closes after a confirmed choice in directories-only mode, the chosen folder
 * becomes the current directory, so the next dialog from the same chooser opens inside it.
 * Construction also clicks the first button found in the chooser's component tree.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;

public class XFileChooser extends JFileChooser {

    Dimension size = new Dimension(900, 600);

    public XFileChooser() {
        super();
        init();
    }    

    public XFileChooser(File currentDirectory) {
        super(currentDirectory);
        init();
    }
    
    /**
     * Depth-first search that lists matches in the order it visits them. With nested false it
     * stops descending at a match but still searches inside non-matching containers. For a panel
     * holding a button that holds a label, asking for JComponent returns only the panel when
     * nested is false, and the panel, button and label when it is true. Every visited component is
     * cast to Container.
     */
    public static <T extends JComponent> List<T> getDescendantsOfType(Class<T> clazz,
            Container container, boolean nested) {
        // Get a list of all the components that are directly
        // contained by "container".
        List<T> tList = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (clazz.isAssignableFrom(component.getClass())) {
                tList.add(clazz.cast(component));
            }
            // Are we interested only in the components directly contained
            // by "container" or do we want to dig recursively into those
            // components?
            if (nested || !clazz.isAssignableFrom(component.getClass())) {
                // Recurse into the sub-component
                tList.addAll(getDescendantsOfType(clazz, (Container) component,
                        nested));
            }
        }
        return tList;
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        dialog.setPreferredSize(size);
        dialog.setMaximumSize(size);
        dialog.setMinimumSize(size);
        dialog.setResizable(false);
        // Reset for each new dialog, so an approval from an earlier showing does not carry over.
        approved = false;
        dialog.addWindowListener(chosenFolderKeeper);
        return dialog;
    }

    private boolean approved;

    @Override
    public void approveSelection() {
        approved = true;
        super.approveSelection();
    }
    private final WindowAdapter chosenFolderKeeper = new WindowAdapter() {
        
                @Override
                public void windowClosed(WindowEvent e) {
                    File folder = getSelectedFile();
                    // getSelectedFiles() is empty in single-selection mode, so length <= 1 passes
                    // there; with two or more folders chosen, the current directory is left alone.
                    if (approved
                            && getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY
                            && folder != null && folder.isDirectory() && getSelectedFiles().length <= 1) {
                        setCurrentDirectory(folder);
                    }
                }
            };
    
    // Keeps the selection foreground white in lists and tables, including ones added later.
    private final ContainerListener selectionWhitener = new ContainerAdapter() {

        @Override
        public void componentAdded(ContainerEvent e) {
            whitenSelection(e.getChild());
        }
    };

    private void whitenSelection(Component component) {
        if (component instanceof JList) {
            ((JList) component).setSelectionForeground(Color.WHITE);
        } else if (component instanceof JTable) {
            ((JTable) component).setSelectionForeground(Color.WHITE);
        } else if (component instanceof Container) {
            Container container = (Container) component;
            // Removing first keeps each container at a single registration even when a later
            // componentAdded visits it again.
            container.removeContainerListener(selectionWhitener);
            container.addContainerListener(selectionWhitener);
            for (Component child : container.getComponents()) {
                whitenSelection(child);
            }
        }
    }

    private void init() {
        setFileHidingEnabled(false);
        
        // Clicks the first button found in the chooser once after creation.
        AbstractButton button = getDescendantsOfType(javax.swing.AbstractButton.class, this, true).get(0);
        // The search above needs at least one button in the tree, or get(0) throws
        // IndexOutOfBoundsException before this click.
        button.doClick();
        
        whitenSelection(this);
    }

    @Override
    public boolean accept(File f) {
        // Overrides the filter check so every file is listed, whatever file filter is set.
        return true;
    }
    
    static {
       // Runs once when the class loads, before any chooser is created, and sets a look-and-feel
       // key in UIManager's defaults.
       UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", Boolean.FALSE);
    }
}
