/*
 * Builds a titled panel that switches, through a CardLayout, between a content card and a
 * NoDataPanel card. The content card stacks a spacer and an etched title bar holding two labels
 * above centerPanel. The overridden add methods route caller components into centerPanel, and
 * setLoaded flips between the two cards. A refresh in the no-data card reaches this panel's empty
 * reloadData, which subclasses can override.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class DetailsPanel extends JPanel implements GlobalVariables {
	
	private final JLabel titleLabel;
	private final JLabel titleLabel2;
	
	private final JPanel centerPanel;
	private boolean loaded = false;
	

	private final JPanel globalTitlePanel = new JPanel(new BorderLayout());
	private final CardLayout globalLayout = new CardLayout();
	private final JPanel globalPanel = new JPanel(globalLayout);
	
	private final NoDataPanel noDataLabel;

	public DetailsPanel(String title, String noDataText, Icon icon) {
		super(new BorderLayout());
		// The anonymous subclass forwards the no-data card's reload requests to this panel's
		// reloadData.
		noDataLabel = new NoDataPanel(noDataText){
			public void reloadData(){
				DetailsPanel.this.reloadData();
			}
		};
		
		// Width stays 0 because the BorderLayout regions that hold the title bar stretch it
		// sideways and use only its preferred height of 30.
		final Dimension preferredSize = new Dimension();
        preferredSize.height = 30;
		
		titleLabel = new JLabel("  " + title, icon, JLabel.LEFT);
		titleLabel2 = new JLabel("",null, JLabel.LEFT);
		
		final JPanel contentPanel = new JPanel(new BorderLayout());
		
//		add title
		FlowLayout titleLayout = new FlowLayout(FlowLayout.LEFT);
		titleLayout.setHgap(10);
        final JPanel titlePanel = new JPanel(titleLayout);
        titlePanel.setPreferredSize(preferredSize);
        titlePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        titlePanel.add(titleLabel);
        titlePanel.add(titleLabel2);
        
        
        JLabel borderLabel = new JLabel("");
        Dimension borderDimension = new Dimension(10,6);
        borderLabel.setPreferredSize(borderDimension);
        borderLabel.setMinimumSize(borderDimension);
        borderLabel.setSize(borderDimension);
        borderLabel.setMaximumSize(borderDimension);
        globalTitlePanel.add(borderLabel, BorderLayout.NORTH);
        globalTitlePanel.add(titlePanel, BorderLayout.CENTER);
        
        
        contentPanel.add(globalTitlePanel, BorderLayout.NORTH);
        
        centerPanel = new JPanel(new BorderLayout());
        contentPanel.add(centerPanel, BorderLayout.CENTER);
		
        // CONTENT is added first and NODATA last, so first() and last() in setLoaded pick them by
        // that order.
        globalPanel.add(contentPanel, "CONTENT");
        globalPanel.add(noDataLabel, "NODATA");
        
        // Starts on the no-data card, matching loaded = false.
        globalLayout.last(globalPanel);
        
        add(globalPanel, BorderLayout.CENTER);
	}
	
	public DetailsPanel(String title, String noData) {
		this(title, noData, null);
	}
	
	/**
	 * Sets the text exactly as given, without the two leading spaces the constructor adds; a null
	 * icon removes the icon.
	 */
	public void setTitle(String title, Icon icon) {
		titleLabel.setText(title);
		titleLabel.setIcon(icon);
	}
	
	public void setTitle(String title) {
		setTitle(title, null);
	}
	
	public void setTitle2(String title, Icon icon) {
		titleLabel2.setText(title);
		titleLabel2.setIcon(icon);
	}
	
	public void setTitle2(String title) {
		setTitle2(title, null);
	}
	
	/**
	 * Every component except globalPanel goes into centerPanel, so callers fill the content area.
	 */
	@Override
	public void add(Component comp, Object constraints) {
		if (comp != globalPanel) {
			centerPanel.add(comp, constraints);
		} else {
			super.add(comp, constraints);
		}
	}
	
	@Override
	public Component add(Component comp) {
		// Components added without constraints go into centerPanel unless they are titleLabel or
		// centerPanel.
		if (comp != titleLabel && comp != centerPanel) {
			return centerPanel.add(comp);
		}
		return super.add(comp);
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * true shows the content card and false the no-data card.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
		if (loaded) {
			globalLayout.first(globalPanel);
		} else {
			globalLayout.last(globalPanel);
		}
	}
	
	public void reloadData() {}

	public JPanel getGlobalTitlePanel() {
		return globalTitlePanel;
	}
	
}
