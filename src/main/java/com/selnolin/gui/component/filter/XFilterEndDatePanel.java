/*
 * Provides an upper-bound date filter whose popup holds a "none" button above the month view of a
 * date combo box. Picking a date or pressing the button both lead to valueChanged, which updates
 * the combo's text, icon and background. A null date or a time of 0 counts as no filter, and a set
 * date is stored as milliseconds under "end_date".
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class XFilterEndDatePanel extends XFilterPanel implements GlobalVariables {
   
    final JHandButton noSelectionButton = new JHandButton(I18NManager.getMessage("x2.filters.period.to.none"));
    
    public JHandButton getNoSelectionButton() {
        return noSelectionButton;
    }
    
    /**
     * Created through the GUI service; its month view is placed into the popup each time the popup
     * opens.
     */
    final XDateComboBox endDateCombo = SelnolinApplication.getGuiService().createDateComboBox();
    
    public XFilterEndDatePanel() {
        super(I18NManager.getMessage("x2.filters.period.to"), false);

        noSelectionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Clearing both the selection and the flagged dates returns the calendar to the
                // "no end date" state before listeners are told.
                endDateCombo.clearSelection();
                endDateCombo.clearFlaggedDates();
                valueChanged();
            }
        });        
        endDateCombo.setDateListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {                
                valueChanged();
            }
        });        
    }
    
    @Override
    protected void comboShowing() {        
        // The popup is rebuilt on every opening, with flagged dates cleared first, so the button
        // and month view are always its only contents.
        endDateCombo.clearFlaggedDates();
        
        combo.getPopupMenu().removeAll();
        combo.getPopupMenu().add(noSelectionButton, BorderLayout.NORTH);
        combo.getPopupMenu().add(endDateCombo.getMonthView(), BorderLayout.CENTER);
        
        super.comboShowing();
    }
    
    public Date getEndDate() {
        return endDateCombo.getDate();
    }

    @Override
    public void valueChanged() {
        super.valueChanged();
        updateDescription();
    }
    
    
    public static DateFormat dfDayFull = DateFormat.getDateInstance(DateFormat.LONG);
    public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.LONG);
    public static SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");
    
    @Override
    public void updateDescription() {      
        // A time of exactly 0 is treated the same as no date; otherwise the text reads "< "
        // followed by the date in the locale's long format.
        if (getEndDate() != null && getEndDate().getTime() != 0) {
        
            getMenuToggle().setIcon(filteredIcon);
            
            combo.putXClientProperty("Synthetica.background", darkBlueColor);
            combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
            
            combo.setText("< " + dfDayFull.format(getEndDate().getTime()));
            
        } else {
            getMenuToggle().setIcon(notFilteredSquareIcon);
            
            combo.setText("");
            combo.putXClientProperty("Synthetica.background", handButtonsColor);
            combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
        }
    }
    
    @Override
    public void loadProperties(Properties props) {
       // A stored 0 or a missing key both clear the calendar; a non-numeric value makes
       // Long.parseLong throw NumberFormatException.
       if (props.containsKey("end_date")) {
            long endDate = Long.parseLong(props.getProperty("end_date"));
            if (endDate == 0) {
                endDateCombo.clearSelection();
                endDateCombo.clearFlaggedDates();
            } else {
                endDateCombo.setDate(new Date(endDate));
            }
        } else {
            endDateCombo.clearSelection();
            endDateCombo.clearFlaggedDates();
        }
        
        updateDescription();
    }

    @Override
    public void saveProperties(Properties props) {
        // The key is removed first so that a cleared or zero date leaves nothing behind; only a
        // positive time is written back.
        props.remove("end_date");
        
        Date endDate = endDateCombo.getDate();
        if (endDate != null && endDate.getTime() > 0)
            props.setProperty("end_date", "" + endDate.getTime());
    }

}
