/*
 * Lets the user pick a minimum and a maximum stake level, each an index from 0 to 12 into a limits
 * configuration, where 0 means no bound. comboShowing rebuilds both popup menus each time they
 * open, labelling each index with its level from the game service. The menu handlers keep the
 * minimum below the maximum before calling valueChanged. valueChanged and loadProperties both end
 * in updateDescription, which sets the combo texts, their backgrounds and the toggle icon. Each
 * panel built is appended to a static list returned by getInstances.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterMinMaxPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JMenuItem;

/**
 * Panneau de choix des limites
 */
public class XFilterLimitsPanel extends XFilterMinMaxPanel implements GlobalVariables{
	/**
	 * Chooses the label style: 2 gives "NL" labels with the level times 100, another positive
	 * value shows that configuration's raw level, and 0 or less combines configurations 2 and 1 in
	 * one label.
	 */
	private final int sessionType;
	private static ArrayList<XFilterLimitsPanel> instances = new ArrayList<XFilterLimitsPanel>(); 
	public XFilterLimitsPanel(boolean small,int sessionType) {
		super(I18NManager.getMessage("tabs.mypoker.filters.limit."+sessionType),small);
		this.sessionType = sessionType;
		// These are the keys under which the bounds are saved; 0 and 0 mean the panel starts
		// unfiltered.
		PROPERTIE_MIN = "limit_min";
		PROPERTIE_MAX = "limit_max";
		minValue = 0;
		maxValue = 0;
		updateDescription();
		instances.add(this);
	}
	
	public static ArrayList<XFilterLimitsPanel> getInstances() {
		return instances;
	}


	/**
	 * valuesMin opens with 0 (no minimum) and valuesMax ends with 0 (no maximum). The minimum menu
	 * therefore offers none plus 1 to 12, and the maximum menu offers 1 to 12 plus none.
	 */
	final int[] valuesMin = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	final int[] valuesMax = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0 };
	@Override
	protected void comboShowing() {
		// Items are removed and recreated on every showing, so the labels follow the current
		// limits configuration.
		minCombo.getPopupMenu().removeAll();
		for (int i : valuesMin) {
			final int currentValue = i;
			String text;
			if (sessionType > 0) {
				if (i > 0) {
					if (sessionType == 2) {
						// For type 2 the level is multiplied by 100 before formatting and prefixed
						// with "NL"; a level of 0.5, for example, is formatted from 50.
						text = SelnolinUtils.getDecimalFloat(100 * SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(i).floatValue());
						text = "NL"+text;
					}
					else {
						text = SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(i).floatValue()); 
					}
				}
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			else {
				if (i > 0)
					text = "NL"+SelnolinUtils.getDecimalFloat(100 * SelnolinApplication.getGameService().getLimitsconfiguration(2).getLevel(i).floatValue())+" / "+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(1).getLevel(i).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			
			JMenuItem menu = new XMenuItem(text);
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					minValue=currentValue;
					// Keeps min strictly below max. Choosing 12 clears the maximum, since no
					// higher index exists; otherwise a minimum at or above a set maximum pushes it
					// to min+1, so max 5 with a new min 7 becomes max 8. An unset maximum (0) is
					// left alone.
					if (minValue == 12)
						maxValue = 0;
					else if (minValue >= maxValue && maxValue != 0)
						maxValue = minValue+1;
					
					valueChanged();
				}
			});
			minCombo.getPopupMenu().add(menu);
		}
		// The popup height is the item count times elementsDimension.height: 13 rows for the
		// minimum menu.
		minCombo.getPopupMenu().setPreferredSize(new Dimension(minCombo.getBounds().width, minCombo.getPopupMenu().getComponentCount()*(elementsDimension.height)));
		

		maxCombo.getPopupMenu().removeAll();
		for (int i : valuesMax) {
			final int currentValue = i;
			String text;
			if (sessionType > 0) {
				if (i > 0) {
					if (sessionType == 2) {
						text = SelnolinUtils.getDecimalFloat(100 * SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(i).floatValue());
						text = "NL"+text;
					}
					else {
						text = SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(i).floatValue()); 
					}
				}
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			else {
				if (i > 0)
					text = "NL"+SelnolinUtils.getDecimalFloat(100 * SelnolinApplication.getGameService().getLimitsconfiguration(2).getLevel(i).floatValue())+" / "+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(1).getLevel(i).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}

			JMenuItem menu = new XMenuItem(text);
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					maxValue=currentValue;
					// A maximum at or below the minimum pulls it down to max-1: min 6 with a new
					// max 4 becomes min 3, and max 1 gives min 0, meaning no minimum. Choosing 0
					// (no maximum) never moves the minimum.
					if (minValue >= maxValue && maxValue != 0)
						minValue = maxValue-1;

					valueChanged();
				}
			});
			maxCombo.getPopupMenu().add(menu);
		}
		maxCombo.getPopupMenu().setPreferredSize(new Dimension(maxCombo.getBounds().width, maxCombo.getPopupMenu().getComponentCount()*(elementsDimension.height)));
	}



	public void loadProperties(Properties props) {
		// Stored values are parsed as integers, so non-numeric text throws NumberFormatException.
		// A negative minimum is clamped to 0; the maximum is used as stored.
		if (props.containsKey(PROPERTIE_MIN))
			minValue = Integer.parseInt((String) props.get(PROPERTIE_MIN));
		else
			minValue=0;
		if (minValue < 0)
			minValue = 0;
		if (props.containsKey(PROPERTIE_MAX))
			maxValue = Integer.parseInt((String) props.get(PROPERTIE_MAX));
		else
			maxValue=0;

		updateDescription();
	}

	public void saveProperties(Properties props) {
		// Zero is saved as an absent key, and loadProperties turns an absent key back into 0.
		if (minValue != 0) {
			props.setProperty(PROPERTIE_MIN, ""+minValue);
		}
		else {
			props.remove(PROPERTIE_MIN);
		}
		if (maxValue != 0) {
			props.setProperty(PROPERTIE_MAX, ""+maxValue);
		}
		else {
			props.remove(PROPERTIE_MAX);
		}
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}



	public void updateDescription() {
		// Both combos get full background alpha on every refresh, before their colours are chosen.
		minCombo.putXClientProperty("Synthetica.background.alpha", 1.0f);
		maxCombo.putXClientProperty("Synthetica.background.alpha", 1.0f);
		// The panel shows as filtered as soon as either bound is set.
		if (minValue == 0 && maxValue == 0) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
		}
		else{
			getMenuToggle().setIcon(filteredIcon);
		}			

		
		// An unset bound shows allMessage on handButtonsColor; a set one shows ">" with the
		// minimum level or "<=" with the maximum level, on darkBlueColor.
		if (minValue == 0) {
			minCombo.setText(allMessage);
			minCombo.putXClientProperty("Synthetica.background",handButtonsColor);
		}
		else {
			String text;
			if (sessionType > 0) {
				if (minValue > 0)
					text = ">"+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(minValue).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			else {
				// This combined text shows the raw levels of configurations 2 and 1 separated by
				// "/", without the times-100 factor and "NL" prefix used in the menu items.
				if (minValue > 0)
					text = ">"+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(2).getLevel(minValue).floatValue())+"/"+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(1).getLevel(minValue).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			minCombo.setText(text);
			minCombo.putXClientProperty("Synthetica.background",darkBlueColor);
		} 

		if (maxValue == 0) {
			maxCombo.setText(allMessage);
			maxCombo.putXClientProperty("Synthetica.background",handButtonsColor);
		}
		else {
			String text;
			if (sessionType > 0) {
				if (maxValue > 0)
					text = "<="+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(sessionType).getLevel(maxValue).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			else {
				if (maxValue > 0)
					text = "<="+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(2).getLevel(maxValue).floatValue())+"/"+SelnolinUtils.getDecimalFloat(SelnolinApplication.getGameService().getLimitsconfiguration(1).getLevel(maxValue).floatValue());
				else
					text = I18NManager.getMessage("filter.limit.none");
			}
			maxCombo.setText(text);
			maxCombo.putXClientProperty("Synthetica.background",darkBlueColor);
		} 
	}
}
