/*
 * Builds a popup of category checkboxes, one row per entry of valuesBTN, and stores the chosen
 * entries as a comma-separated list under one property name. The dataType decides which values are
 * offered and which service supplies each value's text and colour. valuesBTN, filterCheckBoxes and
 * filterLabels are filled in the same loop, so position i in each refers to the same category.
 * Every user change ends in valueChanged, which calls the parent and then updateDescription to
 * refresh the combo's text, icon and background. Each panel registers itself in a static list when
 * it is constructed.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterCategoriesPanel extends XFilterPanel {
    
    /**
     * Key that loadProperties and saveProperties read and write; its absence stands for
     * "everything selected".
     */
    private final String PROPERTIE_PREDEFINED;

    /**
     * Category values in display order, matched by index with filterCheckBoxes and filterLabels.
     */
    protected int[] valuesBTN;
    protected List<JHandCheckBox> filterCheckBoxes;
    protected List<JLabel> filterLabels;
    
    /**
     * The value 2 uses the game service and 3 the hand service; any other value uses the HUD
     * display service, and 8 also switches to a two-column grid.
     */
    protected int dataType;
    
    public XFilterCategoriesPanel(String title, String property, int dataType, boolean small) {
        super(I18NManager.getMessage(title), small);
        
        PROPERTIE_PREDEFINED = property;
        this.dataType = dataType;
        
        initButtons();    
        // Registration comes after initButtons, so a panel whose popup failed to build is not
        // added; nothing in this class removes entries.
        instances.add(this);
    }
    
    private static ArrayList<XFilterCategoriesPanel> instances = new ArrayList<XFilterCategoriesPanel>();

    public static ArrayList<XFilterCategoriesPanel> getInstances() {
        return instances;
    }

    /**
     * Replaces the whole shared list, so panels registered earlier drop out of getInstances unless
     * the new list holds them.
     */
    public static void setInstances(ArrayList<XFilterCategoriesPanel> instances) {
        XFilterCategoriesPanel.instances = instances;
    }
    
    /**
     * Types 2 and 3 get -1 followed by 0..9 (11 rows); others get twenty values interleaved so
     * that GridLayout(10, 2), filling row by row, puts 0..9 in the left column and 10..19 in the
     * right, e.g. row 0 holds 0 and 10.
     */
    protected void initButtons() {                
        if (dataType == 3)
            valuesBTN = new int[] { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        else if (dataType == 2)
            valuesBTN = new int[] { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        else
            valuesBTN = new int[] { 0,10, 1,11, 2,12, 3,13, 4,14, 5,15, 6,16, 7,17, 8,18, 9,19 };
                    
        filterCheckBoxes = new ArrayList<JHandCheckBox>();
        filterLabels = new ArrayList<JLabel>();

        // Emptied first so that calling initButtons again does not stack a second set of rows into
        // the popup.
        combo.getPopupMenu().removeAll();
        
        JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
        globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));        
        combo.getPopupMenu().add(globalPanel);
        
        // Ticks every box, then notifies once, so listeners see a single change rather than one
        // per box.
        final JHandButton allMenuItem = new JHandButton(selectAllMessage);
        allMenuItem.setHorizontalAlignment(JLabel.CENTER);
        allMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (JHandCheckBox c : filterCheckBoxes)
                    c.setSelected(true);
                
                valueChanged();
            }
        });
        globalPanel.add(allMenuItem, BorderLayout.NORTH);
        
        JPanel linesPanel = new JPanel(dataType == 8 ? new GridLayout(10, 2, 0, 0) : new VerticalLayout(0));        
        globalPanel.add(linesPanel, BorderLayout.CENTER);
        
        for (int value : valuesBTN) {            
            String text = getCategoryText(value);            
            Color color = getCategoryColor(value);

            // Boxes start ticked, matching the all-selected state that loadProperties restores
            // when the key is absent.
            final JHandCheckBox checkbox = new JHandCheckBox("", true);
            filterCheckBoxes.add(checkbox);
            checkbox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    // If this click unticked the last selected box, every box is ticked again, so
                    // the selection the user can build by clicking is never empty.
                    boolean noOneSelected = true;
                    
                    for (JHandCheckBox button : filterCheckBoxes)
                        noOneSelected &= !button.isSelected();
                    
                    // an empty selection falls back to selecting everything
                    if (noOneSelected) 
                        for (JHandCheckBox button : filterCheckBoxes)
                            button.setSelected(true);
                    
                    valueChanged();
                }
            });

            final JLabel textLabel = new JLabel("    " + text);
            filterLabels.add(textLabel);
            textLabel.setIcon(new ColoredImageIcon(color, 10, 30, 5));
            textLabel.setCursor(checkbox.getCursor()); 
            textLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Toggles the box and then calls its first action listener with a null event,
                    // so a label click runs the same empty-selection check and valueChanged; this
                    // relies on the listener added above being first, and that listener ignores
                    // its argument.
                    checkbox.setSelected(!checkbox.isSelected());
                    checkbox.getActionListeners()[0].actionPerformed(null);
                }
            });
            
            
            JLabel singleLabel = new JLabel();
            singleLabel.setCursor(checkbox.getCursor());
            singleLabel.setIcon(singleSelectionIcon);
            singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
            singleLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The icon on the right selects only this row: all boxes are cleared, then
                    // this one is ticked.
                    for (JHandCheckBox c : filterCheckBoxes)
                        c.setSelected(false);
                    
                    checkbox.setSelected(true);
                    valueChanged();
                }
            });

            JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
            valuePanel.add(checkbox, BorderLayout.WEST);
            valuePanel.add(textLabel, BorderLayout.CENTER);
            valuePanel.add(singleLabel, BorderLayout.EAST);
            linesPanel.add(valuePanel);
        }
    }
    
    /**
     * For types 2 and 3 a negative value reads a message key with the suffix -1, e.g.
     * "categories_sessions.-1"; the HUD branch passes every value, including negatives, to the
     * service.
     */
    private String getCategoryText(int value) {
        String text;
        
        if (dataType == 2) {
            if (value >= 0)
                text = SelnolinApplication.getGameService().getCategorisationName(value);
            else
                text = I18NManager.getMessage("categories_sessions." + (-1));
        } else if (dataType == 3) {
            if (value >= 0)
                text = SelnolinApplication.getHandService().getCategorisationName(value);
            else 
                text = I18NManager.getMessage("categories_hands." + (-1));
        } else {
            text = SelnolinApplication.getHudDisplayService().getCategorisationName(value);
        }
      
        return text;
    }
    
    /**
     * Uses the same service as getCategoryText for each dataType; negative values go to the
     * service unchanged.
     */
    private Color getCategoryColor(int value) {
        Color color;
        
        if (dataType == 2) {
            if (value >= 0)
                color = SelnolinApplication.getGameService().getCategorisationColor(value);
            else
                color = SelnolinApplication.getGameService().getCategorisationColor(value);
        } else if (dataType == 3) {
            if (value >= 0)
                color = SelnolinApplication.getHandService().getCategorisationColor(value);
            else 
                color = SelnolinApplication.getHandService().getCategorisationColor(value);
        } else {
            color = SelnolinApplication.getHudDisplayService().getCategorisationColor(value);
        }
      
        return color;
    }

    public String getPropertieFilterStart() {
        return "";
    }

    public String getPropertieFilterEnd() {
        return "";
    }

    @Override
    public void loadProperties(Properties props) {
        // With "3,7" stored, every box is cleared and only the rows whose valuesBTN entry is 3 or
        // 7 are ticked; stored numbers not in valuesBTN are ignored, and an empty or non-numeric
        // entry makes Integer.parseInt throw NumberFormatException.
        if (props.containsKey(PROPERTIE_PREDEFINED)) {
            String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");
            ArrayList<Integer> values = new ArrayList<Integer>();
            
            for (String split : splits)
                values.add(Integer.parseInt(split));
            
            for (JHandCheckBox button : filterCheckBoxes)
                button.setSelected(false);
            
            int numButton = 0;
            for (int currentValue : valuesBTN) {
                if (values.contains(currentValue)) 
                    filterCheckBoxes.get(numButton).setSelected(true);
                
                numButton++;
            }                
            
        } else {
            // A missing key means no filter, so every box is ticked.
            for (int numButton = 0; numButton < valuesBTN.length; numButton++)
                filterCheckBoxes.get(numButton).setSelected(true);
        } 
                
        updateDescription();
    }
    
    @Override
    public void saveProperties(Properties props) {
        // When every box is ticked the key is removed rather than written, matching
        // loadProperties, which treats a missing key as all selected.
        boolean allSelected = true;
        
        for (JHandCheckBox button : filterCheckBoxes)
            allSelected &= button.isSelected();
        
        if (!allSelected) {
            // With the rows for 3 and 7 ticked, the buffer becomes "3,7,\n" and replacing ",\n"
            // with an empty string leaves "3,7".
            StringBuffer filters = new StringBuffer();
            
            int currentButton = 0;
            for (JHandCheckBox button : filterCheckBoxes) {
                if (button.isSelected())
                    filters.append(valuesBTN[currentButton] + ",");
                
                currentButton++;
            }
            
            filters.append("\n");
            
            props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));
        } else {
            props.remove(PROPERTIE_PREDEFINED);  
        }
    }

    @Override
    public void valueChanged() {
        super.valueChanged();
        updateDescription();
    }
    
    @Override
    public void updateDescription() {
        // selected keeps the index of the last ticked box; it is only read when exactly one box is
        // ticked.
        boolean allSelected = true;
        int nbSelected = 0;
        int selected = 0;
        int currentButton = 0;
        
        for (JHandCheckBox button : filterCheckBoxes)
        {
            allSelected &= button.isSelected();
            if (button.isSelected()) {
                selected = currentButton;
                nbSelected++;
            }
            
            currentButton++;
        }       
        
        if (!allSelected) {
            getMenuToggle().setIcon(filteredIcon);
            
            combo.putXClientProperty("Synthetica.background", darkBlueColor);
            combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
            
            // A single ticked category is shown by its own name and colour swatch; two or more
            // show customMessage with no icon.
            if (nbSelected == 1) {
                combo.setText(getCategoryText(valuesBTN[selected]));
                combo.setIcon(new ColoredImageIcon(getCategoryColor(valuesBTN[selected]), 10, 15, 10));
            } else {
                combo.setText(customMessage);
                combo.setIcon(null);
            }
            
        } else {
            getMenuToggle().setIcon(notFilteredSquareIcon);
            
            combo.putXClientProperty("Synthetica.background", handButtonsColor);
            combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
            combo.setText(allMessage);
            combo.setIcon(null);
        }
        
        
        // Label text and swatches are fetched again on each refresh, so names or colours changed
        // in the services show up without rebuilding the popup.
        int numButton = 0;
        for (int currentValue : valuesBTN) {
            String text = getCategoryText(currentValue);            
            filterLabels.get(numButton).setText("    " + text);

            Color color = getCategoryColor(currentValue);
            filterLabels.get(numButton).setIcon(new ColoredImageIcon(color, 10, 30, 5));
           
            numButton++;
        }
    }
}
