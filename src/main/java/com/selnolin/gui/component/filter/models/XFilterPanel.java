/*
 * Base panel for one filter row: a BorderLayout with an optional title label on the west and a
 * hand drop-down button in the centre, built by init from the constructor. Subclasses override
 * hooks such as comboShowing, which runs each time the drop-down popup is about to open, and
 * loadProperties, saveProperties, updateDescription and isUsed, which are empty or false here.
 * When a value changes, valueChanged tells the single registered FilterDialog to enable its apply
 * action unless that dialog is loading. The panel also holds the title, description, smallType and
 * a replaceable menu toggle button.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/***
 * 
 * Class used for all of filters
 * 
 *
 */
public class XFilterPanel extends JPanel implements FilterVariables {


	/***
	 *
	 * This button is used for menu
	 */
	private JHandToggleButton menuToggle = new JHandToggleButton();

	/** Label for title */
	protected final JLabel titleLabel = new JLabel("", SwingConstants.RIGHT) {
		// Greys the text when disabled and restores the look-and-feel default from a fresh JLabel
		// when enabled.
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


	protected static final Dimension titlesDimension = new Dimension(135, 30);
	protected static final Dimension smallTitlesDimension = new Dimension(80, 30);

	/** Custom menu item for combo */
	protected final JMenu customMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.period.-1"));

	/** Combobox of elements */
	protected final XHandDropDownButton combo = SelnolinApplication.getGuiService().createHandDropDownButton()
			.onEnabledChanged(new AbstractAction() {
				// Runs after the enabled state changes: the normal button colour when enabled, a
				// twice-brightened shade when disabled, fully opaque in both cases.
				@Override
				public void actionPerformed(ActionEvent e) {
					if (combo.isEnabled()) {
						combo.putXClientProperty("Synthetica.background", ColorVariables.handButtonsColor);
						combo.putXClientProperty("Synthetica.background.alpha", 1f);
					} else {
						combo.putXClientProperty("Synthetica.background", ColorVariables.handButtonsColor.brighter().brighter());
						combo.putXClientProperty("Synthetica.background.alpha", 1f);
					}
				}
			});


	/** Dimension for buttons */
	public static final Dimension elementsDimension = new Dimension(200, 35);

	/** Tiny Dimension for buttons */
	protected static final Dimension tinyElementsDimension = new Dimension(65, 35);

	/** Small Dimension for buttons */
	protected static final Dimension smallElementsDimension = new Dimension(135, 35);

	/** Medium Dimension for buttons */
	public static final Dimension mediumElementsDimension = new Dimension(170, 35);

	/** Dimension for menu items */
	protected static final Dimension menuItemsDimension = new Dimension(200, 31);

	/** Messages */
	protected static final String customMessage = I18NManager.getMessage("filter.navigation.custom");
	protected static final String allMessage = I18NManager.getMessage("filter.navigation.all");
	protected static final String noneMessage = I18NManager.getMessage("filter.navigation.withoutPercent");


	protected static final String selectAllMessage  = I18NManager.getMessage("filter.navigation.select_all");
	protected static final String deselectAllMessage = I18NManager.getMessage("filter.navigation.deselect_all");


	/** Title */
	private String title;
	
	private String description;

	/** If is a small type panel */
	private final boolean smallType;
	
	/**
	 * Constructor specifying name of filter
	 * 
	 * @param name name of filter
	 */
	public XFilterPanel(String name) {
		this(name, null, false);
	}

	/**
	 * Constructor specifying name of filter
	 * 
	 * @param name name of filter
	 */
	public XFilterPanel(String name, boolean smallType) {
		this(name, null, smallType);
	}

	/**
	 * Constructor specifying name of filter
	 * 
	 * @param name name of filter
	 */
	public XFilterPanel(String name, String description, boolean smallType) {
		// Leaves five pixels horizontally between regions; full-size panels also get a 5 pixel
		// border on the left and right.
		super(new BorderLayout(5, 0));
		setOpaque(false);
		if (!smallType) {
			setBorder(new EmptyBorder(0, 5, 0, 5));
		}

		this.title = name;
		this.description = description;
		this.smallType = smallType;

		// init is called from the constructor, so an override in a subclass runs before that
		// subclass's own field initialisers.
		init(name, description, smallType);
	}


	protected void init(String name, String description, boolean smallType) {
		// A null name adds no title label at all, and an empty name adds the label without text;
		// otherwise "Stakes" shows as "Stakes : ". Full-size panels fix the label at 135 by 30.
		if (name != null) {
			if (!name.isEmpty()) {
				titleLabel.setText(name + " : ");
			}

			if (!smallType) {
				titleLabel.setPreferredSize(titlesDimension);
			}
			add(titleLabel, BorderLayout.WEST);
		}



		// smallType gives the combo 135 instead of 200 pixels of width.
		if (smallType) {
			combo.setPreferredSize(smallElementsDimension);
		} else {
			combo.setPreferredSize(elementsDimension);
		}

		// comboShowing is called just before the popup opens, so subclasses can refresh its items
		// each time.
		combo.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				comboShowing();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}

			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {}
		});

		add(combo.getComponent(), BorderLayout.CENTER);
	}



	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the panel greys the title label and disables the combo as well.
		super.setEnabled(enabled);
		titleLabel.setEnabled(enabled);
		combo.setEnabled(enabled);
	}


	public String getTitle() {
		return title;
	}



	/**
	 * Unlike init, this adds the " : " suffix even for an empty title.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleLabel.setText(title + " : ");
	}



	protected String getHelpText() {
		return title;
	}

	protected void comboShowing() {}

	/** Listener used for notifying changes in filters (enable disableApply) */
	private FilterDialog filtersDialog;

	/**
	 * Only one dialog is kept, and a later call replaces the earlier one.
	 */
	public void addChangeListener(FilterDialog filtersDialog) {
		this.filtersDialog = filtersDialog;
	}

	protected void valueChanged() {
		// Nothing is reported before a dialog is registered or while that dialog loads filters.
		if (filtersDialog != null && !filtersDialog.isLoading()) {
			filtersDialog.enableApply(this);
		}
	}

	public void updateDescription() {}

	public void loadProperties(Properties props) {}

	public void saveProperties(Properties filters) {}

	public void addActionListener(ActionListener listener) {
		// Listeners are added to combo only; subclasses with other controls override this method.
		combo.addActionListener(listener);
	}

	public XHandDropDownButton getCombo() {
		return combo;
	}

	public JLabel getTitleLabel() {
		return titleLabel;
	}

	public boolean reseting = false;

	public boolean isReseting() {
		return reseting;
	}

	public void setReseting(boolean reseting) {
		this.reseting = reseting;
	}

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public boolean isUsed() {
		return false;
	}

	public JHandToggleButton getMenuToggle() {
		return menuToggle;
	}

	public void setMenuToggle(JHandToggleButton menuToggle) {
		// The setter only swaps the reference; subclasses such as the checkbox panel set the
		// toggle's icon through getMenuToggle.
		this.menuToggle = menuToggle;
	}

	public boolean isSmallType() {
		return smallType;
	}
}
