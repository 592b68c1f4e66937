/*
 * A wizard step panel. The constructor lays out a BorderLayout with 10-pixel vertical gaps, adds
 * the header in the north unless headerShown says no, then calls createContent so the subclass can
 * fill the centre. The wizard reads the step number and button texts from it.
 * updateNavigationLabel restyles the label by comparing the wizard's global step with this step.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One step of the wizard: a header with the step's title, description and icon above the
 * content a subclass adds in the centre, and the label that names the step in the wizard's
 * navigation column. The label shows the step as done, current or to come.
 */
public abstract class WizardConfigPanel extends JPanel implements GlobalVariables {

	protected WizardGenericPanel wizard;
	private final int step;
	private final JLabel navigationLabel;

	public WizardConfigPanel(WizardGenericPanel wizard, int step, String navTitle, String title, String description, ImageIcon icon) {
		super(new BorderLayout(0, 10));
		this.wizard = wizard;
		this.step = step;
		// Every step starts out marked as to come, and keeps that look until updateNavigationLabel
		// is called.
		navigationLabel = new JLabel(navTitle, GENERAL_NOK_ICON, LEFT);
		navigationLabel.setForeground(Color.WHITE);
		// An override of headerShown also runs here, inside the superclass constructor, so it can
		// only return a constant or use what this constructor has already set.
		if (headerShown()) {
			add(new SelnolinHeader(title, description, icon), BorderLayout.NORTH);
		}
		createContent();
	}

	protected boolean headerShown() {
		return true;
	}

	/**
	 * Runs at the end of the constructor, before the subclass's own fields are set.
	 */
	protected void createContent() {
	}

	/**
	 * Runs each time the wizard moves forward to this step.
	 */
	protected void reloadData() {
	}

	public WizardGenericPanel getWizard() {
		return wizard;
	}

	public int getStep() {
		return step;
	}

	public JLabel getNavigationLabel() {
		return navigationLabel;
	}

	/**
	 * The last step finishes the wizard.
	 */
	public String getNextText() {
		// Example: with getMaxSteps() at 4, step 4 shows the finish text and steps 1 to 3 show the
		// next text; the step numbers are compared as they stand.
		return I18NManager.getMessage(step == wizard.getMaxSteps() ? "wizard.buttons.finish" : "wizard.buttons.next");
	}

	public String getPreviousText() {
		return I18NManager.getMessage("wizard.buttons.previous");
	}

	/**
	 * By default there is no help address and showHelp does nothing; subclasses can override both.
	 */
	public String getHelpUrl() {
		return "";
	}

	public void showHelp() {
	}

	/**
	 * Steps already passed are marked done, the current one is in bold orange, the ones to come
	 * are plain.
	 */
	public void updateNavigationLabel() {
		// Example: with global step 3, steps 1 and 2 get the OK icon, step 3 the warning icon in
		// bold orange, and steps 4 and up the NOK icon; deriveFont changes only the style and
		// keeps the font size.
		if (wizard.getGlobalStep() < step) {
			navigationLabel.setIcon(GENERAL_NOK_ICON);
			navigationLabel.setFont(navigationLabel.getFont().deriveFont(Font.PLAIN));
			navigationLabel.setForeground(Color.WHITE);
		} else if (wizard.getGlobalStep() == step) {
			navigationLabel.setIcon(GENERAL_WARNING_ICON);
			navigationLabel.setFont(navigationLabel.getFont().deriveFont(Font.BOLD));
			navigationLabel.setForeground(orangeColor);
		} else {
			navigationLabel.setIcon(GENERAL_OK_ICON);
			navigationLabel.setFont(navigationLabel.getFont().deriveFont(Font.PLAIN));
			navigationLabel.setForeground(Color.WHITE);
		}
	}
}
