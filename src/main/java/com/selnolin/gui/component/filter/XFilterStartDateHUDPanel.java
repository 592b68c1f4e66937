/*
 * Lets the user choose a period filter: a preset period from a popup menu, a last-N-hours choice,
 * or a custom start date. selectedPeriod holds the choice: 0 means no filter, -1 means the custom
 * start date, values above 50 mean the last (value − 50) hours, and other values name preset
 * periods. setSelectedPeriod stores the value and calls updateDescription, while valueChanged
 * calls the parent hook and then updateDescription. comboShowing rebuilds the popup each time it
 * opens. loadProperties and saveProperties use keys chosen by the hero flag, and loading maps
 * stored codes 1, 2, 3 and 26 to 29 onto hour codes.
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

public class XFilterStartDateHUDPanel extends XFilterPanel {
	final JHandRadioButton startRadio = new JHandRadioButton(I18NManager.getMessage("x2.filters.period") + " : ", false);
	final XDateComboBox startDateCombo = SelnolinApplication.getGuiService().createDateComboBox();

	/**
	 * Holds the start-date radio and the month view; comboShowing places it inside customMenu.
	 */
	final JPanel customPanel = new JPanel(new BorderLayout(0, 0));
	final JMenu hoursMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.period.50"));
	final XHandDropDownButton hoursDropDown = SelnolinApplication.getGuiService().createHandDropDownButton("2");

	/**
	 * 0 for no filter, -1 for the custom start date, 52 to 74 for the last 2 to 24 hours, other
	 * values for preset periods.
	 */
	int selectedPeriod = 0;
	/**
	 * Property keys filled by the constructor from the hero flag, so hero and opponents filters
	 * are stored separately.
	 */
	private String propertiePeriod;
	private String propertieStartDate;

	public XFilterStartDateHUDPanel(boolean hero) {
		super(I18NManager.getMessage("x2.filters.period"), false);

		if (hero) {
			propertiePeriod = "period_hero";
			propertieStartDate = "start_date_hero";
		}
		else {
			propertiePeriod = "period_opponents";
			propertieStartDate = "start_date_opponents";
		}

		final JPanel startPanel = new JPanel(new BorderLayout(0, 0));
		customPanel.add(startPanel);
		startRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Deselecting the radio resets the period
				if (!startRadio.isSelected()) {
					setSelectedPeriod(0);
					valueChanged();
					return;
				}

				startDateCombo.setEnabled(startRadio.isSelected());
				// -1 marks the custom start date as the active choice.
				setSelectedPeriod(-1);
				valueChanged();
			}
		});
		startRadio.setHorizontalAlignment(SwingConstants.LEFT);
		startRadio.setPreferredSize(new Dimension(80, 30));
		startPanel.add(startRadio, BorderLayout.WEST);

		final Calendar cal = Calendar.getInstance();
		// The date picker starts one month before now.
		cal.add(Calendar.MONTH, -1);
		startDateCombo.setDate(cal.getTime());
		startDateCombo.putXClientProperty("Synthetica.background", tableBackground);
		startDateCombo.putXClientProperty("Synthetica.background.alpha", 0.9f);
		startDateCombo.setFocusable(false);
		startDateCombo.setEditable(false);
		startDateCombo.setPreferredSize(new Dimension(120, 30));
		startDateCombo.setDateListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Picking a date checks the radio and switches to the custom period, so a date
				// choice alone turns the filter on.
				startRadio.setSelected(true);
				setSelectedPeriod(-1);
				valueChanged();
			}
		});
		startDateCombo.setEditable(true);
		startPanel.add(startDateCombo.getMonthView(), BorderLayout.CENTER);
	}

	@Override
	protected void comboShowing() {
		// The popup is emptied and a new ButtonGroup created each time, so items do not pile up
		// across openings.
		combo.getPopupMenu().removeAll();
		final ButtonGroup group = new ButtonGroup();

		for (final int periodType : SelnolinApplication.getParametersService().getPeriodTypes()) {
			// The hours periods are grouped in a submenu
			if (periodType == 50) {
				hoursMenu.removeAll();
				combo.getPopupMenu().add(hoursMenu);

				for (int k = 2; k <= 24; ++k) {
					// 52 is the starting value for Hours
					final int finalPeriod = periodType + k;
					final JMenuItem menu = new XMenuItem("" + k);
					menu.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							combo.setText(menu.getText());
							// Hour items are plain menu items, so any checked radio item in the
							// group is cleared by hand.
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
				final JRadioButtonMenuItem menu = new XRadioButtonMenuItem(
						I18NManager.getMessage("tabs.mypoker.filters.period." + periodType),
						getSelectedPeriod() == periodType);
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
		// The start radio is checked only for the custom period and joins the same group, so
		// choosing a preset item unchecks it.
		startRadio.setSelected(getSelectedPeriod() == -1);
		group.add(startRadio);

		// The parent runs only after the popup has been filled.
		super.comboShowing();
	}

	public Date getStartDate() {
		// Without the radio checked the result is the epoch date (time 0), not the picker's date.
		if (startRadio.isSelected()) {
			return startDateCombo.getDate();
		} else {
			return new Date(0);
		}
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	public int getSelectedPeriod() {
		return selectedPeriod;
	}

	public static DateFormat dfDayFull = DateFormat.getDateInstance(DateFormat.LONG);
	public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.LONG);
	public static SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Storing a period always refreshes the combo's look and text.
	 */
	public void setSelectedPeriod(int selectedPeriod) {
		this.selectedPeriod = selectedPeriod;
		updateDescription();
	}

	@Override
	public void updateDescription() {
		// Update GUI
		if (selectedPeriod == 0) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		} else {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		}

		if (selectedPeriod != -1) {
			customMenu.setFont(customMenu.getFont().deriveFont(Font.PLAIN));
			customMenu.setForeground(startRadio.getForeground());

			if (selectedPeriod > 50) {
				// The hours submenu is bold and blue while an hours code is active.
				hoursMenu.setFont(customMenu.getFont().deriveFont(Font.BOLD));
				hoursMenu.setForeground(blueColor);
			} else {
				hoursMenu.setFont(customMenu.getFont().deriveFont(Font.PLAIN));
				hoursMenu.setForeground(startRadio.getForeground());
			}

			if (selectedPeriod == 0) {
				combo.setText(allMessage);
			} else if (selectedPeriod > 50) {
				// The hour count replaces the letter X in the message, e.g. 56 shows 6.
				combo.setText(I18NManager.getMessage("tabs.mypoker.filters.period.50").replace("X", "" + (selectedPeriod - 50)));
			} else {
				combo.setText(I18NManager.getMessage("tabs.mypoker.filters.period." + selectedPeriod));
			}

			int datesIndex = selectedPeriod;

			Calendar cal = Calendar.getInstance();
			Calendar startCal = Calendar.getInstance();
			final Calendar endCal = Calendar.getInstance();

			if (datesIndex > 50) {
				// Last hours
				startCal.add(Calendar.HOUR_OF_DAY, -(datesIndex - 50));
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);
			}
			else if (datesIndex == 24) {
				// Last 30 minutes
				endCal.setTimeInMillis(cal.getTimeInMillis());
				cal.add(Calendar.MINUTE, -30);
				startCal.setTimeInMillis(cal.getTimeInMillis());
			} else if (datesIndex == 4) {
				// Last 2 days
				endCal.setTimeInMillis(cal.getTimeInMillis());
				cal.add(Calendar.DAY_OF_YEAR, -2);
				startCal.setTimeInMillis(cal.getTimeInMillis());
			} else if (datesIndex == 5) {
				// Today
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
			} else if (datesIndex == 6) {
				// Yesterday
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
			} else if (datesIndex == 7) {
				// Current Week
				// Because first day of week is monday and sunday is 1st
				cal.add(Calendar.DAY_OF_YEAR, -cal.get(Calendar.DAY_OF_WEEK) + 2);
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
			} else if (datesIndex == 8) {
				// Last seven days
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				endCal.setTimeInMillis(cal.getTimeInMillis());
				// Going back 6 days from today gives seven calendar days, today included.
				cal.add(Calendar.DATE, -6);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startCal.setTimeInMillis(cal.getTimeInMillis());
			} else if (datesIndex == 9) {
				// Last fifteen days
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
			} else if (datesIndex == 10) {
				// Last thirty days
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
			} else if (datesIndex == 11) {
				// Current Month
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startCal.setTimeInMillis(cal.getTimeInMillis());
				cal.add(Calendar.MONTH, 1);
				// From the first of the month at midnight, adding a month and then setting the
				// millisecond to -1 rolls back to the last millisecond of the previous day, e.g. 1
				// April 00:00 becomes 31 March 23:59:59.999.
				cal.set(Calendar.MILLISECOND, -1); // last milliseconds of the
													// month
				endCal.setTimeInMillis(cal.getTimeInMillis());
			} else if (datesIndex == 12) {
				// Last Month
				cal.add(Calendar.MONTH, -1);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startCal.setTimeInMillis(cal.getTimeInMillis());
			} else if (datesIndex == 13) {
				// 2 months ago
				cal.add(Calendar.MONTH, -2);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startCal.setTimeInMillis(cal.getTimeInMillis());
			}
		} else {
			customMenu.setFont(customMenu.getFont().deriveFont(Font.BOLD));
			customMenu.setForeground(blueColor);
			// With the radio unchecked getStartDate gives the epoch date, and that date is what
			// the text shows.
			combo.setText("> " + dfDayFull.format(getStartDate().getTime()));
		}
	}

	@Override
	public void loadProperties(Properties props) {
		int periodType = 0;
		long startDate = 0;

		if (props.containsKey(propertiePeriod)) {
			// A non-numeric stored value makes parseInt throw NumberFormatException.
			periodType = Integer.parseInt(props.getProperty(propertiePeriod));
			// Stored codes 1, 2 and 3 become 56, 62 and 74 (6, 12 and 24 hours), and 26 to 29
			// become 52 to 55 (2 to 5 hours).
			if (periodType == 1) {
				periodType = 56;
			} else if (periodType == 2) {
				periodType = 62;
			} else if (periodType == 3) {
				periodType = 74;
			} else if (periodType == 26) {
				periodType = 52;
			} else if (periodType == 27) {
				periodType = 53;
			} else if (periodType == 28) {
				periodType = 54;
			} else if (periodType == 29) {
				periodType = 55;
			}
		}
		if (props.containsKey(propertieStartDate))
			startDate = Long.parseLong(props.getProperty(propertieStartDate));

		setSelectedPeriod(periodType);

		// Manage start time
		if (periodType == -1) {
			startRadio.setVisible(true);
			startDateCombo.setVisible(true);

			if (startDate != 0) {
				startDateCombo.setDate(startDate);
				startRadio.setSelected(true);
			} else {
				startDateCombo.setEnabled(false);
				startRadio.setSelected(false);
			}
		} else {
			// The radio has a group only after comboShowing has run; then it is cleared through
			// the group, otherwise directly.
			ButtonGroup group = ((DefaultButtonModel) startRadio.getModel()).getGroup();
			if (group != null) {
				group.clearSelection();
			} else {
				startRadio.setSelected(false);
			}
		}

		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		// end_date is always removed, whatever period is saved.
		props.remove("end_date");

		// Set filters
		if (getSelectedPeriod() != 0) {
			// The period code is written as text, -1 and hour codes included.
			props.setProperty(propertiePeriod, "" + getSelectedPeriod());

			if (selectedPeriod == -1) {
				// The start date is saved in milliseconds since the epoch, and only when the
				// custom radio is checked.
				if (startRadio.isSelected())
					props.setProperty(propertieStartDate, "" + getStartDate().getTime());
				else
					props.remove(propertieStartDate);
			} else
				props.remove(propertieStartDate);
		} else {
			// Remove filters if value is 0
			props.remove(propertiePeriod);
			props.remove(propertieStartDate);
		}
	}
}
