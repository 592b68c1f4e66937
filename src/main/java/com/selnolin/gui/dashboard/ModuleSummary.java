/*
 * A Swing panel that shows a module's summary as a row of titled value cells and decides which
 * cells are visible from stored boolean properties. Subclasses build each cell with
 * createInfoPanel, which records the cell by title key in the panels map and in the panelOrder
 * list. isPanelShown reads a property whose name joins the key, a mode ("view" or
 * "concentration"), the module's tab and its module number. The static updateConcentration
 * reapplies this to every instance, because each constructor adds itself to a static list. When
 * hasParameters is overridden to return true, a hover icon opens a ModuleSummaryOptionDialog,
 * which is created on first click and reads panelOrder and columnOptions to build its checkboxes.
 */
package com.selnolin.gui.dashboard;

import com.selnolin.gui.component.common.AntialiasedLabel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class ModuleSummary extends JPanel implements FilterVariables,
		MouseListener {
	/**
	 * We need a dimension for each DashboardInfo
	 */
	protected static final Dimension infoDimensions = new Dimension(90, 50);
	/**
	 * Cell title size used when there is no module: a narrow label placed left of the value
	 * instead of above it.
	 */
	protected static final Dimension infoDimensionsForProfile = new Dimension(65, 20);

	/**
	 * We need to keep the parent panel of each DashboardInfo
	 */
	private final HashMap<String, JPanel> panels = new HashMap<String, JPanel>();

	private final List<String> panelOrder = new ArrayList<String>();

	/**
	 * Extra dialog entries as {property key, message key} pairs, listed after the panel keys.
	 */
	private final List<String[]> columnOptions = new ArrayList<String[]>();
	
	/**
	 * The list of stats hidden by default. By default, every info is shown
	 */
	private final Set<String> hiddenByDefault = new HashSet<String>();

	/**
	 * For concentration management
	 */
	private static List<ModuleSummary> summaries = new ArrayList<ModuleSummary>();

	public ModuleSummary(Module module) {
		super(new FlowLayout(FlowLayout.CENTER, 10, 0));
		this.module = module;
		setOpaque(false);
		// Registers this instance in the static list so that updateConcentration also refreshes
		// it.
		summaries.add(this);

		// hasParameters runs during this constructor, before any subclass fields are set, so an
		// override must not depend on them.
		if (hasParameters()) {
			add(parameterLabel);
			parameterLabel.setCursor(handCursor);
			// Both the panel and the label get this listener because Swing sends enter and exit
			// events to the label itself while the pointer is over it, so the icon stays shown
			// over either one.
			addMouseListener(this);
			parameterLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					showPopup(e);
				}
			});
			parameterLabel.addMouseListener(this);
		}

		
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// The icon is shown only while the pointer is over the panel or the label, and the empty
		// icon is restored when it leaves.
		parameterLabel.setIcon(GENERAL_EMPTY_ICON);
	}

	public void mouseEntered(MouseEvent e) {
		parameterLabel.setIcon(parametersIcon);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void showPopup(MouseEvent e) {
		// The dialog is built once, on the first click, and takes its options from panelOrder at
		// that moment, so cells created later get no checkbox.
		if (optionsDialog == null) {
			createOptionsDialog();
		}

		optionsDialog.setVisible(true);
	}

	/**
	 * Creates an options dialog
	 */
	private void createOptionsDialog() {
		optionsDialog = new ModuleSummaryOptionDialog(this);
	}

	/**
	 * Display an icon and a popup menu if it has.
	 */
	protected boolean hasParameters() {
		return false;
	}

	/**
	 * We just get the filter node of this module.
	 */
	protected FilterNode getFilterNode() {
		return getModule().getFilterNode();
	}

	private final List<JLabel> valueLabels = new ArrayList<JLabel>();

	public List<JLabel> getValueLabels() {
		return valueLabels;
	}
	
	/**
	 * Creates a panel for a new information to show
	 * 
	 * @param titleKey
	 * @param value
	 */
	public JPanel createInfoPanel(String titleKey, JLabel value) {
		return createInfoPanel(titleKey, value, false);
	}
	
	/**
	 * Creates a panel for a new information to show
	 * 
	 * @param titleKey
	 * @param value
	 * @param hideWhenConcentrated not used
	 */
	public JPanel createInfoPanel(String titleKey, JLabel value, boolean hideWhenConcentrated) {
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setOpaque(false);
		valueLabels.add(value);
		// With a module, the title sits above the value. Without one, it sits to the left, in the
		// narrower profile style.
		if(getModule() != null){
			panel.add(createTitleLabel(titleKey), BorderLayout.NORTH);
			panel.add(value, BorderLayout.CENTER);
		}else {
			panel.add(createTitleLabel("  " + I18NManager.getMessage(titleKey)), BorderLayout.WEST);
			panel.add(value, BorderLayout.CENTER);
		}

		// The 1×30 empty label on the east side makes the cell at least 30 pixels tall, even when
		// the title or value is short.
		JLabel emptyLabel = new JLabel();
		emptyLabel.setPreferredSize(new Dimension(1,30));
		panel.add(emptyLabel, BorderLayout.EAST);
		
		// A repeated title key replaces the stored panel but appears twice in panelOrder, so the
		// dialog adds two rows for it.
		panels.put(titleKey, panel);
		panelOrder.add(titleKey);
		
		return panel;
	}

	public static final Color titlesColor = greyColor;
	public static final Font titlesFont = new AntialiasedLabel().getFont().deriveFont(11.0f);

	public AntialiasedLabel createTitleLabel(String titleKey) {
		AntialiasedLabel LLabel = null;
		if(getModule() != null){
			LLabel = new AntialiasedLabel(" " + I18NManager.getMessage(titleKey) + " ", AntialiasedLabel.CENTER);
			LLabel.setForeground(titlesColor);
		} else {
			LLabel = new AntialiasedLabel(" " + I18NManager.getMessage(titleKey) + " ", AntialiasedLabel.LEFT);
			LLabel.setPreferredSize(infoDimensionsForProfile);
		}
		LLabel.setFont(titlesFont);
		return LLabel;
	}

	public static final Color valuesColor = Color.WHITE;
	public static final Font valuesFont = new AntialiasedLabel().getFont().deriveFont(12.0f);

	public AntialiasedLabel createValueLabel() {
		AntialiasedLabel LLabel = null;
		if(getModule() != null){
			// The starting text is "0 " followed by the message for "currency.logo." plus the
			// reference currency. Reloads are expected to replace it.
			LLabel = new AntialiasedLabel("0 " + I18NManager.getMessage("currency.logo." + SelnolinApplication.getParametersService().getReferenceCurrency()), AntialiasedLabel.CENTER);
		}else {
			LLabel = new AntialiasedLabel("0 " + I18NManager.getMessage("currency.logo." + SelnolinApplication.getParametersService().getReferenceCurrency()), AntialiasedLabel.LEFT);
		}
		LLabel.setFont(valuesFont);
		LLabel.setBorder(new EmptyBorder(0,0,4,0));
		LLabel.setForeground(valuesColor);
		return LLabel;
	}

	/**
	 * The four-pixel strip under a value marks it as positive, negative or disabled. emptyBorder
	 * keeps the same four pixels so that unmarked values stay aligned.
	 */
	public static final Border okBorder = new MatteBorder(0, 0, 4, 0, positiveColor);
	public static final Border nokBorder = new MatteBorder(0, 0, 4, 0, negativeColor);
	public static final Border disabledBorder = new MatteBorder(0, 0, 4, 0, greyColor);
	public static final Border emptyBorder = new EmptyBorder(0, 0, 4, 0);
	
	/**
	 * The profile variants put the same four-pixel strip on the left edge instead of the bottom.
	 */
	public static final Border okBorderForProfile = new MatteBorder(0, 4, 0, 0, positiveColor);
	public static final Border nokBorderForProfile = new MatteBorder(0, 4, 0, 0, negativeColor);
	public static final Border disabledBorderForProfile = new MatteBorder(0, 4, 0, 0, greyColor);
	public static final Border emptyBorderForProfile = new EmptyBorder(0, 4, 0, 0);

	public static final String negativeString = "-";
	public static final String positiveString = "+";
	public static final String moneyString = "[MONEY]";

	/**
	 * The module this summary belongs to
	 */
	protected Module module;

	public static final int gap = 12;

	private final JLabel parameterLabel = new JLabel(GENERAL_EMPTY_ICON);
	private ModuleSummaryOptionDialog optionsDialog;

	int reloadIndex = 0;

	public int getReloadIndex() {
		return reloadIndex;
	}

	public void setReloadIndex(int reloadIndex) {
		this.reloadIndex = reloadIndex;
	}

	public void reloadData() {
	}

	private final List<ModuleSummaryListener> listeners = new ArrayList<ModuleSummaryListener>();

	public void addModuleSummaryListener(ModuleSummaryListener listener) {
		listeners.add(listener);
	}

	protected void dataReloaded() {
		for (ModuleSummaryListener listener : listeners) {
			listener.summaryReloaded(this);
		}
	}

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	private int nbElements = 0;

	public int getNbElements() {
		return nbElements;
	}

	public void setNbElements(int nbElements) {
		this.nbElements = nbElements;
	}

	public int getPlayerId() {
		return SelnolinApplication.getParametersService().getGlobalPlayerId();
	}

	public boolean isLive() {
		return false;
	}

	public void reset() {
	}

	public void updateConcentrationState() {
		// Iterates the map rather than panelOrder, so each key is handled once even if it was
		// added twice.
		for(String key : panels.keySet()){
			JPanel panel = panels.get(key);
			panel.setVisible(isPanelShown(key));
		}

		revalidate();
		repaint();
	}

	public boolean isPanelShown(String key) {
		// This method needs a non-null module. In concentration mode, a cell shows only if its
		// property is true. For key "k", tab 0 and module 2, that property is
		// "k-concentration-0-2", and it defaults to false.
		if (SelnolinApplication.getParametersService().getPropertyBoolean("concentration")) {
			return SelnolinApplication.getParametersService().getPropertyBoolean(key + "-concentration-" + getModule().getTab() + "-" + getModule().getModuleInt(), false);
		}

		// Otherwise the property is "k-view-0-2", and it defaults to true unless hideByDefault was
		// called for the key.
		return SelnolinApplication.getParametersService().getPropertyBoolean(key + "-view-" + getModule().getTab() + "-" + getModule().getModuleInt(), isShownByDefault(key));
	}

	public static void updateConcentration() {
		for (ModuleSummary summary : summaries) {
			summary.updateConcentrationState();
		}
	}

	public HashMap<String, JPanel> getPanels() {
		return panels;
	}

	public List<String> getPanelOrder() {
		return panelOrder;
	}
	
	public void hideByDefault(String key) {
		hiddenByDefault.add(key);
	}
	
	public boolean isShownByDefault(String key) {
		return !hiddenByDefault.contains(key);
	}

	public void addColumnOption(String key, String labelKey) {
		// Column options only add dialog rows. No panel is created or hidden for them here.
		columnOptions.add(new String[] {key, labelKey});
	}

	public List<String[]> getColumnOptions() {
		return columnOptions;
	}	
}
