/*
 * Builds a period filter panel whose drop-down popup lists preset periods, an hours submenu and a
 * custom start-date entry, all of which funnel into one int code, selectedPeriod. The code 0 means
 * no filter, -1 means a custom start date taken from the date combo, values above 50 mean a number
 * of hours equal to the code minus 50, and other values are preset keys from the parameters
 * service. Every user choice calls setSelectedPeriod and then valueChanged, which refreshes the
 * icon, colors and label through updateDescription and then runs the propertiesLoaded hook.
 * loadProperties and saveProperties move the code and the optional start date to and from a
 * Properties map under "period" and "start_date".
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandRadioButton;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/**
 * Relies on colors, icons and allMessage from GlobalVariables and on combo, customMenu and
 * getMenuToggle from XFilterPanel.
 */
public class XFilterStartDatePanel extends XFilterPanel implements GlobalVariables{

	/**
	 * Toggles the custom start-date mode; comboShowing puts it in the same ButtonGroup as the
	 * preset items, so choosing a preset deselects it.
	 */
	final JHandRadioButton startRadio = new JHandRadioButton(I18NManager.getMessage("x2.filters.period")+" : ",false);
	/**
	 * Picks the custom start date; getStartDate reads it only while startRadio is selected.
	 */
	final XDateComboBox startDateCombo = SelnolinApplication.getGuiService().createDateComboBox();
	
	/**
	 * Holds the radio and the month view, and is placed inside customMenu each time the popup is
	 * rebuilt.
	 */
	final JPanel customPanel = new JPanel(new BorderLayout(0, 0)); 
	
	/**
	 * Submenu that comboShowing refills with hour items; updateDescription bolds it when an hour
	 * code (above 50) is active.
	 */
	final JMenu hoursMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.period.50"));
	
	final XHandDropDownButton hoursDropDown = SelnolinApplication.getGuiService().createHandDropDownButton("2");
	
	/**
	 * Current period code: 0 no filter, -1 custom date, above 50 hours, other values preset keys.
	 */
	int selectedPeriod = 0;
	
	// UI ------------------------------------------
	
	public XFilterStartDatePanel(boolean small) {
		super(I18NManager.getMessage("x2.filters.period"),small);

		JPanel startPanel = new JPanel(new BorderLayout(0,0));
		customPanel.add(startPanel);
		

		// Unchecking the radio drops back to no filter (0); checking it switches to custom mode
		// (-1) and enables the date picker.
		startRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				// start date
				if(!startRadio.isSelected()) {
					setSelectedPeriod(0);
					valueChanged();
					return;
				}
				
				startDateCombo.setEnabled(startRadio.isSelected());
				setSelectedPeriod(-1);
				valueChanged();
			}});

		startRadio.setHorizontalAlignment(SwingConstants.LEFT);
		startRadio.setPreferredSize(new Dimension(80, 30));
		startPanel.add(startRadio, BorderLayout.WEST);
		
		// Presets the picker to one month before now, so turning on custom mode without picking a
		// date still gives a recent start.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		startDateCombo.setDate(cal.getTime());
		startDateCombo.putXClientProperty("Synthetica.background", tableBackground);
		startDateCombo.putXClientProperty("Synthetica.background.alpha", .9f);
		startDateCombo.setFocusable(false);
		startDateCombo.setEditable(false);
		startDateCombo.setPreferredSize(new Dimension(120, 30));
		// Picking a date checks the radio and enters custom mode, so the user does not also have
		// to click the radio.
		startDateCombo.setDateListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				startRadio.setSelected(true);
				setSelectedPeriod(-1);
				valueChanged();
			}
		});
		
		startDateCombo.setEditable(true);
		startPanel.add(startDateCombo.getMonthView(), BorderLayout.CENTER);
	}

	// COMBO METHODS -----------------------------------------------

	protected void comboShowing() {
		// The popup is rebuilt from scratch on every showing so that the radio states match the
		// current selectedPeriod.
		combo.getPopupMenu().removeAll();
		
		ButtonGroup group = new ButtonGroup();
		
		for(final int periodType : SelnolinApplication.getParametersService().getPeriodTypes()) {
			// Period type 50 expands into a submenu of hour items 2 to 24, with codes 50 + k; for
			// example, the item "12" stores 62.
			if(periodType == 50) {
				hoursMenu.removeAll();
				combo.getPopupMenu().add(hoursMenu);
				for (int k = 2; k <= 24; k++) {
					final int finalPeriod = periodType + k;

					JMenuItem menu = new XMenuItem(k + "");
					menu.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							combo.setText(menu.getText());
							// Hour items are plain menu items, so the radio selection is cleared
							// to keep no preset looking selected.
							group.clearSelection();
							setSelectedPeriod(finalPeriod);
							valueChanged();
						}
					});

					group.add(menu);
					hoursMenu.add(menu);
				}				
			}
			else {
				JRadioButtonMenuItem menu = new XRadioButtonMenuItem(I18NManager.getMessage("tabs.mypoker.filters.period."+periodType), getSelectedPeriod() == periodType);
				menu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						combo.setText(menu.getText());
						setSelectedPeriod(periodType);
						valueChanged();
					}
				});

				group.add(menu);
				combo.getPopupMenu().add(menu);				
			}
		}
		
		customMenu.add(customPanel);
		
		combo.getPopupMenu().add(customMenu);

		// Reflects custom mode before startRadio joins the group; adding an already selected
		// button to a ButtonGroup makes it the group's selection.
		startRadio.setSelected(getSelectedPeriod() == -1);
		
		group.add(startRadio);
		
		super.comboShowing();
	}
	

	public Date getStartDate() {
		if(startRadio.isSelected())
			return startDateCombo.getDate();
		else
			return new Date(0); // very old period
	}

	
	/**
	 * The order matters: super first, then the label and icon refresh, then the subclass hook.
	 */
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
		propertiesLoaded();
	}

	// PUBLIC SERVICES ----------------------------------------------------
	
	public int getSelectedPeriod() {
		return selectedPeriod;
	}

	public static DateFormat dfDayFull = DateFormat.getDateInstance(DateFormat.LONG);
	public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.LONG);
	public static SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Also refreshes the label, so callers that skip valueChanged still get an up-to-date display.
	 */
	public void setSelectedPeriod(int selectedPeriod) {
		this.selectedPeriod = selectedPeriod;
		updateDescription();
	}
	
	/**
	 * Chooses the toggle icon and combo background by whether any filter is active, then builds
	 * the label: the "all" text for 0, the hours message with "X" replaced by code minus 50 (62
	 * shows 12), the per-code message for presets, or "> " plus the long-format start date in
	 * custom mode.
	 */
	public void updateDescription() {

		if(selectedPeriod == 0) {	
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		}
		else {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		}
		
		if(selectedPeriod != -1) {
			customMenu.setFont(customMenu.getFont().deriveFont(Font.PLAIN));
			customMenu.setForeground(startRadio.getForeground());

			// Bolds the hours submenu only while an hour code is active, so the user can see that
			// the choice sits inside it.
			if(selectedPeriod > 50) {
				hoursMenu.setFont(customMenu.getFont().deriveFont(Font.BOLD));
				hoursMenu.setForeground(blueColor);
			}
			else {
				hoursMenu.setFont(customMenu.getFont().deriveFont(Font.PLAIN));
				hoursMenu.setForeground(startRadio.getForeground());
			}
			
			if(selectedPeriod == 0) {
				combo.setText(allMessage);
			}
			else if(selectedPeriod > 50)  {
				combo.setText(I18NManager.getMessage("tabs.mypoker.filters.period.50").replace("X", ""+(selectedPeriod - 50)));
			}
			else {
				combo.setText(I18NManager.getMessage("tabs.mypoker.filters.period."+selectedPeriod));
			}
		
			int datesIndex = selectedPeriod;
			Calendar cal = Calendar.getInstance();
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			if(datesIndex > 50) {
				// hours
				startCal.add(Calendar.HOUR_OF_DAY, -(datesIndex-50));
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);
			}
			else {
				if(datesIndex == 24) { // last 30 minutes
					endCal.setTimeInMillis(cal.getTimeInMillis());
					cal.add(Calendar.MINUTE, -30);
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}
				else if(datesIndex == 4) { // last 2 days
					endCal.setTimeInMillis(cal.getTimeInMillis());
					cal.add(Calendar.DAY_OF_YEAR, -2);
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}
				else if(datesIndex == 5) { // today
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());

					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
				}
				else if(datesIndex == 6) { // yesterday
					cal.add(Calendar.DAY_OF_YEAR, -1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());

					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
				}
				else if(datesIndex == 7) { // week
					cal.add(Calendar.DAY_OF_YEAR, -cal.get(Calendar.DAY_OF_WEEK)+2);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());

					cal.add(Calendar.DAY_OF_YEAR, 6);
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
				}					
				else if(datesIndex == 8) { // last 7 days
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
					
					cal.add(Calendar.DATE, -6);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}					
				else if(datesIndex == 9) { // last 14 days
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
					
					cal.add(Calendar.DATE, -14);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}					
				else if(datesIndex == 10) { // last 30 days
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
					
					cal.add(Calendar.DATE, -30);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}					
				else if(datesIndex == 11) { // month
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
					
					cal.add(Calendar.MONTH, 1);
					cal.set(Calendar.MILLISECOND, -1);
					
					endCal.setTimeInMillis(cal.getTimeInMillis());
					
				}
				else if(datesIndex == 12) { // since last month
					cal.add(Calendar.MONTH, -1);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}
				else if(datesIndex == 13) { // since 2 months ago
					cal.add(Calendar.MONTH, -2);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					startCal.setTimeInMillis(cal.getTimeInMillis());
				}					
			}		
		}
		else {
			// Custom mode bolds the custom menu instead of the hours submenu.
			customMenu.setFont(customMenu.getFont().deriveFont(Font.BOLD));
			customMenu.setForeground(blueColor);
			combo.setText("> "+dfDayFull.format(getStartDate().getTime()));
		}
	}

	/**
	 * A missing "period" key means no filter (0), and a missing or zero "start_date" leaves custom
	 * mode with the radio unchecked and the picker disabled.
	 */
	public void loadProperties(Properties props) {
		int periodType = 0;
		long startDate = 0;

		if(props.containsKey("period")) {
			// Older stored codes are remapped onto the hour scheme: 1, 2 and 3 become 56, 62 and
			// 74 (6, 12 and 24 hours), and 26 to 29 become 52 to 55.
			periodType = Integer.parseInt(props.getProperty("period"));
			//BWC
			if(periodType == 1)
				periodType = 56; // hours
			else if(periodType == 2)
				periodType = 62; // hours
			else if(periodType == 3)
				periodType = 74; // hours
			else if(periodType == 26)
				periodType = 52;
			else if(periodType == 27)
				periodType = 53;
			else if(periodType == 28)
				periodType = 54;
			else if(periodType == 29)
				periodType = 55;
			//------------
		}
		// start_date is stored as epoch milliseconds.
		if(props.containsKey("start_date"))
			startDate = Long.parseLong(props.getProperty("start_date"));
		
		setSelectedPeriod(periodType);

		if(selectedPeriod == -1) {
			startRadio.setVisible(true);
			startDateCombo.setVisible(true);

			if(startDate != 0) {
				startDateCombo.setDate(startDate);
				startRadio.setSelected(true);
			}
			else {
				startDateCombo.setEnabled(false);
				startRadio.setSelected(false);
			}
		}
		else {
			uncheckStartRadio();
		}
		updateDescription();
		propertiesLoaded();
	}

	/**
	 * Clears "end_date" first, then writes "period" only when a filter is active, and writes
	 * "start_date" only in custom mode with the radio checked; otherwise the stale keys are
	 * removed.
	 */
	public void saveProperties(Properties props) {

		props.remove("end_date");
		
		if(getSelectedPeriod() != 0) { // all
			props.setProperty("period", getSelectedPeriod()+"");

			if(selectedPeriod == -1) { // personal
				if(startRadio.isSelected()) {
					props.setProperty("start_date", getStartDate().getTime()+"");
				}
				else {
					props.remove("start_date");
				}
			}
			else {
				props.remove("start_date");
			}
		}
		else {
			props.remove("period");
			props.remove("start_date");
		}
	}

	/**
	 * Inside a ButtonGroup, Swing's toggle model ignores setSelected(false) on the selected
	 * button, so the group's selection is cleared instead; setSelected(false) is used only when
	 * the radio has no group yet.
	 */
	private void uncheckStartRadio() {
		ButtonGroup group = ((DefaultButtonModel) startRadio.getModel()).getGroup();
		if(group != null)
			group.clearSelection();
		else
			startRadio.setSelected(false);
	}

	// Pour modifier au besoin, par d'autres dates par exemple
	protected void propertiesLoaded() {
		
	}

}
