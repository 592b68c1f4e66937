/*
 * Builds a filter popup with one row per game specialty: a checkbox, a label with the specialty's
 * icon, and a single-selection icon. It keeps the combo's text, icon and colors in step with which
 * boxes are checked. initButtons fills the specialty list and the checkbox list in the same order,
 * and every later method relies on index i of one matching index i of the other. Each click path
 * ends in valueChanged, which calls the parent hook and then updateDescription. loadProperties and
 * saveProperties keep the checked set as comma-separated text under one key, and a missing key
 * means every box is checked.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterSpecialtyPanel extends XFilterPanel implements GlobalVariables {
	/**
	 * Specialties for this panel's session type, in the same order as filterCheckBoxes, so
	 * position i in one list describes checkbox i in the other.
	 */
	protected List<FilterVariables.GameSpecialty> specialties;
	protected List<JHandCheckBox> filterCheckBoxes;
	
	private final int sessionType;
			
	public XFilterSpecialtyPanel(boolean small, int sessionType) {
		super(I18NManager.getMessage("tabs.mypoker.filters.game.specialty"), false);
		
		this.sessionType = sessionType;
		
		// Runs after sessionType is assigned because initButtons reads it through getSessionType
		// to choose which specialties to list.
		initButtons();
	}

	protected void initButtons() {
		specialties = FilterVariables.GameSpecialty.getSpecialties(getSessionType(), false);

		this.filterCheckBoxes = new ArrayList<JHandCheckBox>();

		// Buttons
		final JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		// The rows go straight into the combo's popup menu, so they are built once here rather
		// than each time the popup opens.
		combo.getPopupMenu().add(globalPanel);
		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(JHandButton.CENTER);
		allMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox b : filterCheckBoxes) {
					b.setSelected(true);
				}
				// valueChanged runs once after all boxes are checked, so the description is
				// refreshed a single time.
				valueChanged();
			}
		});
		globalPanel.add(allMenuItem, BorderLayout.NORTH);
		JPanel linesPanel = new JPanel(new VerticalLayout(0));
		globalPanel.add(linesPanel, BorderLayout.CENTER);

		for (final FilterVariables.GameSpecialty specialty : specialties) {
			final JHandCheckBox checkbox = new JHandCheckBox("", true);
			final JLabel textLabel = new JLabel(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + specialty.getId()));
			textLabel.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + specialty.getId() + ".png")));
			
			filterCheckBoxes.add(checkbox);
			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// If no checkbox is selected, select the one currently pointed
	            	boolean noOneSelected = true;
	            	// This listener runs after the click has already toggled the box; if that left
	            	// no box checked, the clicked box is checked again, so at least one specialty
	            	// always stays selected (only A checked, user unchecks A, A comes back).
	            	for (JHandCheckBox b : filterCheckBoxes)
	            		noOneSelected &= !b.isSelected();
	            	
	    			if (noOneSelected) checkbox.setSelected(true);
					valueChanged();
				}
			});
			textLabel.addMouseListener(new MouseAdapter() {
			    public void mouseClicked(MouseEvent evt) {
			    	checkbox.setSelected(!checkbox.isSelected());
			    	// The label toggles the box itself and then calls the box's first action
			    	// listener with a null event, relying on index 0 being the listener added
			    	// above; that listener ignores its event, so label clicks get the same
			    	// at-least-one rule and valueChanged.
			    	checkbox.getActionListeners()[0].actionPerformed(null);
			    }
			});
			final JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			singleLabel.addMouseListener(new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			    	// The single-selection icon unchecks every box and then checks only this row's
			    	// box, leaving just this specialty selected.
			    	for (JHandCheckBox b : filterCheckBoxes) {
			    		b.setSelected(false);
			    	}
			    	checkbox.setSelected(true);
					valueChanged();
			    }
			});

			final JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
			valuePanel.add(checkbox, BorderLayout.WEST);
			valuePanel.add(textLabel, BorderLayout.CENTER);
	    	valuePanel.add(singleLabel, BorderLayout.EAST);
	    	
			linesPanel.add(valuePanel);
		}
	}

	public void updateData(int type, int min, int max) {}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}
	
	@Override
	public void updateDescription() {
		// Check if all is selected
		boolean allSelected = true;
		int nbSelected = 0;
		int selected = 0;
    	int currentButton = 0;
		// One pass counts the checked boxes and keeps the index of the last checked one; when
		// exactly one is checked that index is the box. Example: [off, on, off] gives nbSelected 1
		// and selected 1, so specialties.get(1) supplies the text and icon.
		for (JHandCheckBox b : filterCheckBoxes) {
			allSelected &= b.isSelected();
			if (b.isSelected()) { 
				selected = currentButton;
				nbSelected++;
			}
			currentButton++;
		}

		// Update GUI
		if (!allSelected) {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			
			if (nbSelected == 1) {
				combo.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + specialties.get(selected).getId()));
				combo.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + specialties.get(selected).getId() + ".png")));
			} else {
				// Reached with two or more boxes checked but not all, and also with zero checked,
				// which loadProperties can produce when no stored id matches any specialty.
				combo.setText(customMessage);
				combo.setIcon(null);
			}
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
			combo.setText(allMessage);
			combo.setIcon(null);
		}
	}
	
	/**
	 * Properties key under which the checked specialties are stored; leaving it out means all are
	 * checked.
	 */
	protected String PROPERTIE_PREDEFINED = "specialties";
	
	@Override
	public void loadProperties(Properties props) {
		// Load predefined
		if (props.containsKey(PROPERTIE_PREDEFINED)) {
			// A non-numeric entry, including an empty value, makes parseInt throw
			// NumberFormatException before any box has changed.
			String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (String id : splits) values.add(Integer.parseInt(id));
			
			// Every box is cleared first so that only the specialties whose id appears in the
			// stored list end up checked, matched by position through numButton.
			for (JHandCheckBox b : filterCheckBoxes) {
				b.setSelected(false);
			}
			
			int numButton = 0;
			for (FilterVariables.GameSpecialty specialty : specialties) {
				if (values.contains(specialty.getId())) filterCheckBoxes.get(numButton).setSelected(true);
				numButton++;
			}
		}
		else {
			// Without the key every box is checked, which mirrors saveProperties removing the key
			// when all are checked.
			for (JHandCheckBox b : filterCheckBoxes) {
				b.setSelected(true);
			}
		}
		
    	updateDescription();
	}
	
	@Override
	public void saveProperties(Properties props) {
		// Check if all is selected
		boolean allSelected = true;
		for (JHandCheckBox b : filterCheckBoxes) {
			allSelected &= b.isSelected();
		}

		if (!allSelected) {
			final StringBuffer filters = new StringBuffer();
        	int currentButton = 0;
			for (JHandCheckBox b : filterCheckBoxes) {
				if (b.isSelected()) filters.append(specialties.get(currentButton) + ",");
				currentButton++;
			}
			// Each checked specialty's string form is followed by a comma; adding a newline and
			// then replacing ",\n" drops the trailing comma, e.g. "a,b," becomes "a,b,\n" and then
			// "a,b".
			filters.append("\n");
			
			props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));
		}
		else {
			// When all boxes are checked no filter is stored, so loading later falls back to
			// checking every box.
			props.remove(PROPERTIE_PREDEFINED);
		}
	}
	public int getSessionType() { return sessionType; }
}
