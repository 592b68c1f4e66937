/*
 * Builds a day-of-week filter popup with seven checkbox rows, a select-all button, and a
 * single-selection icon on each row. valuesBTN holds the day numbers 1 to 7 and filterCheckBoxes
 * holds one box per day at the same index, which is how every method maps boxes to days and to
 * message keys under filter.navigation.week. Clicks end in valueChanged, which runs the parent's
 * handler and then refreshes the combo's text and colours. The ticked days persist as a
 * comma-separated list under "day_of_week", and the key is absent when all seven days are ticked.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterWeekPanel extends XFilterPanel implements GlobalVariables {

	/**
	 * Prefix for the title message and for the per-day ".btn.N" and ".txt.N" message keys.
	 */
	private static final String keyFilter = "filter.navigation.week";

	/**
	 * Day numbers indexed like filterCheckBoxes; they are both the suffixes of the message keys
	 * and the values written to the properties.
	 */
	protected int[] valuesBTN;
	protected List<JHandCheckBox> filterCheckBoxes;
	
	public XFilterWeekPanel() {
		super(I18NManager.getMessage(keyFilter), false);
		initButtons();
	}
	
	protected void initButtons() {
		// Changing these numbers changes the message keys that are looked up and the values that
		// are saved and matched on load.
		valuesBTN = new int[] {1, 2, 3, 4, 5, 6, 7};
		
		filterCheckBoxes = new ArrayList<JHandCheckBox>();
		JPanel globalPanel = new JPanel( new BorderLayout(0,0) );
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		combo.getPopupMenu().add( globalPanel );
		
		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				for(JHandCheckBox c : filterCheckBoxes)
					c.setSelected(true);
				valueChanged();
			}
		});
		globalPanel.add(allMenuItem, BorderLayout.NORTH);

		JPanel linesPanel = new JPanel( new VerticalLayout(0) );
		globalPanel.add(linesPanel, BorderLayout.CENTER);
		// Each pass adds one row, so box i belongs to day valuesBTN[i].
		for(int i=0; i< valuesBTN.length; i++) {
			// Checkbox
			final JHandCheckBox checkbox = new JHandCheckBox(I18NManager.getMessage(keyFilter + ".btn." + valuesBTN[i]), true);
			filterCheckBoxes.add( checkbox );
			checkbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// If this click cleared the last ticked day, that box is ticked again, so at
					// least one day always stays selected.
					boolean noOneSelected = true;
					for( JHandCheckBox button : filterCheckBoxes) {
						noOneSelected = noOneSelected & ( !button.isSelected() );
					}
					if(noOneSelected) {
						checkbox.setSelected(true);
					}
					valueChanged();
				}
			});
			// Single selection
			JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder( new EmptyBorder(0, 0, 0, 10) );
			singleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clears every day and then ticks only this row's, leaving exactly one day
					// selected.
					for( JHandCheckBox c : filterCheckBoxes )
						c.setSelected( false );
					checkbox.setSelected(true);
					valueChanged();
				}
			});
			JPanel valuePanel = new JPanel( new BorderLayout(2, 0) );
			valuePanel.add( checkbox , BorderLayout.CENTER);
			valuePanel.add( singleLabel , BorderLayout.EAST);
			linesPanel.add(valuePanel);
		}
	}

	public void updateData(int type, int min, int max) {
	}
	
	public String getPropertieFilterStart() {
		return "";
	}
	
	public String getPropertieFilterEnd() {
		return "";
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	@Override
	public void updateDescription() {
		boolean allSelected = true;
		// text collects the ".txt" label of each ticked day followed by ", ", and selected ends on
		// the index of the last ticked day.
		int nbSelected = 0; int selected = 0; int currentButton = 0; String text = "";
		for(JHandCheckBox button : filterCheckBoxes) {
			allSelected = allSelected & button.isSelected();
			if( button.isSelected() ) {
				selected = currentButton;
				nbSelected++;
				text += I18NManager.getMessage(keyFilter + ".txt." + valuesBTN[currentButton]) + ", ";
			}
			currentButton++;
		}
		
		if( allSelected != true ) {
			this.getMenuToggle().setIcon( this.filteredIcon );
			this.combo.putXClientProperty("Synthetica.background", darkBlueColor);
			this.combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			// A single ticked day shows its full ".btn" label; otherwise the last two characters
			// are cut from the joined labels, so days 1 and 3 give "t1, t3, " and then "t1, t3".
			// The cut needs at least one ticked day, since an empty text would make substring
			// throw.
			if( nbSelected == 1 ) {
				this.combo.setText( I18NManager.getMessage(keyFilter + ".btn." + valuesBTN[selected]) );
			}
			else {
				this.combo.setText( text.substring(0, text.length()-2) );
				combo.setIcon(null);
			}
		} else {
			this.getMenuToggle().setIcon( this.notFilteredSquareIcon );
			this.combo.putXClientProperty("Synthetica.background", handButtonsColor);
			this.combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			this.combo.setText( allMessage );
			combo.setIcon(null);
		}
	}

	protected String PROPERTIE_PREDEFINED = "day_of_week";
	
	@Override
	public void loadProperties(Properties props) {
		if( props.containsKey(PROPERTIE_PREDEFINED) ) {
			if( props.containsKey(PROPERTIE_PREDEFINED)) {
				// Each entry must parse as an integer, or Integer.parseInt throws before any box
				// is cleared.
				String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");
				ArrayList<Integer> values = new ArrayList<Integer>();
				for (String split : splits) {
					values.add( Integer.parseInt(split) );
				}
				
				for( JHandCheckBox button : filterCheckBoxes ) {
					button.setSelected(false);
				}
				
				int numButton = 0;
				// Ticks each position whose day number appears in the property; numbers outside 1
				// to 7 match no box.
				for( int currentValue : valuesBTN ) {
					if( values.contains(currentValue) ) {
						filterCheckBoxes.get(numButton).setSelected( true );
					}
					numButton ++;
				}
			}
		} else {
			for( JHandCheckBox button : filterCheckBoxes ) {
				button.setSelected(true);
			}
		}
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		PROPERTIE_PREDEFINED = "day_of_week";
		
		boolean allSelected = true;
		for( JHandCheckBox button : filterCheckBoxes ) {
			allSelected = allSelected & button.isSelected();
		}
		
		// Only a partial selection is saved: ticking days 2 and 5 builds "2,5,\n", which becomes
		// "2,5"; with every day ticked the key is removed instead.
		if( !allSelected ) {
			StringBuffer filters = new StringBuffer();
			int currentButton = 0;
			for( JHandCheckBox button : filterCheckBoxes ) {
				if( button.isSelected() ) {
					filters.append( valuesBTN[currentButton] + "," );
				}
				currentButton++;
			}
			filters.append("\n");
			props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));
		} else {
			props.remove(PROPERTIE_PREDEFINED);
		}
	}
}
