/*
 * Implements a free-text player-name filter around a search field. On every caret update, the
 * field's text is compared with the value last loaded under `PROPERTY`. `valueChanged` is called
 * only when they differ, and the toggle icon is set by whether the field is empty.
 * `loadProperties` keeps the loaded `Properties` for that comparison and rewrites the field only
 * when its text differs from the stored name. It also clears the field when the key is missing.
 * `saveProperties` stores the field's text, or removes the key when the field is empty.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class XFilterPlayerNamePanel extends XFilterPanel implements GlobalVariables {

	private final String PROPERTY;

	protected final XSearchField nameSearchField;
	/**
	 * This private field hides the `elementsDimension` the other panels use, so the large field
	 * here is 220 by 30.
	 */
	private static final Dimension elementsDimension = new Dimension(220, 30);

	// *******************************************************************
	// *** Constructors *************************************************
	// *******************************************************************

	public XFilterPlayerNamePanel(String title, String property, boolean small) {
		super(I18NManager.getMessage(title), small);

		this.PROPERTY = property;

		// The small variant gets 15 columns, `smallElementsDimension` and no prompt; the large one
		// gets 19 columns and the title as prompt.
		if (small) {
			nameSearchField = (SelnolinApplication.getGuiService().createSearchField(15));
			nameSearchField.setPreferredSize(smallElementsDimension);
			nameSearchField.setPromptText("");
		} else {
			this.nameSearchField = SelnolinApplication.getGuiService().createSearchField(19);
			this.nameSearchField.setPreferredSize(elementsDimension);
			this.nameSearchField.setPromptText(I18NManager.getMessage(title));
		}

		this.nameSearchField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent arg0) {
				// `properties` starts as an empty `Properties`, so before any load the stored name
				// compares as "".
				String gameName = properties.get(PROPERTY) != null ? properties.get(PROPERTY).toString().trim() : "";
				String searchName = "";
				// Reads the whole document; if that throws, `searchName` stays empty.
				try {
					searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
				} catch (Exception e) {
				}

				// For example, with "bob" loaded, typing "bobb" triggers `valueChanged`, while a
				// caret move that leaves "bob" in the field does not.
				if (!searchName.equals(gameName)) {
					valueChanged();
				}
				if (!searchName.isEmpty()) {
					getMenuToggle().setIcon(IconVariables.filteredIcon);
				} else {
					getMenuToggle().setIcon(IconVariables.notFilteredSquareIcon);
				}
			}
		});
		this.nameSearchField.setShowSearchButton(false);
		add(this.nameSearchField.getComponent(), BorderLayout.CENTER);
	}

	Properties properties = new Properties();

	@Override
	public void loadProperties(Properties props) {
		// The reference is kept, not copied, so later changes to `props` are seen by the caret
		// listener.
		properties = props;
		String searchName = "";
		try {
			searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
		} catch (Exception e) {
		}
		// Player Name
		if (props.containsKey(PROPERTY)) {
			// Skips `setText` when the field already shows the stored name.
			if (!searchName.equals(props.get(PROPERTY))) {
				nameSearchField.setText("" + props.get(PROPERTY));
			}
		} else if (!searchName.isEmpty()) {
			nameSearchField.setText("");
		}
		try {
			// Re-read after a possible `setText`, so the icon reflects the field's final text.
			searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
		} catch (Exception e) {
		}
		if (!searchName.isEmpty()) {
			getMenuToggle().setIcon(filteredIcon);
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
		}
	}

	public String getPropertieFilterStart() {
		return "";
	}

	public String getPropertieFilterEnd() {
		return "";
	}

	@Override
	public void saveProperties(Properties props) {

		// The text is saved untrimmed, although the caret listener trims the stored value before
		// comparing.
		if (!nameSearchField.getText().isEmpty()) {
			props.setProperty(PROPERTY, nameSearchField.getText());
		} else {
			props.remove(PROPERTY);
		}

	}
}
