/*
 * Shows a black strip with the module's quick filter panels next to an Edit button, which calls
 * the module's edit(). If the module has no quick filter panels, the strip hides itself. reload
 * pushes the filters of the module's current FilterNode into every panel again.
 */
package com.selnolin.gui.navigation;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class QuickFiltersPanel extends JPanel implements GlobalVariables {

    final Module module;
    private final JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    private final JHandButton editButton = new JHandButton(I18NManager.getMessage("general.buttons.edit"), editIcon);

    public QuickFiltersPanel(Module module) {
        super();
        this.module = module;
        setLayout(new BorderLayout(0, 0));
        setBackground(Color.BLACK);
        centerPanel.setOpaque(false);
        setBorder(new MatteBorder(1, 0, 1, 0, toolbarColor));
        centerPanel.setBorder(new EmptyBorder(2, 0, 1, 0));
        // The FlowLayout panel is placed inside a centring wrapper from GuiUtils, with 3 passed as
        // its extra argument.
        add(GuiUtils.createCenteredPanel(centerPanel, 3), BorderLayout.CENTER);
        createCenter();
    }

    private void createCenter() {
        ArrayList<XFilterPanel> filterPanels = getModule().getQuickFilterPanels();
        // With an empty list the Edit button gets no listener and is never added, and the whole
        // strip is hidden.
        if (filterPanels.size() > 0) {
            editButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    getModule().edit();
                }
            });
            editButton.setToolTipText(I18NManager.getMessage("general.buttons.edit"));
            centerPanel.add(editButton);
            // The panels are added after the Edit button, so they appear to its right, in list
            // order.
            for (XFilterPanel panel : filterPanels) {
                centerPanel.add(panel);
            }
        } else {
            setVisible(false);
        }
    }
    
    public void reload() {
        // Asks the module for the panel list again, rather than reusing the list read at
        // construction time.
        ArrayList<XFilterPanel> filterPanels = getModule().getQuickFilterPanels();
        FilterNode node = getModule().getFilterNode();
        for (XFilterPanel panel : filterPanels) {
            // Every panel receives the same filter list. Its reseting flag is raised only while
            // loadProperties runs.
            panel.setReseting(true);
            panel.loadProperties(node.getFilters());
            panel.setReseting(false);
        }
    }

    public Module getModule() {
        return module;
    }

    public JPanel getCenterPanel() {
        return centerPanel;
    }

    public JHandButton getEditButton() {
        return editButton;
    }

}
