/*
 * Edits the zone boundaries for two session types, tournament (1) and cash game (2), each in its
 * own column of spinners. A column holds up to 14 ascending bounds that split values into 2 to 15
 * zones shown in bb, and refresh rebuilds its rows whenever the count or a bound changes. User
 * edits only mark the dialog dirty through changed, which enables Apply and Cancel. Apply writes
 * both columns to HandZones and reloads the main panel. Cancel reloads the stored bounds, falling
 * back to the defaults, and the constructor ends with cancel so the columns start from the stored
 * values.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandZones;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

public class ZoneConfigDialog
		extends XDialog implements FilterVariables
{
	// STATIC
	private static final Dimension labelsDimension   = new Dimension(55, 23);
	private static final Dimension fromDimension     = new Dimension(80, 23);
	private static final Dimension spinnersDimension = new Dimension(66, 23);

	// COMPONENTS
	private final JHandApplyButton applyButton   = new JHandApplyButton(I18NManager.getMessage("parameters.window.buttons.apply"));
	private final JHandButton      cancelButton  = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	private final JHandButton      defaultButton = new JHandButton(I18NManager.getMessage("window.menu.config.zones.default"));

	/**
	 * Module 1 column, read from and written to HandZones slot 1 in cancel and apply; the number
	 * also picks the column's title message.
	 */
	private final ZonesColumn tournament = new ZonesColumn(1);
	private final ZonesColumn cashgame   = new ZonesColumn(2);

	
	/** Constructor */
	public ZoneConfigDialog()
	{
		super(SelnolinWindow.getWindow());
		
		this.setTitle(I18NManager.getMessage("window.menu.config.zones.title"));
		this.setSize(540, 660);
		this.setResizable(false);
		
		SelnolinHeader selnolinHeader = new SelnolinHeader();
		Icon headerIcon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
		selnolinHeader.setTitle(	I18NManager.getMessage("window.menu.config.zones.header.title"));
		selnolinHeader.setDescription(I18NManager.getMessage("window.menu.config.zones.description"));
		selnolinHeader.setIcon(headerIcon);
		this.add(selnolinHeader, BorderLayout.NORTH);
		
		JPanel columnsPanel = new JPanel(new GridLayout(1, 2, 0, 0));
		columnsPanel.add(topCentered(this.tournament.panel));
		columnsPanel.add(topCentered(this.cashgame.panel));
		
		this.add(columnsPanel, BorderLayout.CENTER);
		
		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);
		
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);
		
		// Apply keeps the dialog open, while Cancel both reverts the columns and hides the dialog.
		this.applyButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt) {
			apply(); }});    
		toolbar.add(applyButton);
		
		this.cancelButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt) {
			cancel();
			setVisible(false); }});
		toolbar.add(cancelButton);
		
		globalToolbar.add(toolbar, BorderLayout.EAST);
		
		JPanel leftToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		leftToolbar.setOpaque(false);
		
		// Defaults are only loaded into the columns and marked as changed; nothing is stored until
		// Apply.
		defaultButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt) {
			tournament.load(HandZones.DEFAULT_BOUNDS);
			cashgame.load(HandZones.DEFAULT_BOUNDS);
			changed(); }});
		leftToolbar.add(defaultButton);
		
		globalToolbar.add(leftToolbar, BorderLayout.WEST);
		
		this.add(globalToolbar, BorderLayout.SOUTH);
		
		// Fills both columns from the stored bounds and starts with Apply and Cancel disabled.
		this.cancel();
	}
	
	/**
	 * Wraps a column so that it keeps its preferred size and sits at the top centre of its half, 8
	 * pixels down. The weights give the single grid cell all the spare space, and the NORTH anchor
	 * pins the column to the top of that cell.
	 */
	private static JPanel topCentered(JPanel column)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor  = GridBagConstraints.NORTH;
		c.weightx = 1D;
		c.weighty = 1D;
		c.insets  = new Insets(8, 0, 0, 0);
		
		panel.add(column, c);
		
		return panel;
	}

	// ACTIONS
	public void cancel()
	{
		// A null result means no bounds are stored for the module, so the defaults are shown.
		int[] bounds = HandZones.getBounds(1);
		this.tournament.load(bounds == null ? HandZones.DEFAULT_BOUNDS : bounds);
		
		bounds = HandZones.getBounds(2);
		this.cashgame.load(bounds == null ? HandZones.DEFAULT_BOUNDS : bounds);
			
		this.applyButton.setEnabled(false);
		this.cancelButton.setEnabled(false);
	}

	public void apply()
	{
		HandZones.setBounds(1, this.tournament.getBounds());
		HandZones.setBounds(2, this.cashgame.getBounds());
		
		this.applyButton.setEnabled(false);
		this.cancelButton.setEnabled(false);
		
		// Runs after both modules are stored, so the reload sees the new bounds of both.
		MainPanel.getMainPanel().reloadData();
	}

	// EVENTS
	private void changed()
	{
		this.applyButton.setEnabled(true);
		this.cancelButton.setEnabled(true);
	}

	
	/**
	 * Editor for one session type: a count spinner and 15 zone rows. Bound i (models[i]) is the
	 * upper value of zone i and the lower value of zone i+1, so there is one spinner fewer than
	 * rows, and the last visible zone has no upper value. The loading flag makes the change
	 * listeners ignore events raised while code, rather than the user, writes the models.
	 */
	private class ZonesColumn
	{
		final JPanel panel = new JPanel(new VerticalLayout(3));
		
		/**
		 * Zone count, starting at 15 and limited to 2..15; getBounds reads this value minus one
		 * bounds.
		 */
		final SpinnerNumberModel countModel = new SpinnerNumberModel(15, 2, 15,  1);
		final JPanel[]           rows       = new JPanel[15];
		final JLabel[]           froms      = new JLabel[15];
		final JSpinner[]         spinners   = new JSpinner[14];
		final JLabel[]           units      = new JLabel[15];
		
		final SpinnerNumberModel[] models      = new SpinnerNumberModel[14];
		boolean                    loading     = false;

	
		ZonesColumn(int module)
		{
			super();
			
			this.panel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + module)));
			
			JPanel countPanel = new JPanel(new BorderLayout(5, 0));
			countPanel.setBorder(new EmptyBorder(1, 5, 5, 5));
			
			countPanel.add(new JLabel(I18NManager.getMessage("window.menu.config.zones.count")), BorderLayout.CENTER);
			
			JSpinner countSpinner = new JSpinner(countModel);
			countSpinner.setPreferredSize(spinnersDimension);
			
			countPanel.add(countSpinner, BorderLayout.EAST);
			
			this.countModel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// User changes to the count go through setCount, which keeps the newly shown
					// bounds ascending.
					if (!loading)
					{
						setCount(countModel.getNumber().intValue());
						changed();
				}}});
			
			this.panel.add(countPanel);
			
			for (int zone = 0 ; zone < 15 ; zone++)
			{
				JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
				row.setBorder(new EmptyBorder(0, 1, 0, 1));
				
				JLabel label = new JLabel(I18NManager.getMessage("window.menu.config.zones.zone")
						+ " " + (zone + 1));
				label.setPreferredSize(labelsDimension);
				row.add(label);
				
				this.froms[zone] = new JLabel();
				this.froms[zone].setPreferredSize(fromDimension);
				this.froms[zone].setHorizontalAlignment(SwingConstants.RIGHT);
				row.add(this.froms[zone]);
				
				if (zone < 14)
				{
					// Each bound starts at 1 within 1..9999, and refresh later narrows the limits
					// to the neighbouring bounds. The '#' pattern shows whole numbers without
					// grouping.
					this.models[zone] = new SpinnerNumberModel(1, 1, 9999, 1);
					this.spinners[zone] = new JSpinner(this.models[zone]);
					this.spinners[zone].setEditor(new JSpinner.NumberEditor(this.spinners[zone], "#"));
					this.spinners[zone].setPreferredSize(spinnersDimension);
					
					this.models[zone].addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							if (!loading)
							{
								refresh();
								changed();
						}}});
					
					row.add(this.spinners[zone]);
				}
				
				this.units[zone] = new JLabel("bb");
				
				row.add(this.units[zone]);
				
				this.rows[zone] = row;
				
				this.panel.add(row);
			}
		}

		void load(int[] bounds)
		{
			this.loading = true;
			
			try
			{
				// Limits left by an earlier refresh are widened back to 1..9999 before the new
				// values are written, so refresh recomputes them from the loaded bounds alone.
				for (int i = 0 ; i < this.models.length ; i++)
				{
					this.models[i].setMinimum(1);
					this.models[i].setMaximum(9999);
				}
				
				// Models past the given bounds are set to 1. Example: {10, 20, 40} fills models 0
				// to 2 and sets the count to 4.
				for (int j = 0 ; j < this.models.length ; j++)
					this.models[j].setValue(j < bounds.length ? bounds[j] : 1);
				
				this.countModel.setValue(bounds.length + 1);
				
				this.refresh();
			}
			finally
			{
				this.loading = false;
		}	}

		/**
		 * Runs after the user changes the count. Each bound that becomes visible and is not above
		 * the one before it is raised to that bound plus 10, capped at 9999. Example: with models
		 * {10, 20, 1} and the count raised to 4, index 1 keeps 20 and index 2 becomes 30. If the
		 * previous bound is already 9999, no larger bound fits, so the count is cut to i + 1.
		 * Because loading is true here, that count change does not re-enter setCount.
		 */
		void setCount(int count)
		{
			this.loading = true;
			
			try
			{
				for (int i = 1 ; i <= count - 2 ; i++)
				{
					int previous = this.models[i - 1].getNumber().intValue();
					
					if (this.models[i].getNumber().intValue() <= previous)
					{
						if (previous >= 9999)
						{
							count = i + 1;
							this.countModel.setValue(count);
							
							break;
						}
						else
						{
							// Lifts the upper limit that refresh took from the neighbouring bound
							// before raising the value.
							this.models[i].setMaximum(9999);
							this.models[i].setValue(Math.min(9999, previous + 10));
					}	}
				}
				
				this.refresh();
			}
			finally
			{
				this.loading = false;
		}	}

		int getCount()
		{
			return this.countModel.getNumber().intValue();
		}

		int[] getBounds()
		{
			// Only the first count - 1 models are active; the rest keep their values for when the
			// count grows again.
			int[] bounds = new int[getCount() - 1];
			
			for (int i = 0 ; i < bounds.length ; i++)
				bounds[i] = this.models[i].getNumber().intValue();
				
			return bounds;
		}

		void refresh()
		{
			// Saves the flag instead of clearing it, because refresh is called from the listeners
			// (flag false) and from load and setCount (flag true). Changing model limits fires
			// change events, and the flag keeps them from re-entering refresh.
			boolean wasLoading = this.loading;
			this.loading       = true;
			
			try
			{
				int   count  = this.getCount();
				int[] bounds = this.getBounds();
				
				for (int zone = 0 ; zone < 15 ; zone++)
				{
					this.rows[zone].setVisible(zone < count);
					
					// Zone 0 starts at 0 and zone n starts at bound n-1. Example: bounds {10, 20,
					// 40} (count 4) show from 0, 10 and 20, and the last zone shows the 'last'
					// text with 40.
					int lower = (zone == 0 ? 0 : (zone - 1 < bounds.length ? bounds[zone - 1] : 0));
					
					boolean lastZone = zone == count - 1;
					
					// The last zone's label drops the fixed width so the 'last' text can use its
					// natural width; that zone also hides its spinner and unit.
					this.froms[zone].setPreferredSize(lastZone ? null : fromDimension);
					this.froms[zone].setText(lastZone
							? I18NManager.getMessage("window.menu.config.zones.last").replace("[MIN]", "" + lower)
							: I18NManager.getMessage("window.menu.config.zones.from").replace("[MIN]", "" + lower));
					
					if (zone < this.spinners.length)
						this.spinners[zone].setVisible(!lastZone);
					
					this.units[zone].setVisible(!lastZone);
				}
					
				for (int i = 0 ; i < bounds.length ; i++)
				{
					// Limits each bound to the range between its neighbours, so the bounds cannot
					// be put out of order; the first minimum is 1 and the last maximum is 9999.
					// With {10, 20, 40}, model 1 may range over 11..39.
					this.models[i].setMinimum(i == 0 ? 1 : (bounds[i - 1] + 1));
					this.models[i].setMaximum(i == bounds.length - 1 ? 9999 : (bounds[i + 1] - 1));
				}
				
				this.panel.revalidate();
				this.panel.repaint();
			}
			finally
			{
				this.loading = wasLoading;
		}	}
	}
}
