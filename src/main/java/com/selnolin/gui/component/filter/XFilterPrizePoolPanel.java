/*
 * Gives a filter panel two numeric fields for a lower and an upper prize pool bound, which are
 * read from and saved to a Properties object under prizepool_min and prizepool_max. Typing in
 * either field calls valueChanged, unless loadProperties is filling the fields, which the loading
 * flag marks. When a field loses focus, checkValues clamps and orders the bounds, and
 * saveProperties runs it again before writing. An empty field means no bound: 0 stands for no
 * minimum and MAX for no maximum, and neither is shown or saved.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XFormattedTextField;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.NumberFormatter;

/**
 * Panel to filter by prizepool
 */
public class XFilterPrizePoolPanel extends XFilterPanel implements GlobalVariables{

	/**
	 * Top of the accepted range and the marker for "no maximum": a maximum equal to it shows as an
	 * empty field, and its key is removed on save.
	 */
	private static float MAX = 10000000;

	NumberFormat format = NumberFormat.getInstance();
	NumberFormatter minFormatter = new NumberFormatter(format);
	NumberFormatter maxFormatter = new NumberFormatter(format);

	/**
	 * The enter min field
	 */
	protected final XFormattedTextField minField = SelnolinApplication.getGuiService().createFormattedTextField(minFormatter);

	/**
	 * The edit max field
	 */
	protected final XFormattedTextField maxField = SelnolinApplication.getGuiService().createFormattedTextField(maxFormatter);

	private final static Dimension elementsDimension = new Dimension(90, 30);

	public XFilterPrizePoolPanel() {
		super(I18NManager.getMessage("sessions.columns.prizepool"), false);

		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		add(centerPanel, BorderLayout.CENTER);

		// Input is parsed as Float, and keystrokes that would not parse are rejected. The value is
		// committed when the edit ends, not on every valid keystroke.
		minFormatter.setValueClass(Float.class);
		minFormatter.setAllowsInvalid(false);
		minFormatter.setCommitsOnValidEdit(false);
		minField.setPreferredSize(elementsDimension);
		minField.setPromptText(I18NManager.getMessage("sessions.columns.prizepool.min"));

		minField.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent arg0) {
				// Skipped while loadProperties sets the values, so restoring saved bounds fires no
				// change notifications.
				if (!loading)
					try {
						valueChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});

		minField.getComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				checkValues();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// The select-all is deferred to a later event, after a short pause, so it runs
				// after the current focus handling has finished.
				SwingUtilities.invokeLater(new Runnable(){@Override
                public void run(){
					GuiUtils.doSleep(50);
					minField.selectAll();
				}});

			}
		});

		centerPanel.add(minField.getComponent());

		maxFormatter.setValueClass(Float.class);
		maxFormatter.setAllowsInvalid(false);
		maxFormatter.setCommitsOnValidEdit(false);
		maxField.setPreferredSize(elementsDimension);
		maxField.setPromptText(I18NManager.getMessage("sessions.columns.prizepool.max"));
		maxField.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent ev) {
				if (!loading)
					valueChanged();
			}
		});

		maxField.getComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				checkValues();
			}

			@Override
			public void focusGained(FocusEvent e) {
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						GuiUtils.doSleep(50);
						maxField.selectAll();
					}});

			}
		});

		centerPanel.add(maxField.getComponent());

	}

	Properties properties = null;
	boolean loading = false;

	@Override
	public void loadProperties(Properties props) {
		properties = props;
		loading = true;

		if (props.containsKey("prizepool_min")) {
			Float min = Float.parseFloat(props.getProperty("prizepool_min"));
			// A stored minimum of 0 means no lower bound, so the field is left empty instead of
			// showing 0.
			if (min == 0)
				min = null;
			minField.setValue(min);
		} else {
			minField.setValue(null);
		}
		if (props.containsKey("prizepool_max")) {
			Float max = Float.parseFloat(props.getProperty("prizepool_max"));
			// Likewise, a stored maximum equal to MAX leaves the field empty.
			if (max == MAX)
				max = null;
			maxField.setValue(max);
		} else {
			maxField.setValue(null);
		}

		loading = false;
	}

	private void checkValues() {

		// These defaults remain if reading a field throws: 0 for the minimum and MAX for the
		// maximum.
		Float min = 0f;
		try {
			min = minField.getFloatValue();
		} catch (Exception e) {
		}

		Float max = MAX;
		try {
			max = maxField.getFloatValue();
		} catch (Exception e) {
		}

		// Out-of-range values fall back to the open bound. For example, a minimum of -5 becomes 0
		// and a maximum of 20000000 becomes MAX.
		if (min < 0 || min > MAX) {
			min = 0f;
		}

		if (max < 0 || max > MAX) {
			max = (float) MAX;
		}

		// Reversed bounds are swapped, not rejected: min 500 and max 200 become min 200 and max
		// 500.
		if (min > max) {
			Float oldMax = new Float(max);
			max = new Float(min);
			min = new Float(oldMax);
		}

		if (min == 0) {
			minField.setValue(null);
		} else {
			minField.setValue(min);
		}
		if (max == MAX) {
			maxField.setValue(null);
		} else {
			maxField.setValue(max);
		}
	}

	@Override
	public void saveProperties(Properties props) {
		checkValues();
		Float min = 0f;
		try {
			min = minField.getFloatValue();
		} catch (Exception e) {
		}

		Float max = MAX;
		try {
			max = maxField.getFloatValue();
		} catch (Exception e) {
		}

		// Only real bounds are stored. An open bound removes its key, so loadProperties later
		// treats it as absent.
		if (min > 0) {
			props.setProperty("prizepool_min", min + "");
		} else {
			props.remove("prizepool_min");
		}
		if (max < MAX) {
			props.setProperty("prizepool_max", max + "");
		} else {
			props.remove("prizepool_max");
		}
	}

}
