/*
 * Builds a dialog with a centre panel for content and a right-aligned action bar at the bottom.
 * The bar's buttons call overridable hooks: export, reset, cancelModifications and apply. The bar
 * is built from the constructor, so isExportable is asked once, before any subclass fields are
 * initialised, and decides whether the Export button is added. Reset enables both Cancel
 * modifications and Apply, while Cancel disables Apply and hides the dialog. Subclasses put their
 * content into getExpertPanel and override the empty hooks.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XConfigurableDialog extends XDialog {

    /**
     * Fills BorderLayout.CENTER of the dialog; VerticalLayout(0) stacks the panels added to it top
     * to bottom with no gap.
     */
    private final JPanel expertPanel = new JPanel(new VerticalLayout(0));

    protected final JPanel actionsToolbar = new JPanel(new BorderLayout(0, 0));
    protected JHandButton exportButton = new JHandButton(I18NManager.getMessage("general.buttons.export"));
    protected JHandButton resetButton = new JHandButton(I18NManager.getMessage("general.buttons.reset"));
    protected JHandButton cancelModificationsButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel_modifications"));
    protected JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
    protected JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    
    public XConfigurableDialog(Window parent) {
        super(parent);
        getContentPane().setBackground(toolbarColor);
        add(expertPanel, BorderLayout.CENTER);
        createCustomToolbar();
    }

    protected void createCustomToolbar() {
        // global toolBar
        final JPanel globalToolBar = new JPanel(new BorderLayout(0, 0));
        globalToolBar.setBackground(toolbarColor);

        final JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolBar.setOpaque(false);
        
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                export();
            }
        });
        
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reset();
                // Reset only calls the hook and then enables the two buttons; whether reset
                // changed anything is not checked.
                cancelModificationsButton.setEnabled(true);
                applyButton.setEnabled(true);
            }
        });
        
        // Starts disabled; in this class only the Reset handler enables it again.
        cancelModificationsButton.setEnabled(false);
        cancelModificationsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelModifications();
            }
        });
        
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The boolean returned by apply() is ignored here, so neither result hides the
                // dialog or changes any button.
                apply();
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Does not call cancel(); overriding cancel() leaves this button's behaviour
                // unchanged.
                applyButton.setEnabled(false);
                setVisible(false);
            }
        });

        toolBar.add(new JSeparator(JSeparator.VERTICAL));
        // Called during construction, so an override must not depend on subclass fields, which are
        // still unset at this point.
        if (isExportable()) {
            toolBar.add(exportButton);
        }
        toolBar.add(resetButton);
        toolBar.add(cancelModificationsButton);
        toolBar.add(applyButton);
        toolBar.add(cancelButton);

        globalToolBar.add(toolBar, BorderLayout.CENTER);

        actionsToolbar.setBackground(toolbarColor);
        actionsToolbar.setBorder(new EmptyBorder(1, 3, 1, 3));
        actionsToolbar.add(toolBar, BorderLayout.EAST);
        add(actionsToolbar, BorderLayout.SOUTH);
    }

    public void cancelModifications() {

    }

    public void cancel() {
        applyButton.setEnabled(false);
    }

    public void export() {
    }

    public void reset() {
    }

    /**
     * The default reports success without doing any work.
     */
    public boolean apply() {
        return true;
    }

    protected boolean isExportable() {
        return false;
    }

    public JPanel getExpertPanel() {
        return expertPanel;
    }

    public void loadFilters(boolean reloadTitle, boolean reloadFilters) {
    }
    
    public JHandButton getCancelButton() {
        return cancelButton;
    }

    public JHandButton getCancelModificationsButton() {
        return cancelModificationsButton;
    }

    public JHandApplyButton getApplyButton() {
        return applyButton;
    }
}
