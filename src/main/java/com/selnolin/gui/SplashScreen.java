/*
 * Startup splash panel: draws a stretched background image and stacks a loading image, a thin
 * progress bar, two status labels, skip and skip-all buttons, and an optional version-switch
 * button. Outside code drives it through setProgression and the text setters, and polls isSkip().
 * The four skip flags together decide whether isSkip reports true and whether the skip-all panel
 * shows. A help drop-down offering a guide link and a backups dialog is added to the bottom panel
 * about three seconds after construction.
 */
package com.selnolin.gui;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandHelpButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.gui.database.DatabaseManagerConfigDialog;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class SplashScreen extends SelnolinBackgroundPanel implements GlobalVariables {

	private final JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	/**
	 * The setText override wraps every text in centered html so that long messages wrap. It also
	 * covers the initial message, because JLabel's constructor sets its text through setText.
	 */
	private final JLabel progressLabel = new JLabel(I18NManager.getMessage("splash.init.running"), JLabel.CENTER) {
		@Override
		public void setText(String text) {
			super.setText("<html><center>" + text + "</center></html>");
		}
	};

	private final JLabel taskProgressLabel = new JLabel("", JLabel.CENTER);

	private final JHandHelpButton skipAllButton = new JHandHelpButton(I18NManager.getMessage("splash.init.skip_all"));

	private final JPanel skipAllPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

	/**
	 * Each show or hide of the skip button also re-evaluates the skip-all panel through
	 * showSkipAll, so skip-all can only appear next to a visible skip button.
	 */
	private final JHandHelpButton skipButton = new JHandHelpButton(I18NManager.getMessage("splash.init.skip")) {
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);

			showSkipAll(visible);
		}
	};

	private final JHandApplyButton switchVersionButton = new JHandApplyButton(I18NManager.getMessage("switch.button"));

	/**
	 * The current task's skip request, set by the skip buttons and reset by callers through
	 * setSkip(false).
	 */
	private boolean skip = false;

	/**
	 * Set once the user picks skip all; it keeps isSkip true across tasks until the offer is
	 * withdrawn.
	 */
	private boolean skipAll = false;

	/**
	 * Whether the caller currently allows skip-all; withdrawing it cancels an active skip-all.
	 */
	private boolean skipAllOffered = false;

	/**
	 * While true, skipAll neither counts in isSkip nor lets the skip-all panel show.
	 */
	private boolean skipAllIgnored = false;

	public SplashScreen() {
		super(new BorderLayout(0, 0));

		JPanel loginPanel = new JPanel(new VerticalLayout(10));
		loginPanel.setOpaque(false);
		loginPanel.add(new JLabel(XImageIcon.getIcon("/images/login/loading.png")));

		progress.setStringPainted(false);
		progress.putClientProperty("Synthetica.background", new Color(0xff, 0x40, 0));
		progress.putClientProperty("Synthetica.background.alpha", 1f);
		progress.setPreferredSize(new Dimension(200, 6));
		loginPanel.add(progress);

		loginPanel.add(progressLabel);

		loginPanel.add(taskProgressLabel);

		// Starts hidden; through the override, this also evaluates the skip-all panel as hidden.
		skipButton.setVisible(false);
		skipButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setSkip(true);
			}
		});
		JPanel skipPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		skipPanel.setOpaque(false);
		skipPanel.add(skipButton);
		loginPanel.add(skipPanel);

		skipAllPanel.setVisible(false);
		skipAllButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// skipAll is set before setSkip(true), so the showSkipAll check that follows sees
				// skipAll and hides the skip-all panel once it has been used.
				skipAll = true;
				setSkip(true);
			}
		});
		skipAllPanel.setOpaque(false);
		skipAllPanel.add(skipAllButton);
		loginPanel.add(skipAllPanel);

		// The switch button is added only when the sync service reports an old version, and it
		// starts hidden. Callers reveal it through getSwitchVersionButton().
		if (SelnolinApplication.getSyncService().hasOldVersion()) {
			JPanel switchPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			switchPanel.setOpaque(false);
			switchPanel.add(switchVersionButton);
			switchVersionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The confirmation wording depends on whether Relauncher.isSupported() reports
					// that a restart is possible.
					int response = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(),
							I18NManager.getMessage(Relauncher.isSupported() ? "switch.message.restart" : "switch.message"), I18NManager.getMessage("switch.title"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (response == JOptionPane.YES_OPTION) {
						try {
							// On yes, writes "1" to version.txt in the install folder, replacing
							// its content, then flags a restart and exits through the main window.
							File file = new File(SelnolinUtils.getInstallFolder(), "version.txt");
							FileWriter fw = new FileWriter(file);
							fw.write("1");
							fw.close();
							SelnolinWindow.getWindow().restartSoftware = true;
							SelnolinWindow.getWindow().exit(true);
						} catch (Exception ex) {
						}
					}
				}
			});

			loginPanel.add(switchPanel);
			switchVersionButton.setVisible(false);
		}

		JPanel centerPanel = new JPanel(new BorderLayout(20, 15));
		centerPanel.setOpaque(false);
		centerPanel.add(GuiUtils.createCenteredPanel(loginPanel), BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);

		// ----------------------------------------------- Bottom panel -----------------------------------------------
		final JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		setBorder(new EmptyBorder(50, 20, 20, 20));
		helpPanel.setOpaque(false);
		helpPanel.setPreferredSize(new Dimension(500, 30));
		XHandDropDownButton helpDDButton = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("login_dialog.help"));
		helpDDButton.putXClientProperty("Synthetica.background", darkBlueColor);
		helpDDButton.putXClientProperty("Synthetica.background.alpha", 1f);

		JMenuItem helpButton = new JMenuItem(I18NManager.getMessage("guide.0"));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The guide address is the application service's server string followed by the
					// localized path from "guide.2.url".
					GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("guide.2.url")));
				} catch (Exception ex) {
				}
			}
		});
		helpDDButton.getPopupMenu().add(helpButton);

		JMenuItem backupButton = new JMenuItem(I18NManager.getMessage("window.menu.backups"));
		backupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelnolinUtils.error("IMPORT STARTED=" + SelnolinApplication.getGameService().isLoading());
				DatabaseManagerConfigDialog dialog = new DatabaseManagerConfigDialog(SelnolinWindow.getWindow());
				dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
				dialog.setVisible(true);
			}
		});
		helpDDButton.getPopupMenu().add(backupButton);

		add(helpPanel, BorderLayout.SOUTH);

		// A named background thread sleeps 3000 ms and then adds the help drop-down to the bottom
		// panel.
		new Thread("splash") {
			public void run() {
				try {
					sleep(3000);
					helpPanel.add(helpDDButton.getComponent());
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Loaded lazily on the first paint and cached; each paint draws it stretched to the panel's
	 * current width and height.
	 */
	Image image = null;

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		if (image == null) {
			image = XImageIcon.getIcon("/images/login-background.jpg").getImage();
		}
		g2d.drawImage(image, 0, 0, getWidth(), getHeight(), null);
	}

	public JProgressBar getProgress() {
		return progress;
	}

	public int getProgression() {
		return progress.getValue();
	}

	public void setProgression(int progression) {
		progress.setValue(progression);
	}

	public void setProgressText(String text) {
		progressLabel.setText(text);
	}

	public void setTaskProgressText(String text) {
		taskProgressLabel.setText(text);
	}

	public JLabel getProgressLabel() {
		return progressLabel;
	}

	public JLabel getTaskProgressLabel() {
		return taskProgressLabel;
	}

	public JHandHelpButton getSkipButton() {
		return skipButton;
	}

	/**
	 * Example: with skip false, skipAll true and skipAllIgnored true, this returns false; the same
	 * state with skipAllIgnored false returns true.
	 */
	public boolean isSkip() {
		return skip || (skipAll && !skipAllIgnored);
	}

	/**
	 * Setting the flag also shows or hides the skip button, so setSkip(false) both clears the
	 * request and hides the button.
	 */
	public void setSkip(boolean skip) {
		this.skip = skip;
		skipButton.setVisible(skip);
	}

	/**
	 * Withdrawing the offer while skip-all is active cancels it and clears skip, which hides the
	 * skip button. The panel is then re-evaluated against the skip button's current visibility.
	 */
	public void setSkipAllOffered(boolean skipAllOffered) {
		this.skipAllOffered = skipAllOffered;
		if (!skipAllOffered && skipAll) {
			skipAll = false;
			setSkip(false);
		}
		showSkipAll(skipButton.isVisible());
	}

	/**
	 * Changing this flag affects isSkip immediately and re-evaluates the skip-all panel.
	 */
	public void setSkipAllIgnored(boolean skipAllIgnored) {
		this.skipAllIgnored = skipAllIgnored;
		showSkipAll(skipButton.isVisible());
	}

	/**
	 * The panel shows only when all four conditions hold: shown is true, the offer is active,
	 * skip-all is not yet chosen and not ignored. For example, shown=true and offered=true with
	 * both other flags false makes it visible; any other combination hides it. The null check
	 * covers calls made before skipAllPanel is assigned.
	 */
	private void showSkipAll(boolean shown) {
		if (skipAllPanel != null) {
			skipAllPanel.setVisible(shown && skipAllOffered && !skipAll && !skipAllIgnored);
		}
	}

	public JHandApplyButton getSwitchVersionButton() {
		return switchVersionButton;
	}
}
