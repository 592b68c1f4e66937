/*
 * Renders each cell of a per-filter statistics table as a Swing component chosen by the name of
 * the cell's model column. The renderer climbs the component tree to the enclosing PagingTable and
 * maps the view column to its model index. It then looks that column's name up in the paging
 * table's column identifiers. Name columns get a white label whose text comes from I18NManager
 * keys built from the StatisticValue's filter name and filter value. The value and count columns
 * format percentages or aggression ratios, the representation column gets a horizontal bar chart,
 * and any other column name gets an empty label.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.statistic.common.StatisticValue;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class StatisticFiltersRenderer implements TableCellRenderer, StatisticVariables
{
	public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * The HH:mm pattern prints a 24-hour clock time, for example 14:05.
	 */
	public static SimpleDateFormat dfSchedule = new SimpleDateFormat("HH:mm"); 
	
	@Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   final int row, int column)
    {
		// Cells of this table must hold StatisticValue objects; any other value type fails on this
		// cast before any of the try blocks below.
		StatisticValue statValue = (StatisticValue)value;
		
		// The loop climbs parents until it finds a PagingTable, so the JTable must sit somewhere
		// inside one.
		Container parent = table.getParent(); 
		while (!(parent instanceof PagingTable)) 
			parent = parent.getParent(); 
		List<PagingColumn> columnIdentifiers = null; 
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>)parent; 
		columnIdentifiers = pagingTable.getColumnsIdentifiers();
		// The view index is converted to the model index because the column identifiers are in
		// model order. Lookups therefore stay correct after the user reorders or hides columns.
		column = ((JXTable)table).getColumnExt(column).getModelIndex(); 
						
		// A new label is built on each call, and its overridden getters read the captured
		// isSelected and row at paint time.
		JLabel label = new JLabel()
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
            	 return Color.WHITE;
             }
        };
        label.setToolTipText(I18NManager.getMessage("statistic.tooltip"));
        
    	if (columnIdentifiers.get(column).getName().equals("filter.hands.name"))
    	{
    		String text = "";
    		try
    		{
        		// Final-hand filters use the key "filter.finalhand.<value>", hand filters use
        		// StartingHandGroups names, and all other filters use "<nameFilter>.<value>".
        		if (statValue.getType() == StatisticDetailType.STATS_BY_FINAL_HAND)
        			text = I18NManager.getMessage("filter.finalhand."+statValue.getFilterValue());
        		else if (statValue.getType() == StatisticDetailType.STATS_BY_HAND)
        			text = StartingHandGroups.getName(statValue.getFilterValue());
        		else
        			text = I18NManager.getMessage(statValue.getNameFilter()+"."+statValue.getFilterValue());
        		
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.LEFT);
    		}
    		catch (Exception e)
    		{
    			// A failed lookup is only logged, and the label is still returned with whatever
    			// text was set before the failure, possibly none.
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.street.name"))
    	{
    		String text = "";
    		try
    		{
        		text = I18NManager.getMessage(statValue.getNameFilter()+".columnsPlus."+statValue.getFilterValue());
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.LEFT);
    		}
    		catch (Exception e)
    		{
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.context.name"))
    	{
    		String text = "";
    		try
    		{
    			text = I18NManager.getMessage(statValue.getNameFilter()+".columnsPlus."+statValue.getFilterValue());
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.LEFT);
    		}
    		catch (Exception e)
    		{
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.position.name"))
    	{
    		String text = "";
    		try
    		{
    			// The by_context chart names its rows with the "statistics.name.<value>" keys
    			// instead of the column-specific keys.
    			if (statValue.getNameFilter().equals("statistics.charts.by_context"))
    				text = I18NManager.getMessage("statistics.name."+statValue.getFilterValue());
    			else
    				text = I18NManager.getMessage(statValue.getNameFilter()+".columnsPlus."+statValue.getFilterValue());
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.LEFT);
    		}
    		catch (Exception e)
    		{
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.value"))
    	{
    		String text = "";
    		try
    		{
    			// Ordinary statistics show the stored value followed by a percent sign.
    			if (statValue.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR)
    				 text = statValue.getValue()+"%";
    			else
    			{
    				// The aggression factor is nbTimes divided by (nbPossibleTimes - nbTimes). For
    				// example, 6 of 8 gives 6 / 2 = 3. When the two counts are equal the divisor
    				// would be zero, so an HTML infinity sign is shown instead.
    				if (statValue.getNbPossibleTimes() == statValue.getNbTimes())
        				text = "<html>&infin;</html>";
        			else
        				text = ""+SelnolinUtils.getDecimal1Float((float)statValue.getNbTimes() / (statValue.getNbPossibleTimes()-statValue.getNbTimes()));
    			}
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		catch (Exception e)
    		{
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.nbcases"))
    	{
    		String text = "";
    		try
    		{
    			// For the aggression factor the second figure is the complementary count, so 6 of
    			// 8 shows as "6 / 2" rather than "6 / 8".
    			if (statValue.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR)
    				text = SelnolinUtils.getNumberWithShortcuts(statValue.getNbTimes())+" / "+SelnolinUtils.getNumberWithShortcuts(statValue.getNbPossibleTimes());
    			else
    				text = SelnolinUtils.getNumberWithShortcuts(statValue.getNbTimes())+" / "+SelnolinUtils.getNumberWithShortcuts(statValue.getNbPossibleTimes()-statValue.getNbTimes());
            	label.setText(text);
            	label.setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		catch (Exception e)
    		{
    			SelnolinUtils.error(e.getMessage(), e);
    		}
        	return label;
    	}
    	else if (columnIdentifiers.get(column).getName().equals("statistic.representation"))
    	{
    		// The chart panel receives the selection state and row index so it can match the row
    		// colouring of the label cells.
    		StatisticBarChartPanelHorizontal panel = new StatisticBarChartPanelHorizontal(statValue.getValue(), statValue.getColor(), isSelected, row);
    		return panel;
    	}
    	else
    	{
    		// Columns not named above render as an empty default label.
    		JLabel labelErr = new JLabel();	
    		return labelErr;
    	}
        
    }	
	
}
