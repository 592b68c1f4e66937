/*
 * Provides a single date-and-time filter whose value comes from an editable date combo, with a
 * clear button shown only while a value is set. Edits, picker choices and the clear button all
 * call valueChanged, which refreshes the toggle icon and the clear button's visibility. The value
 * is persisted under the "end_date" key as epoch milliseconds, and an empty editor means no
 * filter.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class XFilterStartTimePanel extends XFilterPanel implements GlobalVariables {

	/**
	 * Clears the combo; updateDescription hides it while no date is set.
	 */
	final JHandButton noSelectionButton = new JHandButton(closeIcon);
	final XDateComboBox startTimeCombo = SelnolinApplication.getGuiService().createDateComboBox();

	public XFilterStartTimePanel() {
		super(I18NManager.getMessage("logs.start_date"), true);

		noSelectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Hides the picker popup before clearing, so that the popup closes along with the
				// reset value.
				startTimeCombo.getPopup().setVisible(false);
				startTimeCombo.setItem(null);
				valueChanged();
			}
		});
		
		add(noSelectionButton, BorderLayout.EAST);
		add(startTimeCombo.getComponent(), BorderLayout.CENTER);
		startTimeCombo.setDateFormat(dfDayFull);
		startTimeCombo.setEditable(true);
		startTimeCombo.setPreferredSize(new Dimension(190, 25));
		startTimeCombo.setBorder(new EmptyBorder(3, 0, 3, 0));
		startTimeCombo.setDateListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				valueChanged();
			}
		});
		
		startTimeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				valueChanged();
			}
		});
		// Starts the panel empty by running the clear action once, wrapped in the reset flag on
		// XFilterPanel.
		setReseting(true);
		noSelectionButton.doClick();
		setReseting(false);
	}

	public void setDate(Date date) {
		if(date == null)
			startTimeCombo.setItem(null);
		else
			startTimeCombo.setDate(date);
	}
	
	// Returns null when the editor is empty
	public Date getStartDateTime() {
		JTextField f = startTimeCombo.getEditorComponent();
		if(f.getText().isEmpty())
			return null;
		return startTimeCombo.getDate();
	}
	
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	public static DateFormat dfDayFull = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT);

	/**
	 * A filter counts as set only when the date is non-null and not the epoch (time 0).
	 */
	public void updateDescription() {
		if(getStartDateTime() != null && getStartDateTime().getTime() != 0) {
			getMenuToggle().setIcon(filteredIcon);
			noSelectionButton.setVisible(true);
		}
		else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			noSelectionButton.setVisible(false);
		}
	}

	// PUBLIC SERVICES ----------------------------------------------------

	public void loadProperties(Properties props) {
		// Restores the date from "end_date"; without that key, the selection and flagged dates are
		// cleared so that nothing from an earlier load remains.
		if(props.containsKey("end_date")){
			long endDate = Long.parseLong(props.getProperty("end_date"));
			SelnolinUtils.error("loadProperties="+endDate);
			startTimeCombo.setDate( new Date(endDate));
		}
		else
		{
			startTimeCombo.clearSelection();
			startTimeCombo.clearFlaggedDates();
		}
		updateDescription();
	}

	/**
	 * Writes "end_date" only for a positive time, so an empty editor or the epoch leaves the key
	 * absent.
	 */
	public void saveProperties(Properties props) {
		props.remove("end_date");

		Date endDate = getStartDateTime();
		if(endDate != null && endDate.getTime()>0)
			props.setProperty("end_date", endDate.getTime()+"");
		
	}

}
