/*
 * Shows a live view of the monitoring service's client state: reload takes a WinamaxParams
 * snapshot and rebuilds the list with one block per window. Under each window it adds one block
 * per table that is present, not removed and tied to that window, showing its table value, focus
 * state and scaled bounds. A java.util.Timer created with the panel schedules reload, handing each
 * run to the event thread; the auto-refresh checkbox cancels it or starts a new one. The export
 * button serialises a fresh snapshot to JSON on a background thread and passes it to the export
 * chooser.
 */
package com.selnolin.gui.devtool;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.WrapLayout;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxParams;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxTable;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Winamax Tracker Panel
 *
 */
public class WinamaxTrackerPanel extends JPanel implements ColorVariables, IconVariables {

	/** Reload button */
	private final JHandButton reloadButton = new JHandButton(I18NManager.getMessage("general.buttons.refresh"));

	/** Auto */
	private final JHandCheckBox autoCheckBox = new JHandCheckBox("Auto refresh", true);

	/** Export button */
	JHandButton exportButton = new JHandButton(I18NManager.getMessage("x2.text_export"));

	/** List */
	private JPanel listPanel = new JPanel(new VerticalLayout(0));

	/**
	 * Created with the panel. The constructor schedules reload on it every 500 ms starting at
	 * once; the timer's thread hands each reload to the event thread.
	 */
	Timer timer = new Timer(getClass().getName());
	
	/**
	 * Constructor
	 */
	public WinamaxTrackerPanel() {
		super(new BorderLayout(0, 0));
		JPanel toolbar = new JPanel(new WrapLayout(0));
		add(toolbar, BorderLayout.NORTH);
		reloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reload();
			}
		});
		toolbar.add(reloadButton);

		autoCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checking the box starts a new timer that reloads every 50 ms from now;
				// unchecking cancels the current timer, and reloads stop until the box is checked
				// again.
				if (autoCheckBox.isSelected()) {
					timer = null;
					timer = new Timer(getClass().getName());
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// invokeLater keeps reload on the event thread, since reload removes
							// and adds Swing components.
							SwingUtilities.invokeLater(WinamaxTrackerPanel.this::reload);
						}
					}, 0, 50);
				} else {
					// A cancelled java.util.Timer accepts no new tasks, so re-checking the box has
					// to create a fresh one.
					timer.cancel();
				}
			}
		});
		toolbar.add(autoCheckBox);

		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A separate thread builds the export, so the click handler returns at once; on a
				// serialisation error the failure is logged and no save dialog opens.
				new Thread(getClass().getName()) {
					@Override
					public void run() {
						// The dialog's parent is whatever window holds this panel, e.g. the
						// developer frame.
						ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(GuiUtils.getWindowAncestor(WinamaxTrackerPanel.this), ExportChooser.EXPORT_DEVTOOL_WINAMAX);
						WinamaxParams params = WinamaxParams.getWinamaxParams(SelnolinApplication.getWinamaxMonitoringService().getClientInfos());
						StringBuffer strOutput = new StringBuffer();
						ObjectMapper mapper = new ObjectMapper();
						try {
							strOutput.append(mapper.writeValueAsString(params));
							chooser.setText(strOutput);
							chooser.showSaveDialog(GuiUtils.getWindowAncestor(WinamaxTrackerPanel.this));				
						} catch (Exception ex) {
							SelnolinUtils.error("Error while exporting winamax params", ex);
						}
					}
				}.start();

			}
		});
		toolbar.add(exportButton);
		
		// The list sits in a scroll pane so many windows and tables can scroll.
		add(new XScrollPane(listPanel), BorderLayout.CENTER);
		
		// Reload panel
		timer.schedule(new TimerTask() {
		
			@Override
			public void run() {
				SwingUtilities.invokeLater(WinamaxTrackerPanel.this::reload);
			}
		}, 0, 500);
	}
	
	private void reload() {
		// Starts from an empty list each run, so the panel shows only the current snapshot and
		// keeps nothing between runs.
		listPanel.removeAll();
		WinamaxParams params = WinamaxParams.getWinamaxParams(SelnolinApplication.getWinamaxMonitoringService().getClientInfos());
		for (String window : params.getWindows()) {
			JPanel windowPanel = new JPanel(new VerticalLayout(0));
			listPanel.add(windowPanel);
			
			JLabel titleLabel = new JLabel("Window \"" + window +"\"");
			titleLabel.setBorder(new LineBorder(Color.BLACK, 5));
			titleLabel.setOpaque(true);
			titleLabel.setBackground(Color.BLACK);
			titleLabel.setForeground(Color.WHITE);
			windowPanel.add(titleLabel);
	
			// Every window scans all tables: a table appears under it only when non-null, not
			// removed and its window name equals this one, so a table with a null or unmatched
			// window is shown nowhere.
			for (WinamaxTable table : params.getTables().values()) {
				if (table != null && !table.isRemoved() && table.getWindow() != null && table.getWindow().equals(window)) {
					
					JPanel tablePanel = new JPanel(new VerticalLayout(0));
					windowPanel.add(tablePanel);
					
					JLabel tableLabel = new JLabel("   Table \"" + table.getName() +"\"");
					tableLabel.setBorder(new LineBorder(darkGreyColor, 5));
					tableLabel.setOpaque(true);
					tableLabel.setBackground(darkGreyColor);
					tableLabel.setForeground(Color.WHITE);
					tablePanel.add(tableLabel);
	
					JLabel label = new JLabel("Table " + table.getTable());
					label.setHorizontalTextPosition(SwingConstants.RIGHT);
					label.setHorizontalAlignment(SwingConstants.LEFT);
					label.setBorder(new EmptyBorder(5, 25, 5, 5));
					label.setForeground(Color.WHITE);
					tablePanel.add(GuiUtils.createLeftAlignedPanel(label));
					
					// filteredIcon or notFilteredIcon marks whether the table is really focused,
					// next to the "Focused:" text.
					label = new JLabel(table.isReallyFocused() ? filteredIcon : notFilteredIcon);
					label.setText("Focused:");
					label.setHorizontalTextPosition(SwingConstants.RIGHT);
					label.setHorizontalAlignment(SwingConstants.LEFT);
					label.setBorder(new EmptyBorder(5, 25, 5, 5));
					label.setForeground(Color.WHITE);
					tablePanel.add(GuiUtils.createLeftAlignedPanel(label));
				
					// Bounds are written as [x/y-width/height] from the table's scaled bounds.
					label = new JLabel("[" + table.getScaledBounds().getX() + "/" + table.getScaledBounds().getY() + "-" + 
							table.getScaledBounds().getWidth() + "/" + table.getScaledBounds().getHeight() + "]");
					label.setHorizontalAlignment(SwingConstants.LEFT);
					label.setBorder(new EmptyBorder(5, 25, 5, 5));
					label.setForeground(Color.WHITE);
					tablePanel.add(label);
				}
			}
		}
		// Revalidating and repainting both the list and the panel makes Swing lay out and draw the
		// new labels; without this the rebuilt list would not show until some other layout pass.
		listPanel.revalidate();
		listPanel.repaint();
		revalidate();
		repaint();
	}
}
