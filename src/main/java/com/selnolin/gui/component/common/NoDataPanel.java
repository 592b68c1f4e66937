/*
 * Panel that shows a message centred on a background one shade darker than toolbarColor. It also
 * builds a refresh hyperlink, exposed through getRefreshLink. The link's action clears its clicked
 * state and calls reloadData, an empty hook for subclasses.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXHyperlink;

public class NoDataPanel extends JPanel implements GlobalVariables {

	public static final long serialVersionUID = 472145678451245L;
	
	private final JXHyperlink refreshLink = new JXHyperlink();
	private final JLabel noDataLabel = new JLabel();

	public NoDataPanel(String message) {
		super(new BorderLayout(0, 0));
		setOpaque(true);
		setBackground(toolbarColor.darker());

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(true);
		panel.setBackground(toolbarColor.darker());

		// A single cell with no fill and no weight keeps the label at its preferred size, and
		// GridBagLayout centres it in the panel.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		
		noDataLabel.setText(message);
		panel.add(noDataLabel, c);
	
		

		refreshLink.setText(I18NManager
						.getMessage("pagingtable.toolbar.refresh"));
		refreshLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JXHyperlink hl = (JXHyperlink) evt.getSource();
				// Clearing clicked returns the link to its unclicked look after each use.
				hl.setClicked(false);
				reloadData();
			}
		});
		refreshLink.setBorder(new EmptyBorder(2, 2, 2, 2));
		refreshLink.setIcon(XImageIcon.getIcon(new String("/images/buttons/refresh-16x16.png")));
		refreshLink.setHorizontalTextPosition(SwingConstants.LEADING);
		
		c.gridy = 1;
		
		add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * The text comes from getMessage after construction, so a subclass that overrides getMessage
	 * changes the default message.
	 */
	public NoDataPanel() {
		this("");
		noDataLabel.setText(getMessage());
	}
	

	public String getMessage() {
		return I18NManager.getMessage("pagingtable.nodata_text");
	}
	
	public void reloadData(){};
	
	public JXHyperlink getRefreshLink() {
		return refreshLink;
	}
	
}
