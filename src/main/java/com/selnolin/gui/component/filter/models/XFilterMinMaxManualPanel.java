/*
 * Lets the user type a lower and an upper number for a filter in two formatted fields, stored
 * under two property keys. Every caret move in either field reports a change unless loading is
 * set. Losing focus reads both texts and schedules checkValues, which clamps the pair to MIN..MAX,
 * swaps it if reversed and clears any field sitting on its bound. loadProperties fills the fields
 * with loading raised, and saveProperties runs the same check before writing only values strictly
 * inside the bounds.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.component.common.XFormattedTextField;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

public class XFilterMinMaxManualPanel extends XFilterPanel implements GlobalVariables {

	/** MIN value */
	protected float MIN = 0f;

	/** MAX value */
	protected float MAX = 10000000f;

	/** Dimension for buttons */
	private static final Dimension elementsDimension = new Dimension(90, 30);

	/** For mask */
	NumberFormat format = NumberFormat.getInstance();

	/* For mask */
	NumberFormatter minFormatter = new NumberFormatter(format);
	NumberFormatter maxFormatter = new NumberFormatter(format);

	/** Manual Values ( MIN inclusive ) */
	protected final XFormattedTextField minField = SelnolinApplication.getGuiService()
			.createFormattedTextField(minFormatter);

	/** Manual Values ( MAX inclusive ) */
	protected final XFormattedTextField maxField = SelnolinApplication.getGuiService()
			.createFormattedTextField(maxFormatter);

	/** Global panel */
	protected JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));

	/** Properties for reading/save properties */
	protected String PROPERTIE_MIN;
	protected String PROPERTIE_MAX;
	/**
	 * Constructor specifying name of filter
	 * 
	 * @param key name of filter
	 * @param propertyMin min property
	 * @param propertyMax max property
	 */
	public XFilterMinMaxManualPanel(String key, String propertyMin, String propertyMax) {
		// The default bounds 0 and 10000000 match the field initialisers.
		this(key, propertyMin, propertyMax, 0f, 10000000f);
	}

	/**
	 * Constructor specifying name of filter
	 * 
	 * @param key name of filter
	 * @param propertyMin min property
	 * @param propertyMax max property
	 */
	public XFilterMinMaxManualPanel(String key, String propertyMin, String propertyMax, float MIN, float MAX) {
		// false selects the full-size layout, so the base class adds a border and a title label of
		// fixed width; globalCenterPanel then takes the CENTER region.
		super(I18NManager.getMessage(key), false);
		PROPERTIE_MIN = propertyMin;
		PROPERTIE_MAX = propertyMax;

		this.MIN = MIN;
		this.MAX = MAX;

		titleLabel.setPreferredSize(titlesDimension);

		// Two equal columns with a 5 pixel gap, min on the left and max on the right.
		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
		add(globalCenterPanel, BorderLayout.CENTER);


		// Filtered min
		format.setMaximumFractionDigits(2);
		minFormatter.setValueClass(Float.class);
		// Keystrokes that would make the text unparseable are refused, and edits are not committed
		// as they are typed, so the listeners read the raw text through readValue instead of the
		// field's value.
		minFormatter.setAllowsInvalid(false);
		minFormatter.setCommitsOnValidEdit(false);

		minField.setPreferredSize(elementsDimension);
		minField.setPromptText(I18NManager.getMessage("filter.stack.min"));
		minField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent event) {
				// setValue calls made by loadProperties move the caret too, and the loading flag
				// keeps those from reporting a change; any exception from valueChanged is printed
				// and does not leave the listener.
				if (!loading) {
					try {
						valueChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		minField.getComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				// An empty or unparsable field falls back to its own bound, which means no limit
				// on that side.
				Float min = MIN;
				try {
					min = readValue(minField);
				} catch (Exception e1) {
				}
				Float max = MAX;
				try {
					max = readValue(maxField);
				} catch (Exception e1) {
				}
				final Float fmin = min;
				final Float fmax = max;
				// checkValues is queued on the event thread after a short GuiUtils.doSleep pause,
				// so it runs once the focus change has been handled; it may rewrite both fields.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GuiUtils.doSleep(10);
						checkValues(fmin, fmax);
					}
				});
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		centerPanel.add(minField.getComponent());

		// Filtered max
		maxFormatter.setValueClass(Float.class);
		maxFormatter.setAllowsInvalid(false);
		maxFormatter.setCommitsOnValidEdit(false);

		maxField.setPreferredSize(elementsDimension);
		maxField.setPromptText(I18NManager.getMessage("filter.stack.max"));
		maxField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent ev) {
				// Changes made while loading properties are not reported
				if (!loading) {
					valueChanged();
				}
			}
		});
		maxField.getComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				// Both fields are read here as well, so a reversed pair is swapped whichever field
				// loses focus.
				Float min = MIN;
				try {
					min = readValue(minField);
				} catch (Exception e1) {
				}
				Float max = MAX;
				try {
					max = readValue(maxField);
				} catch (Exception e1) {
				}

				final Float fmin = min;
				final Float fmax = max;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GuiUtils.doSleep(10);
						checkValues(fmin, fmax);
					}
				});
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		centerPanel.add(maxField.getComponent());
	}

	/**
	 * Parses the visible text, not the committed value. The grouping separators the field shows are
	 * dropped and a comma is read as the decimal point, e.g. "3 000" gives 3000 and "12,5" gives
	 * 12.5. Empty text throws NumberFormatException, and callers catch it.
	 */
	protected static float readValue(XFormattedTextField field) {
		return Float.parseFloat(((JTextComponent) field.getComponent()).getText().trim()
				.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "").replace(',', '.'));
	}

	/** Using integers */
	private boolean useIntegers = false;

	public boolean isUseIntegers() {
		return useIntegers;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public XFilterMinMaxManualPanel setUseIntegers(boolean useIntegers) {
		this.useIntegers = useIntegers;
		return this;
	}


	/**
	 * With useIntegers the fraction is dropped first, e.g. 4.7 becomes 4. Each value outside
	 * MIN..MAX is reset to its own bound, then a reversed pair is swapped: with MIN 0 and MAX 100,
	 * min 150 and max 20 give 0 and 20, and min 50 and max 20 give 20 and 50. A value equal to its
	 * bound clears the field, so a min of 0 shows as empty.
	 */
	protected void checkValues(Float min, Float max) {
		if (useIntegers) {
			min = new Float(Math.round(min.intValue()));
			max = new Float(Math.round(max.intValue()));
		}
		if (min < MIN || min > MAX) {
			min = MIN;
		}
		if (max < MIN || max > MAX) {
			max = MAX;
		}
		if (min > max) {
			Float oldMax = new Float(max);
			max = new Float(min);
			min = new Float(oldMax);
		}

		if (min.floatValue() == MIN) {
			minField.setValue(null);
		} else {
			minField.setValue(min);
		}
		if (max.floatValue() == MAX) {
			maxField.setValue(null);
		} else {
			maxField.setValue(max);
		}
	}

	protected Properties properties = null;

	/** Flag for loading */
	protected boolean loading = false;

	@Override
	public void loadProperties(Properties props) {
		properties = props;
		// Stays raised for the whole load, so the caret updates caused by setValue below do not
		// call valueChanged.
		loading = true;

		if (props.containsKey(PROPERTIE_MIN)) {
			Float min = Float.parseFloat(props.getProperty(PROPERTIE_MIN));
			// A stored value equal to its bound is shown as an empty field, which matches what
			// checkValues displays.
			if (min.floatValue() == MIN)
				min = null;
			minField.setValue(min);
		} else {
			minField.setValue(null);
		}
		if (props.containsKey(PROPERTIE_MAX)) {
			Float max = Float.parseFloat(props.getProperty(PROPERTIE_MAX));
			if (max.floatValue() == MAX)
				max = null;
			maxField.setValue(max);
		} else {
			maxField.setValue(null);
		}
		loading = false;
	}

	@Override
	public void saveProperties(Properties props) {
		Float min = MIN;
		try {
			min = readValue(minField);
		} catch (Exception e) {
		}
		Float max = MAX;
		try {
			max = readValue(maxField);
		} catch (Exception e) {
		}
		// checkValues may swap or blank the fields, so both values are read again from the text
		// below.
		checkValues(min, max);
		// The clamped values shown in the fields are the ones stored.
		min = MIN;
		try {
			min = readValue(minField);
		} catch (Exception e) {
		}
		max = MAX;
		try {
			max = readValue(maxField);
		} catch (Exception e) {
		}
		// Only limits strictly inside the bounds are stored; an empty field reads as its bound and
		// removes the key. "" + min writes the Float.toString form, which loadProperties reads
		// back with Float.parseFloat.
		if (min > MIN) {
			props.setProperty(PROPERTIE_MIN, "" + min);
		} else {
			props.remove(PROPERTIE_MIN);
		}
		if (max < MAX) {
			props.setProperty(PROPERTIE_MAX, "" + max);
		} else {
			props.remove(PROPERTIE_MAX);
		}
	}
}
