/*
 * Renders cells of a statistics view table in which each cell value is a StatisticView that is
 * either a bloc header row or a statistic row. Bloc rows become toolbar-coloured labels framed by
 * black top and bottom lines, and only the code column shows the bloc name. Statistic rows show a
 * name, a description or a situation count. In the value column they show either a
 * ContextBarChart, when the statistic is Statistic.empty, or a StatisticLabel wrapped in a black
 * panel. The merge flag fixed at construction and the DataConfiguration given to the setter reach
 * each StatisticLabel through overridden methods, and any exception during rendering is logged and
 * replaced by an empty row-coloured label.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.statistic.StatisticLabel;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class StatisticViewCellRenderer implements TableCellRenderer, StatisticVariables, ResultsVariables
{
	/**
	 * This is the preferred size, 67 by 21 pixels, given to each ContextBarChart in the value
	 * column.
	 */
	private static final Dimension contextBarChartDimension = new Dimension(67,21); 
	/**
	 * Two-pixel black lines on the top and bottom only, so consecutive bloc cells form one
	 * continuous framed band.
	 */
	private final Border blocBorder = new MatteBorder(2, 0, 2, 0, Color.BLACK);
	/**
	 * Fixed at construction and returned by every StatisticLabel's merge() override.
	 */
	private final boolean merge;

	public StatisticViewCellRenderer(boolean merge)
	{
		super();
		this.merge = merge;
	}
	
	/**
	 * May stay null until the setter is called. It is read each time a StatisticLabel asks for its
	 * configuration, so a later setter call affects labels rendered afterwards.
	 */
	DataConfiguration dataConfiguration = null;
	public DataConfiguration getDataConfiguration()
	{
		return dataConfiguration;
	}
	public void setDataConfiguration(final DataConfiguration dataConfiguration)
	{
		this.dataConfiguration = dataConfiguration;
	}
	
	@Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   final int row, int column)
    {
		final StatisticView statisticView = (StatisticView)value;
		
		// The climb stops at null. If no PagingTable encloses the table, pagingTable is null, the
		// column lookup below throws, and the catch block returns the fallback label.
		Container parent = table.getParent(); 
		while (parent != null && !(parent instanceof PagingTable)) 
			parent = parent.getParent(); 
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>)parent; 
		column = ((JXTable)table).getColumnExt(column).getModelIndex(); 
		
		try
		{
			// Blocs 
	        if (statisticView.isBloc())
	        {
	        	JLabel editor = new JLabel() 
	            {
	            	public boolean isOpaque()
	                {
	                	return true;
	                }
	                
	                public Color getBackground()
	                {
	                	return ColorVariables.toolbarColor; 
	                }
	                public Color getForeground()
	                {
	                	// This is evaluated at paint time: bold blocs are drawn in orange, and the
	                	// others in white.
	                	return statisticView.getDataBlocConfiguration().isTextBold()?ColorVariables.orangeColor: Color.WHITE;
	                }
	           };
	           editor.setHorizontalAlignment(SwingConstants.LEFT);
	           if (statisticView.getDataBlocConfiguration().isTextBold())
	        	   editor.setFont(editor.getFont().deriveFont(Font.BOLD));
	           editor.setBorder(this.blocBorder);
			    
	           // Only the code column gets text, prefixed with a space as padding. The other
	           // columns return the same styled but empty label, which keeps the bloc band
	           // unbroken across the row.
	           if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.code"))
	        	{
	        		editor.setText(" "+statisticView.getBlocName());
	           		return editor; 
	        	}
	           else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.nbsituations"))
	           		return editor; 
	           else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.value"))
	           		return editor; 
	           else
	           		return editor; 
	        }
	        
	     	// Statistiques
	        else
	        {
				JLabel editor = new JLabel() 
		            {
		            	public boolean isOpaque()
		                {
		    			    return true;
		                }
		                public Color getBackground()
		                {
		                	if (isSelected) 
		                		return ColorVariables.selectedLineColor;
		                	else if (row % 2 == 0) 
		                		return ColorVariables.notSelectedLineColor;
		        			else 
		        				return ColorVariables.notSelectedLineColor;
		                }
		           };
				
		       // A statistic label starts white; the code and description branches may switch it
		       // to evColor.
		       editor.setForeground(Color.WHITE);
		       if (statisticView.getDataBlocConfiguration().isTextBold())
		    	   editor.setFont(editor.getFont().deriveFont(Font.BOLD));
		        
		       if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.code"))
		       {
		        	// A configuration with no excluded positions and a zone range from ZONE_3 to
		        	// ZONE_150_PLUS stays white. Excluding even one position, or narrowing either
		        	// zone bound, turns the text to evColor.
		        	if (statisticView.getStatisticConfiguration().getExcludedPositions().size()>0 || statisticView.getStatisticConfiguration().getZoneMin() != Zone.ZONE_3 || statisticView.getStatisticConfiguration().getZoneMax() != Zone.ZONE_150_PLUS)
		        		editor.setForeground(evColor);
		        	
		        	// An empty custom name falls back to the translated key
		        	// "statistics.<statistic>"; a non-empty name is shown as typed.
		        	if (statisticView.getStatisticConfiguration().getName().isEmpty())
		        		editor.setText(I18NManager.getMessage("statistics."+statisticView.getStatistic()));
		        	else
		        		editor.setText(statisticView.getStatisticConfiguration().getName());
		        	
		        	editor.setHorizontalAlignment(SwingConstants.LEFT);
		        	return editor; 
		       }
		       else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.description"))
		        {
		        	if (statisticView.getStatisticConfiguration().getExcludedPositions().size()>0 || statisticView.getStatisticConfiguration().getZoneMin() != Zone.ZONE_3 || statisticView.getStatisticConfiguration().getZoneMax() != Zone.ZONE_150_PLUS)
		        		editor.setForeground(evColor);
		        	editor.setText(I18NManager.getMessage("statistics.name."+statisticView.getStatistic()));
		        	editor.setHorizontalAlignment(SwingConstants.LEFT);
		        	return editor; 
		        }
		        else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.nbsituations"))
		        {
		        	// Both the count text and its tooltip are computed by the StatisticView
		        	// itself.
		        	editor.setText(statisticView.getNbPossibleTimeOfContext());
		        	editor.setToolTipText(statisticView.getNbPossibleTimeOfContextToolTip());
		        	editor.setHorizontalAlignment(SwingConstants.CENTER);
		        	return editor; 
		        }
		        else if (pagingTable.getColumnsIdentifiers().get(column).getName().equals("statistics.tabs.columns.value"))
		        {
		        	// Statistic.empty marks a row that shows a context chart instead of a single
		        	// statistic value.
		        	if (statisticView.getStatistic() == Statistic.empty)
		        	{
		        		final ContextBarChart contextBarChart = new ContextBarChart(); 
		        		contextBarChart.setPreferredSize(contextBarChartDimension);
		        		// The chart is sized first and then loaded with the row's data and
		        		// selection state.
		        		contextBarChart.reload(statisticView, isSelected); 
		        		contextBarChart.setToolTipText(I18NManager.getMessage("statistic.tooltip"));
		        		return contextBarChart; 
		        	}
		        	else
		        	{
		        		// The anonymous subclass forces full-profile display and hides the
		        		// statistic name, because the code column already shows the name.
		        		StatisticLabel statisticLabel = new StatisticLabel(statisticView.getDataBlocConfiguration(), statisticView.getStatisticConfiguration()) {
			            	protected boolean merge()
			            	{
			            		return StatisticViewCellRenderer.this.merge;
			            	}
			            	
			            	/**
			        		 * getDataConfiguration - information about user configuration 
			        		 * @return DataConfiguration
			        		 */
			            	@Override
			            	public DataConfiguration getDataConfiguration()
			            	{
			            		return StatisticViewCellRenderer.this.getDataConfiguration();
			            	}

			            	@Override
							public boolean isInFullProfile() {
								return true;
							}

							@Override
							public boolean isShowStatName() {
								return false;
							}
				   		};			            	
			            // update must run after construction so the label receives the row's
			            // percentage together with its bloc and statistic configuration.
			            statisticLabel.update(statisticView.getDataBlocConfiguration(), statisticView.getStatisticConfiguration(), statisticView.getStatPercentage());
				        // The opaque black panel with a zero-gap BorderLayout lets the label fill
				        // the whole cell on a black background.
				        JPanel panel = new JPanel(new BorderLayout(0,0)){
				            @Override
				            public boolean isOpaque() {
				                return true;
				            };
				            @Override
				            public Color getBackground() {
				                return Color.BLACK;
				            };
				        };
				        panel.add(statisticLabel,BorderLayout.CENTER);
				        return panel;  
		        	}
		        }
		        else
		        	return editor; 
	        }
		}
		catch (Exception e)
		{
			// Any failure while building a cell, such as a null configuration or an unknown
			// column, is logged here instead of propagating into the table's painting.
			SelnolinUtils.error(e.getMessage(), e);
			// The fallback label has no text and follows the row's background colour, so a failing
			// cell shows up as an empty cell.
			JLabel editor = new JLabel() 
            {
            	public boolean isOpaque()
                {
    			    return true;
                }
               
                public Color getBackground()
                {
                	if (isSelected) 
                		return ColorVariables.selectedLineColor;
                	else if (row % 2 == 0) 
                		return ColorVariables.notSelectedLineColor;
        			else 
        				return ColorVariables.notSelectedLineColor;
                }
                public Color getForeground() 
                {
                	if (isSelected) 
                		return Color.WHITE;
                	else if (row % 2 == 0) 
                		return Color.WHITE;
        			else 
        				return Color.WHITE;
                }
           };
           return editor; 
		}
        
    }	
	
}
