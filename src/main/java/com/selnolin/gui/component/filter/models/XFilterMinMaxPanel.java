/*
 * Base for range filters shown as two hand drop-down buttons, min and max, with a "to" label
 * between them next to the title. Both buttons repaint their Synthetica.background client property
 * from getAllColor when their enabled state changes, using a twice-brightened shade while
 * disabled. An action on either button calls the comboShowing hook. The range is held in minValue
 * and maxValue, and loading, saving and description updates are left empty here.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.HorizontalLayout;

public class XFilterMinMaxPanel extends XFilterPanel implements GlobalVariables {

	/** Combobox of minimum elements */
	protected final XHandDropDownButton minCombo = SelnolinApplication.getGuiService().createHandDropDownButton()
			.onEnabledChanged(new AbstractAction() {
				// The action runs only after construction, once minCombo is assigned, and
				// getAllColor can be overridden to recolour both buttons.
				@Override
				public void actionPerformed(ActionEvent e) {
					if (minCombo.isEnabled()) {
						minCombo.putXClientProperty("Synthetica.background", getAllColor());
						minCombo.putXClientProperty("Synthetica.background.alpha", 1f);
					} else {
						minCombo.putXClientProperty("Synthetica.background", getAllColor().brighter().brighter());
						minCombo.putXClientProperty("Synthetica.background.alpha", 1f);
					}
				}
			});

	/** Combobox of maximum elements */
	protected final XHandDropDownButton maxCombo = SelnolinApplication.getGuiService().createHandDropDownButton()
			.onEnabledChanged(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					if (maxCombo.isEnabled()) {
						maxCombo.putXClientProperty("Synthetica.background", getAllColor());
						maxCombo.putXClientProperty("Synthetica.background.alpha", 1f);
					} else {
						maxCombo.putXClientProperty("Synthetica.background", getAllColor().brighter().brighter());
						maxCombo.putXClientProperty("Synthetica.background.alpha", 1f);
					}
				}
			});

	/** Min and Max values for all poker datas */
	protected int minValue;
	protected int maxValue;

	/***
	 * MIN label
	 */
	private final JLabel minLabel = new JLabel(I18NManager.getMessage("filter.min")) {
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// A fresh JLabel's foreground restores the look-and-feel default text colour; disabled
			// text turns grey.
			if (enabled) {
				setForeground(new JLabel().getForeground());
			} else {
				setForeground(ColorVariables.greyColor);
			}
		}
	};

	/***
	 * TO label
	 */
	private final JLabel toLabel = new JLabel(I18NManager.getMessage("filter.to"), JLabel.CENTER) {
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (enabled) {
				setForeground(new JLabel().getForeground());
			} else {
				setForeground(ColorVariables.greyColor);
			}
		}
	};

	/** Properties for reading/saving properties */
	protected String PROPERTIE_MIN;
	protected String PROPERTIE_MAX;

	/** Dimension for buttons */
	protected static final Dimension elementsDimension = new Dimension(100, 35);

	/** Small dimension for buttons */
	protected static final Dimension smallElementsDimension = new Dimension(90, 35);

	/** Dimension for menu items */
	protected static final Dimension menuItemsDimension = new Dimension(200, 31);

	/**
	 * Constructor specifying name of filter
	 * 
	 * @param name name of filter
	 */
	public XFilterMinMaxPanel(String name, boolean smallType) {
		// The base class has already put the title label in WEST and its own combo in CENTER;
		// filtersPanel below takes that CENTER region in the layout.
		super(name, smallType);

		add(getTitleLabel(), BorderLayout.WEST);

		// smallType gives each button 90 instead of 100 pixels of width.
		if (smallType) {
			minCombo.setPreferredSize(smallElementsDimension);
		} else {
			minCombo.setPreferredSize(elementsDimension);
		}
		// Activating either button calls comboShowing, which is empty in the base class.
		minCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				comboShowing();
			}
		});

		if (smallType) {
			maxCombo.setPreferredSize(smallElementsDimension);
		} else {
			maxCombo.setPreferredSize(elementsDimension);
		}
		maxCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				comboShowing();
			}
		});

		// HorizontalLayout places the children left to right with a 2 pixel gap, in the order they
		// are added: min, "to", max.
		JPanel filtersPanel = new JPanel(new HorizontalLayout(2));
		filtersPanel.setOpaque(false);
		filtersPanel.add(minCombo.getComponent(), BorderLayout.WEST);
		filtersPanel.add(toLabel, BorderLayout.CENTER);
		filtersPanel.add(maxCombo.getComponent(), BorderLayout.EAST);

		add(filtersPanel, BorderLayout.CENTER);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Keeps both buttons and both labels in step with the panel; super also greys the title
		// label and the inherited combo.
		super.setEnabled(enabled);
		minCombo.setEnabled(enabled);
		maxCombo.setEnabled(enabled);
		minLabel.setEnabled(enabled);
		toLabel.setEnabled(enabled);
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
	}

	@Override
	public void updateDescription() {
	}

	@Override
	public void loadProperties(Properties filters) {
	}

	@Override
	public void saveProperties(Properties filters) {
	}

	@Override
	public void addActionListener(ActionListener listener) {
		// Listeners go to both range buttons instead of to the inherited combo.
		minCombo.addActionListener(listener);
		maxCombo.addActionListener(listener);
	}

	/**
	 * The range bounds are only stored and returned by this class.
	 */
	public int getMinValue() {
		return minValue;
	}


	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}


	public int getMaxValue() {
		return maxValue;
	}


	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Background for enabled buttons; a subclass that overrides this recolours both buttons.
	 */
	protected Color getAllColor() {
		return handButtonsColor;
	}
}
