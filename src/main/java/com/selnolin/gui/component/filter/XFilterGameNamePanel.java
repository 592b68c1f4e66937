/*
 * Filters sessions by name through one search field, and keeps the panel's toggle icon and the
 * field's background in step with whether any text is entered. Caret moves, releasing Enter and
 * the field's "documentLength" property leaving it empty all lead to valueChanged, which notifies
 * the base panel and then recolours the field. loadProperties keeps the Properties it receives,
 * and the caret listener later reads "session_name" from them to decide whether the text has
 * really changed. saveProperties writes the text under "session_name", or removes that key when
 * the field is empty.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class XFilterGameNamePanel extends XFilterPanel implements GlobalVariables {
	protected final XSearchField nameSearchField;

	private static final Dimension elementsDimension = new Dimension(220, 30);
	
	public XFilterGameNamePanel(int sessionType, boolean small) {
		super(I18NManager.getMessage("tabs.mypoker.filters.name.title"),I18NManager.getMessage("tabs.mypoker.filters.name.description."+sessionType),small);
		
		// The small variant gets a 15-column field, the base class's smallElementsDimension and no
		// prompt. The full variant gets 19 columns, 220x30 and a translated prompt.
		if (small) {
			nameSearchField = SelnolinApplication.getGuiService().createSearchField(15);
			nameSearchField.setPreferredSize(smallElementsDimension);
			nameSearchField.setPromptText("");
		}
		else{
			nameSearchField = SelnolinApplication.getGuiService().createSearchField(19 );
			nameSearchField.setPreferredSize( elementsDimension );
			nameSearchField.setPromptText(I18NManager.getMessage("filter.navigation.name.session"));
		}		

		nameSearchField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent event) {
				// The saved name is trimmed before comparing. With no saved name the reference is
				// "", so an empty field counts as unchanged and fires nothing.
				Object gameName = (properties.get("session_name") != null)?properties.get("session_name").toString().trim():"";
				
				String searchName = "";
				try {
					// Reads the text from the document; if that read throws, searchName stays ""
					// and the icon falls back to not filtered.
					searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
				} catch (Exception e) {}
				
				if (!searchName.isEmpty()){
					getMenuToggle().setIcon(filteredIcon);
				}
				else{
					getMenuToggle().setIcon(notFilteredSquareIcon);
				}
				
				// Fires only when the text differs from the loaded name. Right after
				// loadProperties puts "abc" into the field, for example, caret events on "abc" do
				// not call valueChanged again.
				if (!searchName.equals(gameName))
					valueChanged();
			}
		});
		nameSearchField.setShowSearchButton(false);
		add(nameSearchField.getComponent(),BorderLayout.CENTER);

		nameSearchField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
				// not used
			}

			public void keyReleased(KeyEvent e)
			{
				// Enter applies the filter at once; every other key only recolours the field.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					valueChanged();
				else
					paintBackground();
			}

			public void keyPressed(KeyEvent e) {
				// not used
			}
		});
		
		nameSearchField.addPropertyChangeListener(new PropertyChangeListener()
		{
			  public void propertyChange(PropertyChangeEvent evt) {
				    // When the field fires "documentLength" and is left empty, valueChanged runs,
				    // so clearing the text resets the filter without pressing Enter.
				    if (evt.getPropertyName().equals("documentLength")) {
				    	if (nameSearchField.getText().isEmpty()){
				    		valueChanged();
				    	}
				  }
			  }
		});
	}
	/**
	 * Holds the last Properties given to loadProperties and is read by the caret listener; it is
	 * null until the first load.
	 */
	Properties properties = null;
	public void loadProperties(Properties props) {
		properties = props;
		String searchName = "";
		try {
			searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
		} catch (Exception e) {}
		// The field is set only when the stored name differs from the current text; a stored "abc"
		// over a field already holding "abc" leaves it untouched. A missing key clears the field
		// only if it holds text.
		if (props.containsKey("session_name")) {
			if (!searchName.equals(props.get("session_name")))
				nameSearchField.setText(props.get("session_name")+"");
		}
		else if (!searchName.isEmpty()){
			nameSearchField.setText("");
		}

		// The document is read again after any setText, so the icon reflects the value just
		// loaded.
		try {
			searchName = nameSearchField.getDocument().getText(0, nameSearchField.getDocument().getLength()).toString();
		} catch (Exception e) {}
	
		if (!searchName.isEmpty()){
			getMenuToggle().setIcon(filteredIcon);
		}
		else{
			getMenuToggle().setIcon(notFilteredSquareIcon);
		}
		
		paintBackground();
	}

	private void paintBackground() {
		if (nameSearchField.getText().isEmpty())
			nameSearchField.setBackground(toolbarColor);
		else
			nameSearchField.setBackground(darkBlueColor);
	}
	
	public String getPropertieFilterStart() {
		return "";
	}
	
	public String getPropertieFilterEnd() {
		return "";
	}
	
	/**
	 * Runs the base notification, then applies the same recolouring as paintBackground.
	 */
	@Override
	public void valueChanged() {
		super.valueChanged();
		if (nameSearchField.getText().isEmpty())
			nameSearchField.setBackground(toolbarColor);
		else
			nameSearchField.setBackground(darkBlueColor);
	}
	public void saveProperties(Properties props) {
		// The text is stored untrimmed. An empty field removes the key, so a missing key means no
		// name filter on the next load.
		if (!nameSearchField.getText().isEmpty()) {
			props.setProperty("session_name", nameSearchField.getText());
		}
		else {
			props.remove("session_name");
		}
	}
}
